/*
 * Finds the launcher activity through the package manager rather than naming a class, so it
 * follows whatever the manifest declares, then drives the permission path from launch to the
 * prompt. Nothing is asserted; the run reports only through standard output.
 */
package com.renrevex.player.activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.renrevex.player.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

import java.util.Arrays;

/**
 * The README's start, with Robolectric as the Android host: launches the manifest's launcher
 * activity, denies the permission request it makes as the system's dialog would, and prints the
 * prompt that follows. Surefire's default includes skip it; run it with -Dtest=SMainActivityStart.
 */
@RunWith(RobolectricTestRunner.class)
public class SMainActivityStart {
    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Class.forName with asSubclass fails at once if the manifest's launcher is not an
        // Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create and resume, so its onResume permission request
        // has already been made here.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        System.out.println("requested " + Arrays.toString(request.requestedPermissions) + " with code " + request.requestCode);
        // One denied result per requested permission, so the array is as long as the one the
        // system would deliver.
        int[] denied = new int[request.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        // Idling the main looper runs anything the result posted, so the prompt is in place before
        // its views are read.
        shadowOf(Looper.getMainLooper()).idle();

        View decor = activity.getWindow().getDecorView();
        for (int id : new int[]{R.id.slib_pmt_tv_title, R.id.slib_pmt_tv_desc, R.id.slib_pmt_stb_answer1, R.id.slib_pmt_stb_answer2, R.id.slib_pmt_stb_answer3}) {
            TextView text = decor.findViewById(id);
            // Hidden slots, such as an unused third answer, are skipped so only visible text is
            // printed.
            if (text.getVisibility() == View.VISIBLE)
                System.out.println("shows: " + text.getText());
        }
    }
}
