/*
 * Robolectric tests of the camera screen: placing the overlay by drag and by bars, turning a
 * synthetic preview frame into the photo, retaking, switching cameras, the save and share actions
 * after ok, and the gallery import. Native graphics mode is needed because the assertions read
 * real pixels from drawn and decoded bitmaps. shoot taps shot, pushes one frame through the camera
 * shadow's preview callback and idles the main looper, so the photo exists only after shoot
 * returns. acceptedPhoto chains start, pick, shoot and ok for the tests that need the save menu.
 */
package com.jallevan.perfectpress;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.wazzapps.sdk.WazzAdvertising;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoTest {

    /** Taps shot, then the camera delivers a 640x480 NV21 frame: white left half, black right. */
    private static void shoot(MainActivity main) {
        main.findViewById(R.id.shot).performClick();
        // NV21 is a full-size Y plane followed by interleaved V/U samples at quarter resolution.
        // That gives 640 * 480 + 640 * 480 / 2 = 460800 bytes.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        for (int y = 0; y < 480; y++) {
            // Luma 255 fills only the first 320 bytes of each 640-byte row. The rest of the Y
            // plane stays 0, which is black.
            Arrays.fill(frame, y * 640, y * 640 + 320, (byte) 255);
        }
        // A value of 128 in every chroma byte means no colour, so the frame decodes as pure greys.
        Arrays.fill(frame, 640 * 480, frame.length, (byte) 128);
        shadowOf((Camera) getField(main, "mCam")).invokePreviewCallback(frame);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MainActivity acceptedPhoto() throws Exception {
        MainActivity main = Device.start(2).get();
        Device.pick(main, 0);
        shoot(main);
        main.findViewById(R.id.ok).performClick();
        return main;
    }

    private static Bitmap photo(MainActivity main) {
        return ((BitmapDrawable) ((ImageView) main.findViewById(R.id.iv)).getDrawable()).getBitmap();
    }

    private static int brightness(Bitmap bitmap, int x, int y) {
        // Grey pixels have equal channels, so green alone serves as brightness.
        return Color.green(bitmap.getPixel(x, y));
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time, event time and meta state are all 0; only the action and the position vary.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private static int left(MainActivity main) {
        return ((FrameLayout.LayoutParams) main.findViewById(R.id.ibg).getLayoutParams()).leftMargin;
    }

    /** The photo's JPEG is written and sent with the caption that ends in the given link. */
    private static void assertSendsThePhoto(MainActivity main, Intent send, int link) {
        // imageFile is the file MainActivity last wrote. A non-zero length shows the JPEG was
        // written before the send intent was built.
        File photo = getField(main, "imageFile");
        assertTrue(photo.length() > 0);
        assertEquals(Uri.fromFile(photo), send.getParcelableExtra(Intent.EXTRA_STREAM));
        // The caption joins title, description, hash and link with single spaces. Only the link
        // changes with the target.
        assertEquals(main.getString(R.string.post_title) + " " + main.getString(R.string.post_desc) + " "
                + main.getString(R.string.hash) + " " + main.getString(link), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void dragAndBarsPlaceTheOverlayUntilThePhotoIsAccepted() throws Exception {
        MainActivity main = Device.start(2).get();
        Device.pick(main, 0);
        View screen = main.findViewById(R.id.screen);
        View overlay = main.findViewById(R.id.ibg);
        int left = left(main);
        touch(screen, MotionEvent.ACTION_DOWN, 100, 100);
        touch(screen, MotionEvent.ACTION_MOVE, 130, 90);
        touch(screen, MotionEvent.ACTION_MOVE, 140, 95);
        touch(screen, MotionEvent.ACTION_UP, 140, 95);
        // Moves are measured from the down point, so the total x shift is (130 - 100) + (140 -
        // 130) = 40, and the left margin grows by exactly 40.
        assertEquals(left + 40, left(main));

        int width = main.findViewById(R.id.catlist).getWidth();
        ((SeekBar) main.findViewById(R.id.resize)).setProgress(80);
        // The resize bar sets the width as a percentage of catlist's width. Progress 80 on a
        // 480-wide catlist gives 384.
        assertEquals(width * 80 / 100, overlay.getLayoutParams().width);
        ((SeekBar) main.findViewById(R.id.resize)).setProgress(0);
        // Progress 0 is treated as 1%, so the width becomes width / 100 instead of zero.
        assertEquals(width / 100, overlay.getLayoutParams().width);
        ((SeekBar) main.findViewById(R.id.alpha)).setProgress(0);
        // The alpha bar's 0 is likewise raised to 0.01.
        assertEquals(0.01f, overlay.getAlpha(), 1e-6);

        shoot(main);
        main.findViewById(R.id.ok).performClick();
        left = left(main);
        // Once ok is pressed, drags no longer move the overlay.
        touch(screen, MotionEvent.ACTION_DOWN, 100, 100);
        touch(screen, MotionEvent.ACTION_MOVE, 150, 100);
        assertEquals(left, left(main));
    }

    @Test
    public void shotTurnsTheNextFrameIntoThePhotoWithTheOverlay() throws Exception {
        MainActivity main = Device.start(2).get();
        Device.pick(main, 0);
        shoot(main);
        View surface = main.findViewById(R.id.surface_camera);
        Bitmap photo = photo(main);
        // The photo is scaled to exactly the camera surface's size.
        assertEquals(surface.getWidth(), photo.getWidth());
        assertEquals(surface.getHeight(), photo.getHeight());
        // Turned 90 degrees: the frame's white left half is now on top.
        assertTrue(brightness(photo, photo.getWidth() / 2, photo.getHeight() / 8) > 200);
        assertTrue(brightness(photo, photo.getWidth() / 2, photo.getHeight() * 7 / 8) < 50);

        // Flattened: the green overlay shows over the photo's black half.
        Bitmap flat = getField(main, "bitmap");
        // bitmap holds the whole screen drawn flat, photo and overlay together, at the screen
        // view's width.
        assertEquals(main.findViewById(R.id.screen).getWidth(), flat.getWidth());
        View overlay = main.findViewById(R.id.ibg);
        // The sample point is the overlay's horizontal centre, 10 px above its bottom. That lies
        // over the photo's black lower half, so any green there comes from the overlay.
        int covered = flat.getPixel(overlay.getLeft() + overlay.getWidth() / 2, overlay.getBottom() - 10);
        assertTrue(Color.green(covered) > 100 && Color.red(covered) < 100);

        assertEquals(View.VISIBLE, main.findViewById(R.id.ok).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.rePhoto).getVisibility());
        // After the shot the flash view carries an animation, and shot stays hidden until ok or
        // retake.
        assertNotNull(main.findViewById(R.id.flash).getAnimation());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.shot).getVisibility());
    }

    @Test
    public void retakeReturnsToTheLivePreview() throws Exception {
        MainActivity main = Device.start(2).get();
        Device.pick(main, 0);
        shoot(main);
        main.findViewById(R.id.rePhoto).performClick();
        assertEquals(View.INVISIBLE, main.findViewById(R.id.iv).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.ok).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.shot).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.useOtherCamera).getVisibility());
    }

    @Test
    public void otherCameraTogglesAndItsPhotoIsMirrored() throws Exception {
        MainActivity main = Device.start(2).get();
        Device.pick(main, 0);
        View other = main.findViewById(R.id.useOtherCamera);
        assertEquals(View.VISIBLE, other.getVisibility());
        Camera back = getField(main, "mCam");
        other.performClick();
        // Switching releases the old camera before opening id 1, and the preview is running on the
        // new camera.
        assertTrue(shadowOf(back).isReleased());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf((Camera) getField(main, "mCam")).isPreviewing());

        // Mirrored before the turn: the white half ends at the bottom.
        shoot(main);
        Bitmap photo = photo(main);
        assertTrue(brightness(photo, photo.getWidth() / 2, photo.getHeight() / 8) < 50);
        assertTrue(brightness(photo, photo.getWidth() / 2, photo.getHeight() * 7 / 8) > 200);

        other.performClick();
        // A second tap returns to camera id 0.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());

        // A turn of 90 degrees swaps the dimensions: 640x480 becomes 480x640.
        Bitmap turned = MainActivity.RotateBitmap(Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888), 90f, true);
        assertEquals(480, turned.getWidth());
        assertEquals(640, turned.getHeight());
    }

    @Test
    public void oneCameraHidesTheSwitch() throws Exception {
        MainActivity main = Device.start(1).get();
        Device.pick(main, 0);
        // With a single camera registered, the switch button stays hidden.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.useOtherCamera).getVisibility());
    }

    @Test
    public void okShowsTheSaveMenuAndTheSecondAcceptedPhotoAWazzAd() throws Exception {
        MainActivity main = acceptedPhoto();
        // After ok, every action in saveMenu shows and the sizers bars hide.
        for (int id : new int[]{R.id.saveMenu, R.id.save, R.id.vk, R.id.instagram, R.id.share, R.id.repeat}) {
            assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());
        }
        assertEquals(View.INVISIBLE, main.findViewById(R.id.sizers).getVisibility());
        WazzAdvertising wazz = getField(main, "wazzAdvertising");
        // The first accepted photo leaves the Wazz ad unshown.
        assertTrue(wazz.isAdReady());

        // repeat uses up the ready ad, so loadAd refills it. The second accepted photo then shows
        // it, which leaves isAdReady false.
        main.findViewById(R.id.repeat).performClick();
        wazz.loadAd();
        Device.pick(main, 0);
        shoot(main);
        main.findViewById(R.id.ok).performClick();
        assertFalse(wazz.isAdReady());
    }

    @Test
    public void saveWritesTheJpegScansItAndSaysSo() throws Exception {
        MainActivity main = acceptedPhoto();
        main.findViewById(R.id.save).performClick();
        File saved = getField(main, "imageFile");
        // The file name is t_ followed by digits, saved in the public Pictures directory under
        // PerfectPress.
        assertTrue(saved.getName().matches("t_\\d+\\.jpg"));
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "PerfectPress"),
                saved.getParentFile());
        // Decoding the saved JPEG gives the flattened bitmap's width, so the full screen image is
        // what gets saved.
        assertEquals(((Bitmap) getField(main, "bitmap")).getWidth(), BitmapFactory.decodeFile(saved.getPath()).getWidth());

        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The last broadcast is the media scan request for the saved file's Uri.
        Intent scan = broadcasts.get(broadcasts.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(saved), scan.getData());
        assertEquals(main.getString(R.string.saved), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void instagramGetsThePhotoDirectlyWhenInstalledElseThroughAChooser() throws Exception {
        MainActivity main = acceptedPhoto();
        main.findViewById(R.id.instagram).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(main).getNextStartedActivity().getAction());

        ResolveInfo instagram = new ResolveInfo();
        instagram.activityInfo = new ActivityInfo();
        instagram.activityInfo.packageName = "com.instagram.android";
        instagram.activityInfo.name = "com.instagram.share.ShareHandler";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/*"), instagram);
        main.findViewById(R.id.instagram).performClick();
        Intent send = shadowOf(main).getNextStartedActivity();
        assertEquals("com.instagram.android", send.getPackage());
        assertSendsThePhoto(main, send, R.string.in_url);
    }

    @Test
    public void shareSendsThePhotoWithTheCaptionToAnyApp() throws Exception {
        MainActivity main = acceptedPhoto();
        main.findViewById(R.id.share).performClick();
        Intent send = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertSendsThePhoto(main, send, R.string.def_url);
    }

    @Test
    public void vkLogsInFirstThenShowsThePost() throws Exception {
        MainActivity main = acceptedPhoto();
        main.findViewById(R.id.vk).performClick();
        assertNull(main.getSupportFragmentManager().findFragmentByTag("VK_SHARE_DIALOG"));
        // Right after the tap no VK_SHARE_DIALOG exists. It is added once 200 ms of main-looper
        // time have passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        DialogFragment post = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("VK_SHARE_DIALOG");
        assertTrue(post.getDialog().isShowing());
        // The dialog's post text begins with post_desc.
        assertTrue(shadowOf((android.app.AlertDialog) post.getDialog()).getMessage().toString()
                .startsWith(main.getString(R.string.post_desc)));
    }

    @Test
    public void galleryPictureShowsFromAPathOrAStreamAndNoCursorIsIgnored() throws Exception {
        final MainActivity main = Device.start(2).get();
        main.findViewById(R.id.more_btn).performClick();
        // more_btn starts a chooser for a result, and the chooser wraps an ACTION_GET_CONTENT
        // intent.
        Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) picker.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        // No cursor is registered for this Uri, so the result changes nothing: the menu stays and
        // fromgal stays hidden.
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/none")));
        assertEquals(View.VISIBLE, main.findViewById(R.id.menu).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.fromgal).getVisibility());

        final File picture = new File(main.getCacheDir(), "picked.png");
        FileOutputStream out = new FileOutputStream(picture);
        // A 30x20 PNG whose width of 30 identifies it once it is shown.
        Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        Uri picked = Uri.parse("content://gallery/picked");
        // This cursor answers every column with index 0 and returns the file's path, which drives
        // the path route.
        shadowOf(main.getContentResolver()).setCursor(picked, new BaseCursor() {
            @Override
            public boolean moveToFirst() {
                return true;
            }

            @Override
            public int getColumnIndex(String column) {
                return 0;
            }

            @Override
            public String getString(int column) {
                return picture.getPath();
            }

            @Override
            public void close() {
            }
        });
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));
        ImageView fromGallery = main.findViewById(R.id.fromgal);
        assertEquals(View.VISIBLE, fromGallery.getVisibility());
        assertEquals(30, ((BitmapDrawable) fromGallery.getDrawable()).getBitmap().getWidth());
        // Showing a gallery picture moves to the catalog, the same screens that start_btn
        // produces.
        assertEquals(View.VISIBLE, main.findViewById(R.id.catlist).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.menu).getVisibility());

        // A document provider has no file path column: the picture is read through its stream.
        Uri document = Uri.parse("content://documents/picked");
        final boolean[] closed = {false};
        shadowOf(main.getContentResolver()).setCursor(document, new BaseCursor() {
            @Override
            public boolean moveToFirst() {
                return true;
            }

            @Override
            public int getColumnIndex(String column) {
                // -1 for every column name is what sends MainActivity to the stream route.
                return -1;
            }

            @Override
            public void close() {
                closed[0] = true;
            }
        });
        shadowOf(main.getContentResolver()).registerInputStream(document, new FileInputStream(picture));
        // The image is cleared first, so the width check can only pass through the stream route.
        fromGallery.setImageBitmap(null);
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(document));
        assertEquals(30, ((BitmapDrawable) fromGallery.getDrawable()).getBitmap().getWidth());
        // The cursor must still be closed when its path column is missing.
        assertTrue(closed[0]);
    }
}
