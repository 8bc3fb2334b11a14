package com.renrevex.player.activities;

import android.Manifest;

import java.util.Collections;
import java.util.List;

/**
 * The launcher activity: asks for the manifest's runtime permission each time the user comes back.
 */
public class SMainActivity extends SAdActivityBase {
    private static final List<String> PERMISSIONS = Collections.singletonList(Manifest.permission.CAMERA);

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from settings checks again.
        SPermissions.check(this, PERMISSIONS);
    }
}
