/*
 * Tests of the permission gate that the manifest launches. With camera and storage granted, it
 * starts MainActivity and finishes. Otherwise it requests both permissions with request code 109
 * and stays open. It only moves on once every permission is granted and its allow button is
 * pressed.
 */
package com.jallevan.perfectpress;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PermissionsCheckActivityTest {

    @Test
    public void grantedPermissionsOpenTheMainScreen() throws Exception {
        Activity gate = Device.launch(Device.prepare(1, true)).get();

        assertEquals(MainActivity.class.getName(), shadowOf(gate).getNextStartedActivity().getComponent().getClassName());
        assertTrue(gate.isFinishing());
    }

    @Test
    public void refusalKeepsTheGateAndAllowAsksAgain() throws Exception {
        Application app = Device.prepare(1, false);
        Activity gate = Device.launch(app).get();
        ShadowActivity shadow = shadowOf(gate);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertEquals(109, request.requestCode);
        shadow.getNextStartedActivity(); // the system's permission dialog

        // Camera granted, storage refused: the gate stays.
        gate.onRequestPermissionsResult(109, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertNull(shadow.getNextStartedActivity());
        assertFalse(gate.isFinishing());

        // Granting through the shadow and then tapping btn_allow makes the gate check again, and
        // this time it starts MainActivity.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        gate.findViewById(R.id.btn_allow).performClick();
        assertEquals(MainActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }
}
