/*
 * Keeps the user on a permissions screen until both camera and external-storage write access are
 * granted, then moves on to MainActivity. onCreate runs CheckAllow once on display and again on
 * each tap of the allow button. CheckAllow either proceeds or asks for both permissions under
 * request code 109. onRequestPermissionsResult proceeds only when both results come back granted.
 */
package com.jallevan.perfectpress;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;

public class PermissionsCheckActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.permissions);

        findViewById(R.id.btn_allow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckAllow();
            }
        });
        // Checking right away lets users who already granted both permissions skip this screen
        // entirely.
        CheckAllow();

    }

    public void CheckAllow() {
        // Check Permissions Now
        boolean isCameraAllowed = false;
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            isCameraAllowed = true;
        }
        boolean isWriteAllowed = false;
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            isWriteAllowed = true;
        }
        if (isCameraAllowed && isWriteAllowed) {
            goToGame();
        } else {
            // Both permissions are requested even if one is already held, so the result array has
            // the same order as this one.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    109);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 109: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0) {
                    // Index 0 is the camera result and index 1 the storage result, matching the
                    // order of the request array.
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                        goToGame();
                    }
                }
                // On denial nothing happens, so the user stays here and can retry with the allow
                // button.
                return;
            }

        }
    }

    public void goToGame() {
        // Finishing first takes this screen off the back stack, so pressing back from MainActivity
        // does not return to it.
        finish();
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }
}
