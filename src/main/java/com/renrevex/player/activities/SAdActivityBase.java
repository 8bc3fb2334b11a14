package com.renrevex.player.activities;

import android.app.Activity;
import android.os.Bundle;

/**
 * The app's base activity: loads the screen units before any prompt window is made, and hands
 * permission results on to SPermissions.
 */
public class SAdActivityBase extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded on every create so SScreen conversions are ready before any prompt window sizes
        // itself. Before load, they return -1.
        SScreen.load(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        SPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
}
