/*
 * Stages the Robolectric device and drives the app's start. prepare sets permissions, the
 * package's single signature and the cameras. launch builds whatever activity the manifest
 * resolves as launcher. start chains the two and feeds the launcher's recorded next intent to
 * MainActivity. prepare must come first, because the launcher decides where to go while it is
 * being set up. pager, page and pick then locate and tap views in the catalog that MainActivity
 * builds into tlist.
 */
package com.jallevan.perfectpress;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the device's part of a start under Robolectric: permissions, the installed package's
 * signing certificate, the cameras, and the launch of the manifest's launcher activity.
 */
class Device {

    /**
     * These bytes become the package's only Signature. MainActivityTest asserts the hashes logged
     * from them, so changing these bytes changes those expected strings.
     */
    static final byte[] CERTIFICATE = {0x30, (byte) 0x82, 0x01, 0x0A};

    static Application prepare(int cameras, boolean granted) {
        Application app = RuntimeEnvironment.getApplication();
        if (granted) {
            shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature(CERTIFICATE)};
        // Camera info is static in ShadowCamera, so it is cleared first. A test that calls start
        // twice would otherwise register its cameras twice.
        ShadowCamera.clearCameraInfo();
        for (int id = 0; id < cameras; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            // Id 0 faces back and every later id faces front. With cameras = 2, ids 0 and 1 are
            // the pair that useOtherCamera switches between.
            info.facing = id == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
            ShadowCamera.addCameraInfo(id, info);
        }
        return app;
    }

    @SuppressWarnings("unchecked")
    static ActivityController<Activity> launch(Application app) throws ClassNotFoundException {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher class is read from the resolved intent, so the tests follow whatever
        // activity the manifest declares.
        Class<? extends Activity> gate = (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
        // setup drives the activity through create, start, postCreate, resume and visible. The
        // cast only changes the generic type.
        return (ActivityController<Activity>) Robolectric.buildActivity(gate, launcher).setup();
    }

    /** Launches the app with the permissions granted and follows the gate into MainActivity. */
    static ActivityController<MainActivity> start(int cameras) throws ClassNotFoundException {
        Application app = prepare(cameras, true);
        // Robolectric records started activities instead of running them. The gate's recorded
        // intent is therefore used to build MainActivity by hand.
        Intent next = shadowOf(launch(app).get()).getNextStartedActivity();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        // The system creates the camera surface once the window shows.
        main.get().surfaceCreated(((SurfaceView) main.get().findViewById(R.id.surface_camera)).getHolder());
        return main.windowFocusChanged(true);
    }

    /** The catalog's pager, which CreateChooser puts in tlist. */
    static ViewPager pager(MainActivity main) {
        RelativeLayout tlist = main.findViewById(R.id.tlist);
        // Relies on the pager being tlist's last child; the tab indicator sits at child 0.
        return (ViewPager) tlist.getChildAt(tlist.getChildCount() - 1);
    }

    /** The page's view, found through the lock of its slot 6. */
    static ViewGroup page(MainActivity main, int page) {
        // Works only while slot 6 of that page still has its lock. The lock found by tag is a
        // direct child of the page view, so its parent is the page.
        return (ViewGroup) main.findViewById(R.id.tlist).findViewWithTag("im_" + page + "_6").getParent();
    }

    /** Opens the catalog and taps the first thumbnail of the page. */
    static void pick(MainActivity main, int page) {
        main.findViewById(R.id.start_btn).performClick();
        page(main, page).getChildAt(0).performClick();
        // Idling the main looper runs the work the tap posted before the caller asserts on the
        // overlay or the camera.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
