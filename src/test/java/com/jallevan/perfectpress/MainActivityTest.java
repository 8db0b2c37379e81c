/*
 * Robolectric tests of MainActivity after a granted start. They cover the first-launch helper, the
 * two-page catalog and its locks, unlocking by video, the picked overlay, the back-button state
 * walk with its interstitial order, ad reloading, the camera lifecycle and hash logging. Each test
 * builds a fresh MainActivity through Device.start. Tests that start a second time check what
 * survived in the application's stored state. Private fields are read by reflection with getField,
 * so renaming mCam, interstitial or wazzAdvertising breaks these tests.
 */
package com.jallevan.perfectpress;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.adcolony.sdk.AdColonyInterstitial;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.viewpagerindicator.TabPageIndicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLog;
import org.wazzapps.sdk.WazzAdvertising;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void mainScreenShowsTheMenuAndTheHelperOnFirstLaunchOnly() throws Exception {
        MainActivity main = Device.start(2).get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.menu).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.helper).getVisibility());
        main.findViewById(R.id.helper_close).performClick();
        assertEquals(View.INVISIBLE, main.findViewById(R.id.helper).getVisibility());

        // The second launch shares the first one's application state, so a helper that was closed
        // once stays hidden.
        assertEquals(View.INVISIBLE, Device.start(2).get().findViewById(R.id.helper).getVisibility());
    }

    @Test
    public void catalogHoldsTwoPagesOfNineWithTabsAndLockedLastRows() throws Exception {
        MainActivity main = Device.start(2).get();
        main.findViewById(R.id.start_btn).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.catlist).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.menu).getVisibility());

        // The TabPageIndicator is tlist's child 0 and keeps its tab text views inside its own
        // child 0.
        ViewGroup tabs = (ViewGroup) ((TabPageIndicator) ((ViewGroup) main.findViewById(R.id.tlist)).getChildAt(0)).getChildAt(0);
        assertEquals("1", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("2", ((TextView) tabs.getChildAt(1)).getText().toString());
        ViewPager pager = Device.pager(main);
        assertEquals(2, pager.getAdapter().getCount());
        for (int page = 0; page < 2; page++) {
            // Nine thumbnails and a lock over each of the last three.
            assertEquals(12, Device.page(main, page).getChildCount());
            // Lock tags follow im_<page>_<slot> with slots 0 to 8, so slot 8 is the last lock of
            // each page.
            assertNotNull(Device.page(main, page).findViewWithTag("im_" + page + "_8"));
        }
        // female moves the pager to page 1, and male moves it back to page 0.
        main.findViewById(R.id.female).performClick();
        assertEquals(1, pager.getCurrentItem());
        main.findViewById(R.id.male).performClick();
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void watchedVideoUnlocksItsItemForGood() throws Exception {
        MainActivity main = Device.start(2).get();
        main.findViewById(R.id.start_btn).performClick();
        // This is the lock over slot 7 of page 1.
        View lock = main.findViewById(R.id.tlist).findViewWithTag("im_1_7");
        lock.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.video), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the work posted after the positive button finish before the lock's
        // visibility and the stored flag are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, lock.getVisibility());
        // The unlock is stored as the string "1" under the lock's own tag, in preferences named
        // var_ plus the package name, opened with mode 0.
        assertEquals("1", main.getSharedPreferences("var_" + main.getPackageName(), 0).getString("im_1_7", ""));

        // A new launch rebuilds the catalog. Only the unlocked slot loses its lock; slot 6 of page
        // 1 and slot 7 of page 0 keep theirs.
        View catalog = Device.start(2).get().findViewById(R.id.tlist);
        assertNull(catalog.findViewWithTag("im_1_7"));
        assertNotNull(catalog.findViewWithTag("im_1_6"));
        assertNotNull(catalog.findViewWithTag("im_0_7"));
    }

    @Test
    public void pickedOverlayShowsCentredAtHalfSizeOverTheLivePreview() throws Exception {
        MainActivity main = Device.start(2).get();
        Device.pick(main, 1);
        View catlist = main.findViewById(R.id.catlist);
        ImageView overlay = main.findViewById(R.id.ibg);
        assertEquals(View.INVISIBLE, catlist.getVisibility());
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals(R.drawable.b1, shadowOf(overlay.getDrawable()).getCreatedFromResId());
        FrameLayout.LayoutParams place = (FrameLayout.LayoutParams) overlay.getLayoutParams();
        // The overlay is half of catlist in each direction and centred by its margins. For a
        // catlist 480 wide, the width is 240 and the left margin is 240 - 120 = 120.
        assertEquals(catlist.getWidth() / 2, place.width);
        assertEquals(catlist.getHeight() / 2, place.height);
        assertEquals(catlist.getWidth() / 2 - place.width / 2, place.leftMargin);
        assertEquals(catlist.getHeight() / 2 - place.height / 2, place.topMargin);
        // A freshly picked overlay starts at alpha 0.75, and the camera preview must already be
        // running under it.
        assertEquals(0.75f, overlay.getAlpha(), 1e-6);
        assertTrue(shadowOf((Camera) getField(main, "mCam")).isPreviewing());
    }

    @Test
    public void backWalksTheStatesAndShowsOneInterstitialAtATimeInOrder() throws Exception {
        MainActivity main = Device.start(2).get();
        WazzAdvertising wazz = getField(main, "wazzAdvertising");
        main.findViewById(R.id.start_btn).performClick();
        // Back from the catalog returns to the menu instead of finishing.
        main.onBackPressed();
        assertEquals(View.VISIBLE, main.findViewById(R.id.menu).getVisibility());
        assertFalse(main.isFinishing());

        // First the Wazz ad; AdColony's stays unshown.
        Device.pick(main, 0);
        // The current AdColony interstitial is held here so its expiry can still be checked after
        // MainActivity replaces the field.
        AdColonyInterstitial adColony = getField(main, "interstitial");
        main.onBackPressed();
        // isAdReady turning false shows that this back press used up the Wazz ad.
        assertFalse(wazz.isAdReady());
        assertFalse(adColony.isExpired());
        // Back from the camera screen leaves both the catalog and the menu visible.
        assertEquals(View.VISIBLE, main.findViewById(R.id.catlist).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.menu).getVisibility());

        // Wazz used up and no AdMob ad loaded: AdColony's, and the next one is requested.
        Device.pick(main, 0);
        main.onBackPressed();
        assertTrue(adColony.isExpired());
        // Once shown, the field points to a newly requested interstitial.
        assertNotSame(adColony, getField(main, "interstitial"));
        assertFalse(main.isFinishing());

        // With no screen left to step back to, back from the menu finishes the activity.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void repeatAndBack2menuReturnToTheMenu() throws Exception {
        MainActivity main = Device.start(2).get();
        Device.pick(main, 0);
        main.findViewById(R.id.repeat).performClick();
        // repeat also shows the Wazz ad, which is why isAdReady drops to false.
        assertFalse(((WazzAdvertising) getField(main, "wazzAdvertising")).isAdReady());
        assertEquals(View.VISIBLE, main.findViewById(R.id.menu).getVisibility());

        main.findViewById(R.id.start_btn).performClick();
        main.findViewById(R.id.back2menu).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.menu).getVisibility());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void adsKeepLoading() throws Exception {
        MainActivity main = Device.start(2).get();
        assertTrue(((AdView) main.findViewById(R.id.adVi)).isLoading());
        // A closed interstitial is replaced by a new load.
        AdListener listener = main.admobInterstitial.getAdListener();
        main.admobInterstitial = new InterstitialAd(main);
        main.admobInterstitial.setAdUnitId(main.getString(R.string.banner_inter));
        assertFalse(main.admobInterstitial.isLoading());
        listener.onAdClosed();
        assertTrue(main.admobInterstitial.isLoading());
    }

    @Test
    public void pauseReleasesTheCameraAndResumeReopensTheChosenOne() throws Exception {
        ActivityController<MainActivity> controller = Device.start(2);
        MainActivity main = controller.get();
        Device.pick(main, 0);
        // A 640x480 preview, turned for portrait.
        View surface = main.findViewById(R.id.surface_camera);
        // The height is width times 640 / 480, multiplied before the integer division. A surface
        // 480 wide gets 480 * 640 / 480 = 640.
        assertEquals(surface.getWidth() * 640 / 480, surface.getLayoutParams().height);

        main.findViewById(R.id.useOtherCamera).performClick();
        Camera front = getField(main, "mCam");
        // pause must release the current camera and clear mCam. resume reopens id 1, because the
        // camera chosen with useOtherCamera is remembered.
        controller.pause();
        assertTrue(shadowOf(front).isReleased());
        assertNull(getField(main, "mCam"));
        controller.resume();
        assertNotNull(getField(main, "mCam"));
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());

        // onKeyDown returns true for the menu key, which means the key is consumed.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
    }

    @Test
    public void hashesAreSha1InLowercaseHexAndTheCertificateIsLogged() throws Exception {
        // This is the SHA-1 of "abc", given as 40 lowercase hex digits.
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", MainActivity.getHash("abc"));
        assertEquals("e34701a3fee9a71d980a6bac3ee7b18eab5f3f38",
                MainActivity.getHash(new byte[]{(byte) 0xAF, (byte) 0x80, (byte) 0xFF}));

        // Device.start signs the package with Device.CERTIFICATE, so both logged values come from
        // those bytes. The "vk hash key" tag gets uppercase hex. The "fb hash key" tag gets Base64
        // ending in a newline.
        Device.start(1);
        assertEquals("D48D04258C250F8F2424E052BEA2726222595647", ShadowLog.getLogsForTag("vk hash key").get(0).msg);
        assertEquals("1I0EJYwlD48kJOBSvqJyYiJZVkc=\n", ShadowLog.getLogsForTag("fb hash key").get(0).msg);
    }
}
