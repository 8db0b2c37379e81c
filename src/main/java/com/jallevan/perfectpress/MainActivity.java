/*
 * Lays a semi-transparent picture from a paged catalog over the live camera preview, lets the user
 * drag, resize and fade it, then captures the combined view and saves or shares it as a JPEG.
 * onCreate wires the buttons, the ad providers and the camera surface, and onWindowFocusChanged
 * builds the catalog once the layout has a width. Picking a tile sizes the overlay and starts the
 * preview through surfaceCreated. The shot button sets a flag that the next preview frame
 * consumes: the frame is frozen on screen and the whole screen view is copied into bitmap, which
 * the save and share handlers write out. gameState records which screen is showing and drives
 * Back, while tX, tY, scale, alpha and canMove are shared by the touch handler, the seek bars and
 * setPosition/setAlpha. The camera is opened in onResume and released in onPause, and locked tiles
 * are unlocked through rewarded video, with the unlock kept in shared preferences.
 */
package com.jallevan.perfectpress;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.YuvImage;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.viewpagerindicator.TabPageIndicator;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKSdk;
import com.vk.sdk.VKSdkListener;
import com.vk.sdk.VKUIHelper;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.photo.VKImageParameters;
import com.vk.sdk.api.photo.VKUploadImage;
import com.vk.sdk.dialogs.VKShareDialog;
import com.vk.sdk.util.VKUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.wazzapps.sdk.WazzAdvertising;
import org.wazzapps.sdk.WazzTrackedActivity;

/**
 * The activity is its own SurfaceHolder callback for the preview surface, its own preview-frame
 * receiver for captures, and the callback UnityAdsLoader reports watched videos to.
 */
public class MainActivity extends AppCompatActivity implements UnityAdsLoader.UnityAdsLoaderCallback, WazzTrackedActivity, SurfaceHolder.Callback, Camera.PreviewCallback {

    /**
     * Loaded once in onCreate and reloaded by its listener after each close, so a later show()
     * normally finds a loaded ad.
     */
    public InterstitialAd admobInterstitial;

    private UnityAdsLoader unityAdsLoader;

    /**
     * Reassigned on every getVar and setVar call, so it always points at the same "var_" + package
     * preferences file.
     */
    private SharedPreferences sPref;

    private WazzAdvertising wazzAdvertising;

    private final String VK_APP = "YOUR_VK_APP_ID";
    private final String FB_APP = "PerfectAbs";

    private final String TAG = "ppress";

    private static final int SELECT_PICTURE = 1;
    private boolean needBeforeGal = false;

    private String windowLink = "";
    private String windowText = "";
    private String imageLink = "";
    private String windowButtonYes = "";
    private String windowButtonNo = "";
    private AlertDialog windowDialog;

    private String LIST_URL = "";
    private String MY_LANG = "";
    /**
     * Screen state read by onBackPressed: 0 main menu, 1 catalog or gallery image, 2 framing the
     * overlay over the live preview, 3 showing a captured frame.
     */
    private int gameState = 0;
    /**
     * Counts OK presses; the wazz ad is tried only on the press that makes it exactly 2, never on
     * later ones.
     */
    private int news_counter = 0;
    /**
     * Index of the catalog tile in use, or -1 after a picture came from the gallery.
     */
    private int choosed = 0;

    private ViewPager viewPager = null;
    private final int AD_WAITING = 5 * 1000;
    /**
     * Full-size overlay drawables, one inner list per category; index i here pairs with index i in
     * bgs_small.
     */
    private ArrayList<ArrayList<Integer>> bgs = new ArrayList<ArrayList<Integer>>();
    /**
     * Thumbnails shown in the catalog, in the same order as bgs so a tile index picks the matching
     * full-size image.
     */
    private ArrayList<ArrayList<Integer>> bgs_small = new ArrayList<ArrayList<Integer>>();
    private int counter = 0;
    private int MAX_AD = 7;

    /**
     * Set by the shot button and cleared by the next onPreviewFrame, so exactly one preview frame
     * is turned into a capture per press.
     */
    private boolean screenshot = false;

    /**
     * Selects the inner list of bgs and bgs_small; only 0 exists, since onCreate fills a single
     * category.
     */
    private int category = 0;

    private ImageView bg = null;
    /**
     * The overlay's own FrameLayout.LayoutParams object; setPosition edits its size and margins in
     * place and hands it back to bg.
     */
    FrameLayout.LayoutParams bgParams;
    /**
     * Default decode options passed when decoding portrait captures in onPreviewFrame.
     */
    BitmapFactory.Options options = new BitmapFactory.Options();
    private Camera mCam;
    private SurfaceView mCamSV;
    private SurfaceHolder mCamSH;
    /**
     * Camera id used by onResume and toggled between 0 and 1 by the switch button; onPreviewFrame
     * treats id 0 as the rear camera.
     */
    private int currentCameraId = 0;

    /**
     * Fade from fully opaque to transparent played on the white flash view after each capture.
     */
    private AlphaAnimation flashAnim;

    /**
     * Centre of the overlay, in pixels within the touch area; setPosition places the image so this
     * point is its middle.
     */
    private int tX = 0, tY = 0;
    /**
     * Last touch position, so each move event adds only the distance since the previous event to
     * tX and tY.
     */
    private int oldX = 0, oldY = 0;
    /**
     * Overlay size and opacity as percentages: scale is taken from the catlist size, alpha becomes
     * 0.0–1.0 in setAlpha; both seek bars keep them at 1 or more.
     */
    private int scale = 100, alpha = 100;
    /**
     * Cleared by the OK button so the captured layout is frozen; setPosition and setAlpha do
     * nothing while it is false, and CloseView sets it again.
     */
    private boolean canMove = true;

    /**
     * Content for the next VK post, filled by the vk button before postVKWall runs, kept here so
     * the post can run again after login.
     */
    private String vk_text = "", vk_title = "", vk_link = "";
    private Bitmap vk_bitmap;

    private final String ADCOLONY_ZONE_ID = "YOUR_ADCOLONY_ZONE_ID";

    /**
     * Latest filled AdColony ad; replaced when the listener gets a new fill, and checked with
     * isExpired before showing.
     */
    private AdColonyInterstitial interstitial;
    /**
     * Guards onWindowFocusChanged so the catalog pages are built only on the first focus change.
     */
    private boolean catalogCreated = false;

    /**
     * Catalog grid: 9 tiles per page in rows of 3, so each page is 3×3 and its last row is slots
     * 6, 7 and 8.
     */
    private int ON_PAGE = 9, IN_ROW = 3;

    /**
     * File written by the most recent save or share.
     */
    private File imageFile;
    /**
     * Snapshot of the screen view made in onPreviewFrame; save, Instagram, share and VK all read
     * it, and the file handlers skip work while it is null.
     */
    private Bitmap bitmap;
    /**
     * Preview surface size computed in surfaceCreated from the surface width and the camera
     * preview aspect ratio.
     */
    private int w;
    private int h;
    /**
     * Captured frame after rotation and scaling, shown in the iv view beneath the overlay before
     * the screen is copied.
     */
    private Bitmap cam_bmp;

    /**
     * Permissions asked for whenever VK authorization starts, both on expiry and when no session
     * can be restored.
     */
    private static final String[] sMyScope = new String[]{
            "wall",
            "photos",
            "nohttps",
    };
    /**
     * Handles VK session events; only expiry and a new token act, the other callbacks are
     * deliberately empty.
     */
    private final VKSdkListener sdkListener = new VKSdkListener() {
        @Override
        public void onCaptchaError(VKError captchaError) {

        }

        @Override
        public void onTokenExpired(VKAccessToken expiredToken) {
            // An expired token starts a fresh authorization with the same scope.
            VKSdk.authorize(sMyScope);

        }

        @Override
        public void onAccessDenied(final VKError authorizationError) {

        }

        @Override
        public void onReceiveNewToken(VKAccessToken newToken) {

            // After login the pending post is retried through vkRunnable, 200 ms later, so the
            // post that triggered the login goes ahead without another tap.
            vkHandler.postDelayed(vkRunnable, 200);

        }

        @Override
        public void onAcceptUserToken(VKAccessToken token) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Portrait is requested here, so the non-landscape branches in surfaceCreated and
        // onPreviewFrame are the ones normally taken.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Fullscreen hides the status bar, so the preview and overlay can use the full screen
        // height.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);

        // VKUIHelper is given this activity's lifecycle here and in onResume, onDestroy and
        // onActivityResult.
        VKUIHelper.onCreate(this);

        VKSdk.initialize(sdkListener, VK_APP);

        // Store link built from this app's package name; kept with the other VK fields.
        vk_link = "https://play.google.com/store/apps/details?id=" + getPackageName();

        // The certificate fingerprint VK reports for this package is written to the debug log;
        // only the first entry is logged.
        String[] fingerprints = VKUtil.getCertificateFingerprint(this, this.getPackageName());
        Log.d("vk hash key", String.valueOf(fingerprints[0]));

        // Each signing certificate is hashed and Base64-encoded into the debug log; any failure is
        // only logged and startup carries on.
        try {

            PackageInfo info = getPackageManager().getPackageInfo("com.jallevan.perfectpress", PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                // "SHA" is the Java provider name for SHA-1.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String hashKey = new String(Base64.encode(md.digest(), Base64.DEFAULT));
                Log.e("fb hash key", hashKey);
            }

        } catch (PackageManager.NameNotFoundException e1) {
            Log.e("name not found", e1.toString());
        } catch (NoSuchAlgorithmException e) {
            Log.e("no such an algorithm", e.toString());
        } catch (Exception e) {
            Log.e("exception", e.toString());
        }

        // The activity passes itself as callback, so OnVideoWatched hears about finished rewarded
        // videos.
        unityAdsLoader = new UnityAdsLoader(this, false, "YOUR_UNITY_GAME_ID", this);

        /*adcolony videos*/
        AdColony.configure(this, "YOUR_ADCOLONY_APP_ID", ADCOLONY_ZONE_ID);
        // Keeps one AdColony ad ready: a fill stores it, and closing or expiry asks for the next
        // one with the same listener.
        AdColonyInterstitialListener listener = new AdColonyInterstitialListener() {
            // Ad passed back in request filled callback, ad can now be shown
            @Override
            public void onRequestFilled(AdColonyInterstitial ad) {
                interstitial = ad;
            }

            // Request the next ad once the current one is closed
            @Override
            public void onClosed(AdColonyInterstitial ad) {
                AdColony.requestInterstitial(ADCOLONY_ZONE_ID, this);
            }

            // Ad passed back in expiring callback, indicating that the current instance of
            // AdColonyInterstitial has expired, and another ad request should be initiated.
            @Override
            public void onExpiring(AdColonyInterstitial ad) {
                AdColony.requestInterstitial(ADCOLONY_ZONE_ID, this);
            }
        };

        // First request; later requests come only from onClosed and onExpiring.
        AdColony.requestInterstitial(ADCOLONY_ZONE_ID, listener);

        /*Admob ads*/
        final String[] testers = getResources().getStringArray(R.array.testersId);


        admobInterstitial = new InterstitialAd(MainActivity.this);
        admobInterstitial.setAdUnitId(getString(R.string.banner_inter));
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        for (int i = 0; i < testers.length; i++) {
            adRequestBuilder.addTestDevice(testers[i]);
        }
        // One request object is built and reused for the first load and every reload after a
        // close.
        final AdRequest adRequest = adRequestBuilder.build();
        admobInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Loading again right after a close keeps an ad ready for the next Back or repeat
                // press.
                admobInterstitial.loadAd(adRequest);
            }

            @Override
            public void onAdLoaded() {
            }
        });
        admobInterstitial.loadAd(adRequest);

        // The banner in the layout gets its own request with the same test devices.
        AdView adView = (AdView) this.findViewById(R.id.adVi);
        AdRequest.Builder adRequestBannerBuilder = new AdRequest.Builder();
        for (int i = 0; i < testers.length; i++) {
            adRequestBannerBuilder.addTestDevice(testers[i]);
        }
        AdRequest adRequestBanner = adRequestBannerBuilder.build();
        adView.loadAd(adRequestBanner);

        // Fills the only category with 18 full-size drawables, enough for two catalog pages of 9.
        bgs.add(new ArrayList<Integer>());
        bgs.get(bgs.size() - 1).add(R.drawable.a1);
        bgs.get(bgs.size() - 1).add(R.drawable.a2);
        bgs.get(bgs.size() - 1).add(R.drawable.a3);
        bgs.get(bgs.size() - 1).add(R.drawable.a4);
        bgs.get(bgs.size() - 1).add(R.drawable.a5);
        bgs.get(bgs.size() - 1).add(R.drawable.a6);
        bgs.get(bgs.size() - 1).add(R.drawable.a7);
        bgs.get(bgs.size() - 1).add(R.drawable.a8);
        bgs.get(bgs.size() - 1).add(R.drawable.a9);

        bgs.get(bgs.size() - 1).add(R.drawable.b1);
        bgs.get(bgs.size() - 1).add(R.drawable.b2);
        bgs.get(bgs.size() - 1).add(R.drawable.b3);
        bgs.get(bgs.size() - 1).add(R.drawable.b4);
        bgs.get(bgs.size() - 1).add(R.drawable.b5);
        bgs.get(bgs.size() - 1).add(R.drawable.b6);
        bgs.get(bgs.size() - 1).add(R.drawable.b7);
        bgs.get(bgs.size() - 1).add(R.drawable.b8);
        bgs.get(bgs.size() - 1).add(R.drawable.b9);

        // Thumbnails in the same 18-slot order as bgs; a size mismatch would make the tile click
        // show a different image from its thumbnail.
        bgs_small.add(new ArrayList<Integer>());
        bgs_small.get(bgs_small.size() - 1).add(R.drawable.sa1);
        bgs_small.get(bgs_small.size() - 1).add(R.drawable.sa2);
        bgs_small.get(bgs_small.size() - 1).add(R.drawable.sa3);
        bgs_small.get(bgs_small.size() - 1).add(R.drawable.sa4);
        bgs_small.get(bgs_small.size() - 1).add(R.drawable.sa5);
        bgs_small.get(bgs_small.size() - 1).add(R.drawable.sa6);
        bgs_small.get(bgs_small.size() - 1).add(R.drawable.sa7);
        bgs_small.get(bgs_small.size() - 1).add(R.drawable.sa8);
        bgs_small.get(bgs_small.size() - 1).add(R.drawable.sa9);

        bgs_small.get(bgs_small.size() - 1).add(R.drawable.sb1);
        bgs_small.get(bgs_small.size() - 1).add(R.drawable.sb2);
        bgs_small.get(bgs_small.size() - 1).add(R.drawable.sb3);
        bgs_small.get(bgs_small.size() - 1).add(R.drawable.sb4);
        bgs_small.get(bgs_small.size() - 1).add(R.drawable.sb5);
        bgs_small.get(bgs_small.size() - 1).add(R.drawable.sb6);
        bgs_small.get(bgs_small.size() - 1).add(R.drawable.sb7);
        bgs_small.get(bgs_small.size() - 1).add(R.drawable.sb8);
        bgs_small.get(bgs_small.size() - 1).add(R.drawable.sb9);

        // Font loaded from assets and applied to the three menu texts.
        Typeface TitleTypeface = Typeface.createFromAsset(getAssets(), "fonts/ARIALN.TTF");
        ((TextView) findViewById(R.id.choose_text)).setTypeface(TitleTypeface);
        ((TextView) findViewById(R.id.start_btn)).setTypeface(TitleTypeface);
        ((TextView) findViewById(R.id.more_btn)).setTypeface(TitleTypeface);

        // Plays over 200 ms; fillAfter keeps the end transparency and the end callback hides the
        // view, so the flash disappears until the next capture.
        flashAnim = new AlphaAnimation(1, 0);
        flashAnim.setDuration(200);
        flashAnim.setFillAfter(true);
        flashAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                findViewById(R.id.flash).setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // The capture itself happens in onPreviewFrame; the click only raises the flag the next
        // frame checks.
        findViewById(R.id.shot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                screenshot = true;
            }
        });

        // Leaves the menu for the catalog, hides any gallery picture, and moves to state 1.
        findViewById(R.id.start_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.fromgal).setVisibility(View.INVISIBLE);
                findViewById(R.id.menu).setVisibility(View.INVISIBLE);
                findViewById(R.id.catlist).setVisibility(View.VISIBLE);
                gameState = 1;
            }
        });

        // Tries the wazz ad first, then AdMob if loaded, then an unexpired AdColony ad, showing at
        // most one, then goes back to catalog and menu in state 0.
        ImageView repeat = (ImageView) findViewById(R.id.repeat);
        repeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (wazzAdvertising.isAdReady()) {
                    wazzAdvertising.showAd();
                } else if (admobInterstitial != null && admobInterstitial.isLoaded()) {
                    admobInterstitial.show();
                } else if (interstitial != null && !interstitial.isExpired()) {
                    interstitial.show();
                }

                findViewById(R.id.catlist).setVisibility(View.VISIBLE);
                findViewById(R.id.menu).setVisibility(View.VISIBLE);
                gameState = 0;
            }
        });

        // Discards the frozen capture: hiding iv shows the live preview again and the shot button
        // returns; the switch button only when there is more than one camera.
        ImageView rePhoto = (ImageView) findViewById(R.id.rePhoto);
        rePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.rePhoto).setVisibility(View.INVISIBLE);
                findViewById(R.id.ok).setVisibility(View.INVISIBLE);

                // The camera switch is offered only with more than one camera, as in CloseView.
                if (Camera.getNumberOfCameras() > 1) {
                    findViewById(R.id.useOtherCamera).setVisibility(View.VISIBLE);
                }

                findViewById(R.id.shot).setVisibility(View.VISIBLE);
                findViewById(R.id.iv).setVisibility(View.INVISIBLE);
            }
        });

        LIST_URL = getResources().getString(R.string.web);

        // Created after the click listeners above but within onCreate, so it exists before any of
        // them can run.
        wazzAdvertising = new WazzAdvertising(this);
        wazzAdvertising.loadAd();

        // Accepts the capture: editing controls and the shot button go, save and share buttons
        // appear, and canMove freezes the overlay.
        ImageView ok = (ImageView) findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.rePhoto).setVisibility(View.INVISIBLE);
                findViewById(R.id.ok).setVisibility(View.INVISIBLE);
                findViewById(R.id.sizers).setVisibility(View.INVISIBLE);
                findViewById(R.id.repeat).setVisibility(View.VISIBLE);
                findViewById(R.id.saveMenu).setVisibility(View.VISIBLE);
                findViewById(R.id.save).setVisibility(View.VISIBLE);
                findViewById(R.id.vk).setVisibility(View.VISIBLE);
                findViewById(R.id.instagram).setVisibility(View.VISIBLE);
                findViewById(R.id.shot).setVisibility(View.INVISIBLE);
                findViewById(R.id.useOtherCamera).setVisibility(View.INVISIBLE);
                canMove = false;

                // The counter only grows, so this wazz ad is tried only once per activity
                // instance, on the second accepted photo.
                news_counter++;
                if (news_counter == 2) {
                    if (wazzAdvertising.isAdReady()) {
                        wazzAdvertising.showAd();
                    }
                }
            }
        });

        // The catalog pager exists only after onWindowFocusChanged has built it, so these two
        // buttons do nothing before then.
        findViewById(R.id.male).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewPager != null) {
                    viewPager.setCurrentItem(0);
                }
            }
        });
        findViewById(R.id.female).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewPager != null) {
                    viewPager.setCurrentItem(1);
                }
            }
        });


        // Overlay image view; bgParams is read from it later in onCreate.
        bg = (ImageView) findViewById(R.id.ibg);

        // Writes the captured composite to the public Pictures folder, makes it visible to the
        // gallery, and confirms with a dialog.
        ImageView save = (ImageView) findViewById(R.id.save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (bitmap != null) {
                    // All three file handlers write to the same PerfectPress folder under the
                    // public Pictures directory.
                    File photoDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/PerfectPress/");
                    // have the object build the directory structure, if needed.
                    photoDirectory.mkdirs();

                    // Millisecond time stamp in the name, e.g. t_1700000000000.jpg, so successive
                    // saves don't overwrite each other.
                    String fileName = "t" + "_" + String.valueOf(System.currentTimeMillis()) + ".jpg";


                    imageFile = new File(photoDirectory, fileName);
                    FileOutputStream fout = null;
                    try {
                        fout = new FileOutputStream(imageFile);

                        // JPEG at quality 80. A failed write, e.g. on full storage, ends in the
                        // IOException catch, which closes the stream and tells the user.
                        if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fout)) {
                            throw new IOException("JPEG not written");
                        }

                        fout.flush();
                        fout.close();
                        // Asks the media scanner to index the new file so it shows up in gallery
                        // apps.
                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        Uri contentUri = Uri.fromFile(imageFile);
                        mediaScanIntent.setData(contentUri);
                        MainActivity.this.sendBroadcast(mediaScanIntent);


                        // Confirmation with a single OK button that just dismisses it.
                        final AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                        builder.setMessage(getString(R.string.saved));
                        builder.setCancelable(true);

                        builder.setPositiveButton(
                                "OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });

                        AlertDialog alert = builder.create();
                        alert.show();


                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        Toast.makeText(MainActivity.this, R.string.not_saved, Toast.LENGTH_LONG).show();

                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(MainActivity.this, R.string.not_saved, Toast.LENGTH_LONG).show();
                        try {
                            fout.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
            }
        });

        // Writes the capture to a new file the same way as save, without the scan or dialog, and
        // passes its file Uri to createInstagramIntent.
        findViewById(R.id.instagram).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bitmap != null) {
                    File photoDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/PerfectPress/");
                    // have the object build the directory structure, if needed.
                    photoDirectory.mkdirs();

                    String fileName = "t" + "_" + String.valueOf(System.currentTimeMillis()) + ".jpg";


                    imageFile = new File(photoDirectory, fileName);
                    FileOutputStream fout = null;
                    try {
                        fout = new FileOutputStream(imageFile);

                        if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fout)) {
                            throw new IOException("JPEG not written");
                        }

                        fout.flush();
                        fout.close();

                        // Caption built from the title, description, hashtag and link strings
                        // joined by spaces.
                        createInstagramIntent(Uri.fromFile(imageFile), getString(R.string.post_title) + " " + getString(R.string.post_desc) + " " + getString(R.string.hash) + " " + getString(R.string.in_url));


                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        Toast.makeText(MainActivity.this, R.string.not_saved, Toast.LENGTH_LONG).show();

                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(MainActivity.this, R.string.not_saved, Toast.LENGTH_LONG).show();
                        try {
                            fout.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
            }
        });

        // Posts the current capture through the VK share dialog; if no capture exists yet,
        // postVKWall attaches the logo.
        ImageView vk = (ImageView) findViewById(R.id.vk);
        vk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Content is stored in fields so a post interrupted by login can be replayed from
                // vkRunnable.
                vk_bitmap = bitmap;
                vk_text = getString(R.string.post_desc) + " " + getString(R.string.hash) + " " + getString(R.string.vk_url);
                vk_title = getString(R.string.post_title);
                postVKWall();


            }
        });

        // Same file write as save, then hands the file to the plain send intent in
        // createShareIntent.
        findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (bitmap != null) {
                    File photoDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/PerfectPress/");
                    // have the object build the directory structure, if needed.
                    photoDirectory.mkdirs();

                    String fileName = "t" + "_" + String.valueOf(System.currentTimeMillis()) + ".jpg";


                    imageFile = new File(photoDirectory, fileName);
                    FileOutputStream fout = null;
                    try {
                        fout = new FileOutputStream(imageFile);

                        if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fout)) {
                            throw new IOException("JPEG not written");
                        }

                        fout.flush();
                        fout.close();

                        createShareIntent(Uri.fromFile(imageFile), getString(R.string.post_title) + " " + getString(R.string.post_desc) + " " + getString(R.string.hash) + " " + getString(R.string.def_url));


                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        Toast.makeText(MainActivity.this, R.string.not_saved, Toast.LENGTH_LONG).show();

                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(MainActivity.this, R.string.not_saved, Toast.LENGTH_LONG).show();
                        try {
                            fout.close();
                        } catch (IOException ignored) {
                        }
                    }
                }

            }
        });

        // Taken after bg is assigned; setPosition needs this object.
        bgParams = (FrameLayout.LayoutParams) bg.getLayoutParams();
        // Drags the overlay: each move adds the finger's travel since the last event to the
        // overlay centre and applies it.
        findViewById(R.id.screen).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        oldX = (int) motionEvent.getX();
                        oldY = (int) motionEvent.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Deltas are added, not absolute positions, so the overlay keeps its
                        // offset from the finger wherever the drag starts.
                        tX += motionEvent.getX() - oldX;
                        tY += motionEvent.getY() - oldY;

                        oldX = (int) motionEvent.getX();
                        oldY = (int) motionEvent.getY();

                        setPosition();
                        // falls through
                    case MotionEvent.ACTION_UP:
                        // Reached by up events and, through the fall-through, after every move; it
                        // sets oldX and oldY to the same values just read.
                        oldX = (int) motionEvent.getX();
                        oldY = (int) motionEvent.getY();
                        break;
                }
                // Returning true claims the whole gesture, so move and up events keep coming to
                // this listener.
                return true;
            }
        });

        // Resize bar: its progress becomes the overlay size in percent of the touch area.
        SeekBar resize = (SeekBar) findViewById(R.id.resize);
        resize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // A progress of 0 is raised to 1 so the overlay never collapses to zero size.
                if (i < 1) i = 1;
                scale = i;
                setPosition();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Opacity bar: progress becomes alpha in percent, never below 1.
        SeekBar alphaBar = (SeekBar) findViewById(R.id.alpha);
        alphaBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if (i < 1) i = 1;
                alpha = i;
                setAlpha();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Opens the system picker for any image; the result comes back in onActivityResult under
        // SELECT_PICTURE.
        findViewById(R.id.more_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                MainActivity.this.startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_PICTURE);
            }
        });

        // Shows the menu again and resets the state to 0 without hiding the catalog beneath it.
        findViewById(R.id.back2menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gameState = 0;
                findViewById(R.id.menu).setVisibility(View.VISIBLE);
            }
        });
        // The help overlay is closed only by this button.
        findViewById(R.id.helper_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.helper).setVisibility(View.INVISIBLE);
            }
        });
        // Consumes every touch on the help image so taps don't fall through to controls behind it.
        findViewById(R.id.helper_img).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // The help overlay stays up on the first launch, when the key is still empty, and the key
        // is set to "false"; later launches hide it at once.
        if (!getVar("first_time").equals("false")) {
            setVar("first_time", "false");
        } else {
            findViewById(R.id.helper).setVisibility(View.INVISIBLE);
        }

        // With a single camera the switch button is hidden and gets no listener.
        ImageView useOtherCamera = (ImageView) findViewById(R.id.useOtherCamera);

        if (Camera.getNumberOfCameras() == 1) {
            Log.d("", "Just one camera :((");
            useOtherCamera.setVisibility(View.INVISIBLE);
        } else {
            useOtherCamera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The current camera is fully released before the other id is opened, since
                    // the old Camera API lets only one client hold a device.
                    if (mCam != null) {
                        mCam.setPreviewCallback(null);
                        mCam.stopPreview();
                        mCam.release();
                        mCam = null;
                    }

                    // Ids 0 and 1 alternate; a third camera is never chosen.
                    if (currentCameraId == 0) {
                        currentCameraId = 1;
                    } else {
                        currentCameraId = 0;
                    }

                    try {
                        // If opening fails, mCam stays null and surfaceCreated skips the preview.
                        mCam = Camera.open(currentCameraId);
                    } catch (Exception ex) {

                    }

                    // Reruns the surface setup to attach the new camera, size the surface to its
                    // aspect ratio and start the preview.
                    MainActivity.this.surfaceCreated(mCamSH);
                }
            });
        }

        mCamSV = (SurfaceView) findViewById(R.id.surface_camera);
        mCamSH = mCamSV.getHolder();
        mCamSH.addCallback(this);
        // The push-buffer type is what camera preview surfaces need on older Android versions.
        mCamSH.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);


        // Keep the screen on
        findViewById(R.id.catlist).setKeepScreenOn(true);
    }

    /**
     * Fixed name this activity reports through WazzTrackedActivity.
     */
    public String getActivityName() {
        return "MainActivity";
    }

    /**
     * Returns the stored string for key, or "" when it is absent or reading fails; callers test
     * for "" or "false".
     */
    private String getVar(String key) {
        String var = "";
        try {
            sPref = getSharedPreferences("var_" + getPackageName(), MODE_PRIVATE);
            var = sPref.getString(key, "");
        } catch (Exception ex) {
        }

        return var;
    }

    /**
     * commit() writes to disk at once, so a flag set here is seen by the next getVar; errors are
     * ignored.
     */
    private void setVar(String key, String value) {
        try {
            sPref = getSharedPreferences("var_" + getPackageName(), MODE_PRIVATE);
            SharedPreferences.Editor ed = sPref.edit();
            ed.putString(key, value);
            ed.commit();
        } catch (Exception ex) {
        }
    }

    /**
     * Focus arrives after the first layout pass, when tlist has its real width; CreateChooser
     * sizes every tile from that width and would get 0 earlier.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (!catalogCreated) {
            catalogCreated = true;

            CreateChooser(bgs.get(category), (RelativeLayout) findViewById(R.id.tlist));
        }
    }

    /**
     * Builds one RelativeLayout page per 9 items, each tile a square a third of the container
     * width, puts the pages in a new ViewPager and adds it to v.
     */
    private void CreateChooser(List<Integer> items, RelativeLayout v) {
        List<View> pages = new ArrayList<View>();
        // Tile side is width / IN_ROW; with a 720 px container each tile is 240 px.
        int width = v.getWidth();
        // Tiles start 120 px down, leaving room above them for the 110 px tab indicator.
        int offset = 120;

        // i runs over all items across pages, k counts pages; 18 items / 9 gives ceil(2.0) = 2
        // pages.
        for (int i = 0, k = 0; k < Math.ceil((float) items.size() / ON_PAGE); k++) {
            RelativeLayout boxesLayout = new RelativeLayout(this);

            // j is the slot within the page and resets each page while i keeps counting, e.g. page
            // 1, slot 0 is item 9.
            for (int j = 0; j < ON_PAGE && i < items.size(); i++, j++) {

                // ImageView
                ImageView boxView = new ImageView(this);

                //LayoutParam
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width / IN_ROW, width / IN_ROW);

                //left margin
                int left = (int) ((float) (j % IN_ROW) * width / IN_ROW);

                //top margin
                int top = (int) (Math.floor(j / IN_ROW) * (float) width / IN_ROW) + offset;

                // Slot j = 4 with 240 px tiles: left = (4 % 3) × 240 = 240, top = (4 / 3) × 240 +
                // 120 = 360, the middle cell.
                lp.topMargin = top;
                lp.leftMargin = left;
                boxView.setLayoutParams(lp);

                //Set background resource
                boxView.setImageResource(bgs_small.get(category).get(i));
                // Copied into a final local so each click handler keeps its own item index.
                final int index = i;
                boxView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The full-size image with the same index as the thumbnail becomes the
                        // overlay.
                        bg.setImageResource(bgs.get(category).get(index));

                        findViewById(R.id.catlist).setVisibility(View.INVISIBLE);
                        final ImageView bg = (ImageView) findViewById(R.id.ibg);
                        bg.setVisibility(View.VISIBLE);

                        // The overlay is centred on the catlist area at half size and 75 % opacity
                        // for every newly chosen tile.
                        tX = findViewById(R.id.catlist).getWidth() / 2;
                        tY = findViewById(R.id.catlist).getHeight() / 2;
                        scale = 50;
                        alpha = 75;

                        // Moving the bars to the new values also runs their listeners, which call
                        // setPosition and setAlpha again.
                        SeekBar resize = (SeekBar) findViewById(R.id.resize);
                        resize.setProgress(scale);

                        SeekBar alphaBar = (SeekBar) findViewById(R.id.alpha);
                        alphaBar.setProgress(alpha);

                        setPosition();
                        setAlpha();
                        // The second CloseView below runs with canMove already true from this
                        // call, so its setPosition applies the new layout even after OK froze the
                        // last one.
                        CloseView();

                        gameState = 2;
                        choosed = index;


                        CloseView();

                        // Starts the preview on the camera CloseView opened, sized to the surface.
                        MainActivity.this.surfaceCreated(mCamSH);

                    }
                });

                //Add view to layout
                boxesLayout.addView(boxView);

                // The last row of each page stays locked until a video is watched
                if (j >= (ON_PAGE - IN_ROW)) {
                    // The lock is added only while the preference "im_<page>_<slot>" is empty;
                    // OnVideoWatched writes it once the video is watched.
                    if (getVar("im_" + k + "_" + j).isEmpty()) {
                        final int page = k;
                        final int slot = j;

                        ImageView lockView = new ImageView(this);

                        RelativeLayout.LayoutParams lockParams = new RelativeLayout.LayoutParams(width / IN_ROW, width / IN_ROW);
                        lockParams.topMargin = top;
                        lockParams.leftMargin = left;
                        lockView.setLayoutParams(lockParams);
                        lockView.setImageResource(R.drawable.lock);
                        // The preference key doubles as the view tag, which OnVideoWatched uses to
                        // find and hide this lock.
                        lockView.setTag("im_" + k + "_" + j);
                        lockView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE:

                                                // The key goes to the video loader and comes back in
                                                // OnVideoWatched once the video has been watched.
                                                unityAdsLoader.ShowVideoForItem("im_" + page + "_" + slot);
                                                break;

                                            case DialogInterface.BUTTON_NEGATIVE:
                                                //No button clicked
                                                break;
                                        }
                                    }
                                };

                                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                                builder.setMessage(getString(R.string.video)).setPositiveButton("OK", dialogClickListener)
                                        .setNegativeButton("No", dialogClickListener).show();

                            }
                        });

                        boxesLayout.addView(lockView);
                    }
                }

            }

            pages.add(boxesLayout);
        }


        // The pager and adapter are built anew each time this runs; viewPager keeps the latest for
        // the male/female buttons.
        MainPagerAdapter pagerAdapter = new MainPagerAdapter(MainActivity.this, pages);
        viewPager = new ViewPager(this);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);

        // Tabs only appear with more than one page; 18 items give 2 pages, so they show.
        if (Math.ceil((float) items.size() / ON_PAGE) > 1) {
            TabPageIndicator tabPageIndicator = new TabPageIndicator(this);
            tabPageIndicator.setViewPager(viewPager);

            RelativeLayout.LayoutParams indicatorParams = new RelativeLayout.LayoutParams(width, 110);
            indicatorParams.topMargin = 0;
            indicatorParams.leftMargin = 0;
            tabPageIndicator.setLayoutParams(indicatorParams);
            v.addView(tabPageIndicator);

        }

        // Added after the indicator, so the pager is drawn above it; the 120 px tile offset keeps
        // tiles clear of the tabs.
        v.addView(viewPager);
    }

    /**
     * Size is scale percent of the catlist size, centred on tX, tY; e.g. 720×1280, scale 50,
     * centre (360, 640) gives 360×640 at margins (180, 320).
     */
    private void setPosition() {
        if (canMove) {
            bgParams.width = findViewById(R.id.catlist).getWidth() * scale / 100;
            bgParams.height = findViewById(R.id.catlist).getHeight() * scale / 100;
            bgParams.leftMargin = tX - bgParams.width / 2;
            bgParams.topMargin = tY - bgParams.height / 2;
            bg.setLayoutParams(bgParams);
        }
    }

    /**
     * Percentage to view alpha, e.g. 75 → 0.75; ignored while canMove is false.
     */
    private void setAlpha() {
        if (canMove) {
            bg.setAlpha(((float) alpha) / 100);
        }
    }

    /**
     * Built while the activity is constructed on the main thread, so vkRunnable runs there and can
     * show the dialog.
     */
    private Handler vkHandler = new Handler();

    private Runnable vkRunnable = new Runnable() {
        @Override
        public void run() {
            postVKWall();
        }
    };

    /**
     * Without a restorable session it only starts authorization; the token callback then calls
     * back here through vkRunnable, so one tap leads to one post after login.
     */
    private void postVKWall() {
        if (!VKSdk.wakeUpSession()) {
            VKSdk.authorize(sMyScope);
        } else {
            VKShareDialog sh = new VKShareDialog();
            // The capture is attached as PNG; without one, the app logo from resources is attached
            // instead.
            if (vk_bitmap != null) {
                sh.setAttachmentImages(new VKUploadImage[]{
                        new VKUploadImage(vk_bitmap, VKImageParameters.pngImage())
                });
            } else {
                sh.setAttachmentImages(new VKUploadImage[]{
                        new VKUploadImage(BitmapFactory.decodeResource(getResources(), R.drawable.logo), VKImageParameters.pngImage())
                });
            }

            // Both share callbacks are empty, so the outcome of the post is not tracked.
            sh.setText(vk_text)
                    .setAttachmentLink(vk_title, getString(R.string.vk_url)).setShareDialogListener(new VKShareDialog.VKShareDialogListener() {
                @Override
                public void onVkShareComplete(int postId) {

                }

                @Override
                public void onVkShareCancel() {

                }
            }).show(getSupportFragmentManager(), "VK_SHARE_DIALOG");

        }
    }

    /**
     * Sends the image with the caption as text, to Instagram if installed, otherwise through a
     * chooser.
     */
    private void createInstagramIntent(Uri uri, String caption) {
        // Create the new Intent using the 'Send' action.
        Intent share = new Intent(Intent.ACTION_SEND);

        // Set the MIME type
        share.setType("image/*");

        // Add the URI to the Intent.
        share.putExtra(Intent.EXTRA_STREAM, uri);

        share.putExtra(Intent.EXTRA_TEXT, caption);

        boolean selected = false;
        // Prefer Instagram if it is installed, otherwise show a chooser.
        List<ResolveInfo> matches = getPackageManager().queryIntentActivities(share, 0);
        for (ResolveInfo info : matches) {
            // Lower-casing and a prefix test match every installed package that begins with the
            // Instagram name; setPackage then sends the intent straight to the first match.
            if (info.activityInfo.packageName.toLowerCase().startsWith("com.instagram.android")) {
                share.setPackage(info.activityInfo.packageName);
                selected = true;
                break;
            }
        }
        if (!selected) {
            startActivity(Intent.createChooser(share, "Share to"));
        } else {
            startActivity(share);
        }
    }

    /**
     * Sends image and caption to the default send handler; there is no chooser, so the system
     * decides how to pick a target.
     */
    private void createShareIntent(Uri uri, String caption) {
        // Create the new Intent using the 'Send' action.
        Intent share = new Intent(Intent.ACTION_SEND);

        // Set the MIME type
        share.setType("image/*");

        // Add the URI to the Intent.
        share.putExtra(Intent.EXTRA_STREAM, uri);

        share.putExtra(Intent.EXTRA_TEXT, caption);

        startActivity(share);
    }

    /**
     * VK results are always forwarded first; the gallery branch only acts on RESULT_OK for
     * SELECT_PICTURE.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        VKUIHelper.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (requestCode == SELECT_PICTURE) {
                Uri selectedImage = data.getData();
                // The file path is read from the DATA column. Providers without a path (documents,
                // cloud) are read through the content resolver instead. If the provider returns no
                // cursor or refuses the query, the pick is ignored.
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                Cursor cursor = null;
                try {
                    cursor = getContentResolver().query(selectedImage,
                            filePathColumn, null, null, null);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                if (cursor != null) {
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    // A missing column index gives a null path, which sends decoding through the
                    // content stream below.
                    String picturePath = columnIndex < 0 ? null : cursor.getString(columnIndex);
                    cursor.close();
                    findViewById(R.id.menu).setVisibility(View.INVISIBLE);
                    findViewById(R.id.catlist).setVisibility(View.VISIBLE);

                    ImageView imageView = (ImageView) findViewById(R.id.fromgal);
                    // Decodes the whole file at full resolution into the fromgal view.
                    if (picturePath != null) {
                        imageView.setImageBitmap(BitmapFactory
                                .decodeFile(picturePath));
                    } else {
                        try {
                            // Providers without a file path are read as a stream; an IOException
                            // is logged and leaves the view as it was.
                            InputStream in = getContentResolver().openInputStream(selectedImage);
                            imageView.setImageBitmap(BitmapFactory.decodeStream(in));
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    imageView.setVisibility(View.VISIBLE);
                    gameState = 1;
                    // -1 marks the picture as coming from the gallery rather than a catalog tile.
                    choosed = -1;
                }
            }
        }
    }

    /**
     * SHA-1 of the string's UTF-8 bytes as 40 lowercase hex characters.
     */
    public static String getHash(String str) {
        byte[] hash = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            digest.reset();
            hash = digest.digest(str.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return convertToHex(hash);
    }

    /**
     * Same digest taken directly over raw bytes, without the encoding step.
     */
    public static String getHash(byte[] src) {
        byte[] hash = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            digest.reset();
            hash = digest.digest(src);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return convertToHex(hash);
    }

    /**
     * Two hex digits per byte, high nibble first; the do-while runs exactly twice per byte because
     * two_halfs goes 0 then 1.
     */
    private static String convertToHex(byte[] data) {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < data.length; i++) {
            // The byte is widened to int with its sign, but masking with 0x0F keeps only the
            // nibble: 0xFF (-1) gives 15 → 'f', 0x3C gives '3' then 'c'.
            int halfbyte = (data[i] >>> 4) & 0x0F;
            int two_halfs = 0;
            do {
                if ((0 <= halfbyte) && (halfbyte <= 9)) {
                    buf.append((char) ('0' + halfbyte));
                } else {
                    buf.append((char) ('a' + (halfbyte - 10)));
                }
                halfbyte = data[i] & 0x0F;
            } while (two_halfs++ < 1);
        }
        return buf.toString();
    }

    /**
     * Returns to framing: output controls hidden, shot and size/opacity controls shown, state 2,
     * overlay movable again.
     */
    private void CloseView() {
        findViewById(R.id.repeat).setVisibility(View.INVISIBLE);
        findViewById(R.id.saveMenu).setVisibility(View.INVISIBLE);
        findViewById(R.id.save).setVisibility(View.INVISIBLE);
        findViewById(R.id.vk).setVisibility(View.INVISIBLE);
        findViewById(R.id.instagram).setVisibility(View.INVISIBLE);
        findViewById(R.id.iv).setVisibility(View.INVISIBLE);

        findViewById(R.id.shot).setVisibility(View.VISIBLE);

        if (Camera.getNumberOfCameras() > 1) {
            findViewById(R.id.useOtherCamera).setVisibility(View.VISIBLE);
        }

        findViewById(R.id.sizers).setVisibility(View.VISIBLE);
        setPosition();
        gameState = 2;
        canMove = true;

        // Opens the default camera, the first rear-facing one, when none is open, and points its
        // preview at the camera surface. An open camera, maybe the other one, is kept, so
        // currentCameraId still names it. Failures are ignored.
        try {
            // Open the default i.e. the first rear facing camera.
            if (mCam == null) mCam = Camera.open();

            if (mCam != null) {
                mCam.setPreviewDisplay(mCamSH);
                mCam.setPreviewCallback(this);
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Back steps out one level: from the catalog to the menu, and from framing or a capture to
     * catlist and menu, trying one interstitial on the way; only state 0 leaves the activity.
     */
    @Override
    public void onBackPressed() {
        switch (gameState) {
            case 0:
                super.onBackPressed();
                break;
            case 1:
                findViewById(R.id.menu).setVisibility(View.VISIBLE);
                gameState = 0;
                break;
            case 2:
            case 3:
                findViewById(R.id.menu).setVisibility(View.VISIBLE);

                findViewById(R.id.catlist).setVisibility(View.VISIBLE);
                findViewById(R.id.rePhoto).setVisibility(View.INVISIBLE);
                findViewById(R.id.ok).setVisibility(View.INVISIBLE);
                findViewById(R.id.sizers).setVisibility(View.INVISIBLE);
                Log.d("showad", "showad");
                // Same provider order as the repeat button, at most one ad per press.
                if (wazzAdvertising.isAdReady()) {
                    wazzAdvertising.showAd();
                } else if (admobInterstitial != null && admobInterstitial.isLoaded()) {
                    admobInterstitial.show();
                } else if (interstitial != null && !interstitial.isExpired()) {
                    interstitial.show();
                }
                gameState = 0;
                break;
        }
    }

    /**
     * The camera is released whenever the activity leaves the foreground so other apps can open
     * it; onResume reopens it.
     */
    @Override
    public void onPause() {
        super.onPause();
        Log.d("state", "OnPause");

        if (mCam != null) {
            mCam.setPreviewCallback(null);
            mCam.stopPreview();
            mCam.release();
            mCam = null;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    /**
     * Reopens the last chosen camera; the preview itself starts only once surfaceCreated runs, and
     * a failed open leaves mCam null.
     */
    @Override
    public void onResume() {
        super.onResume();
        VKUIHelper.onResume(this);
        unityAdsLoader.onResume();
        Log.d("state", "onResume");

        try {
            // Open the currently selected camera.
            mCam = Camera.open(currentCameraId);
        } catch (Exception ex) {

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        VKUIHelper.onDestroy(this);
    }

    /**
     * The menu key is consumed and does nothing; every other key goes to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU)
            return true;
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {


    }

    /**
     * Also called directly after a camera switch and a tile pick; it attaches the preview, sizes
     * the surface to the preview aspect ratio and starts it.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {


        try {
            // This is called immediately after the surface is first created.
            // Implicitly tell the camera to where to draw.

            if (mCam != null) {

                mCam.setPreviewDisplay(holder);

                mCam.setPreviewCallback(this);

            }

        } catch (IOException e) {
            e.printStackTrace();
        }


        if (mCam != null) {
            // Aspect is the sensor's landscape ratio, e.g. 1280×720 → 1.778.
            Camera.Size previewSize = mCam.getParameters().getPreviewSize();
            float aspect = (float) previewSize.width / previewSize.height;
            w = mCamSV.getWidth();
            h = mCamSV.getHeight();

            // In portrait the preview is turned 90° and the height is width × aspect, e.g. 720 px
            // wide → 1280 px tall; in landscape it is width / aspect.
            if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                mCam.setDisplayOrientation(90);
                w = mCamSV.getWidth();
                h = (int) (mCamSV.getWidth() * aspect);
            } else {
                mCam.setDisplayOrientation(0);
                w = mCamSV.getWidth();
                h = (int) (mCamSV.getWidth() / aspect);
            }

            FrameLayout.LayoutParams lp =
                    new FrameLayout.LayoutParams(w, h );
            // The surface buffer and the view get the same size so the preview is not stretched.
            mCamSV.getHolder().setFixedSize(w, h);
            mCamSV.setLayoutParams(lp);

            // The touch area with the overlay gets the same size, so the overlay and the screen
            // snapshot line up with the preview.
            RelativeLayout.LayoutParams lpr = new RelativeLayout.LayoutParams(w, h);
            findViewById(R.id.screen).setLayoutParams(lpr);

            mCam.startPreview();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    /**
     * Called for every preview frame; only the frame after a shot press is used, which moves the
     * state to 3.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (screenshot) {
            screenshot = false;
            gameState = 3;

            Camera.Parameters parameters = camera.getParameters();
            int width = parameters.getPreviewSize().width; // deprecated
            int height = parameters.getPreviewSize().height; // deprecated

            ByteArrayOutputStream outstr = new ByteArrayOutputStream();
            Rect rect = new Rect(0, 0, width, height);

            // Preview bytes are read as NV21, the preview format when none is set, and re-encoded
            // as a full-quality JPEG to be decoded as a Bitmap.
            YuvImage yuvimage = new YuvImage(data, ImageFormat.NV21,
                    width, height, null);

            yuvimage.compressToJpeg(rect, 100, outstr);

            // In portrait the landscape sensor frame is rotated 90°, e.g. 1280×720 → 720×1280;
            // camera 0 is not mirrored, any other id is.
            if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                if (currentCameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    cam_bmp = RotateBitmap(BitmapFactory.decodeByteArray(
                            outstr.toByteArray(), 0, outstr.size(), options),
                            90f, false);
                } else {
                    cam_bmp = RotateBitmap(BitmapFactory.decodeByteArray(
                            outstr.toByteArray(), 0, outstr.size(), options),
                            90f, true);
                }
            } else {

                cam_bmp = BitmapFactory.decodeByteArray(
                        outstr.toByteArray(), 0, outstr.size());
            }

            // The frame is stretched to the surface size so it covers exactly the preview area
            // under the overlay.
            if (mCamSV.getWidth() > 0 && mCamSV.getHeight() > 0) {
                cam_bmp = Bitmap.createScaledBitmap(cam_bmp, mCamSV.getWidth(), mCamSV.getHeight(), false);
            }

            ((ImageView) findViewById(R.id.iv)).setImageDrawable(new BitmapDrawable(getResources(), cam_bmp));
            findViewById(R.id.iv).setVisibility(View.VISIBLE);

            // The drawing cache renders the frozen frame and the overlay together; createBitmap
            // copies it before the cache is switched off and dropped.
            findViewById(R.id.screen).setDrawingCacheEnabled(true);
            bitmap = Bitmap.createBitmap(findViewById(R.id.screen).getDrawingCache());
            findViewById(R.id.screen).setDrawingCacheEnabled(false);


            findViewById(R.id.shot).setVisibility(View.INVISIBLE);
            findViewById(R.id.useOtherCamera).setVisibility(View.INVISIBLE);

            findViewById(R.id.rePhoto).setVisibility(View.VISIBLE);
            findViewById(R.id.ok).setVisibility(View.VISIBLE);


            // The flash view is shown, any earlier run is cleared, and the fade hides it again
            // when done.
            ImageView flash = ((ImageView) findViewById(R.id.flash));
            flash.setVisibility(View.VISIBLE);
            flash.clearAnimation();
            flash.startAnimation(flashAnim);

        }
    }

    /**
     * preScale applies before postRotate, so with flip the image is mirrored left to right first
     * and then rotated; filtering smooths the result.
     */
    public static Bitmap RotateBitmap(Bitmap source, float angle, boolean flip) {
        Matrix matrix = new Matrix();
        if (flip)
            matrix.preScale(-1, 1);
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(),
                source.getHeight(), matrix, true);
    }

    /**
     * Stores the unlock so later catalog builds skip this lock, and hides the lock on the page
     * already shown by finding it by its tag.
     */
    @Override
    public void OnVideoWatched(String item) {
        setVar(item, "1");
        View lock = this.findViewById(R.id.tlist).findViewWithTag(item);
        if (lock != null) {
            lock.setVisibility(View.INVISIBLE);
        }
    }
}
