/*
 * Checks SPermissions through SMainActivity under Robolectric, where the camera permission starts
 * out not granted and each test gets fresh state. Tests feed results straight into
 * onRequestPermissionsResult instead of going through the system dialog, and read the prompt
 * window back from the decor view by id. Together they cover when a request is made, which results
 * open the settings prompt, how each prompt answer behaves, and that a destroyed activity can
 * still be garbage-collected.
 */
package com.renrevex.player.activities;

import static android.Manifest.permission.CAMERA;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.renrevex.player.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SPermissionsTest {
    /**
     * The request code SPermissions is expected to use; a result under any other code must be
     * ignored.
     */
    private static final int REQUEST_CODE = 10000;
    private static final List<String> PERMISSIONS = Collections.singletonList(CAMERA);
    private static final String[] CAMERA_ONLY = {CAMERA};

    /**
     * setup() runs onResume, so each launch has already called SPermissions.check once.
     */
    private static SMainActivity launch() {
        return Robolectric.buildActivity(SMainActivity.class).setup().get();
    }

    private static <T extends View> T view(SMainActivity activity, int id) {
        return activity.getWindow().getDecorView().findViewById(id);
    }

    private static String text(SMainActivity activity, int id) {
        return ((TextView) view(activity, id)).getText().toString();
    }

    /**
     * Changes the application-wide grant that checks read, so it also applies to an activity that
     * is already running.
     */
    private static void setCameraGranted(boolean granted) {
        if (granted)
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        else
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(CAMERA);
    }

    @Test
    public void launchRequestsCameraUnlessGranted() {
        PermissionsRequest request = shadowOf(launch()).getLastRequestedPermission();
        assertArrayEquals(CAMERA_ONLY, request.requestedPermissions);
        assertEquals(REQUEST_CODE, request.requestCode);

        setCameraGranted(true);
        SMainActivity activity = launch();
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertNull(view(activity, R.id.slib_lay_prompt_window));
    }

    @Test
    public void deniedResultOpensTheForcedSettingsPrompt() {
        SMainActivity activity = launch();
        activity.onRequestPermissionsResult(REQUEST_CODE, CAMERA_ONLY, new int[]{PERMISSION_DENIED});
        assertEquals("需要权限才能继续。现在去设置？", text(activity, R.id.slib_pmt_tv_title));
        assertEquals("去开启", text(activity, R.id.slib_pmt_stb_answer1));
        assertEquals("关闭", text(activity, R.id.slib_pmt_stb_answer2));
        // The first answer opens the app's details page in system settings and leaves the activity
        // running; the second answer, after a fresh denial, finishes it.
        view(activity, R.id.slib_pmt_stb_answer1).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.renrevex.player", settings.getDataString());
        assertFalse(activity.isFinishing());

        // A fresh denial is needed because the first answer has already closed the earlier prompt.
        activity.onRequestPermissionsResult(REQUEST_CODE, CAMERA_ONLY, new int[]{PERMISSION_DENIED});
        view(activity, R.id.slib_pmt_stb_answer2).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void destroyedActivityStillShortIsNotKept() {
        ActivityController<SMainActivity> controller = Robolectric.buildActivity(SMainActivity.class).setup();
        // Only a weak reference is kept and the controller is dropped below, so the activity can
        // be collected only if nothing else holds it strongly while the permission is still
        // missing.
        WeakReference<SMainActivity> activity = new WeakReference<>(controller.get());
        controller.pause().stop().destroy();
        controller = null;
        // System.gc is only a request, so it is repeated up to 20 times until the reference
        // clears.
        for (int n = 0; n < 20 && activity.get() != null; n++)
            System.gc();
        assertNull(activity.get());
    }

    @Test
    public void grantedOtherOrEmptyResultsOpenNoPrompt() {
        // A grant, a result under another code and an empty result must all leave no prompt
        // behind.
        SMainActivity activity = launch();
        activity.onRequestPermissionsResult(REQUEST_CODE, CAMERA_ONLY, new int[]{PERMISSION_GRANTED});
        activity.onRequestPermissionsResult(REQUEST_CODE + 1, CAMERA_ONLY, new int[]{PERMISSION_DENIED});
        activity.onRequestPermissionsResult(REQUEST_CODE, new String[0], new int[0]);
        assertNull(view(activity, R.id.slib_lay_prompt_window));
    }

    @Test
    public void checkAsksAgainEverySecondCallWhileShort() {
        // A null activity or a null list returns false without asking; true means a permission is
        // still missing.
        assertFalse(SPermissions.check(null, PERMISSIONS));
        SMainActivity activity = launch();
        assertFalse(SPermissions.check(activity, null));

        ShadowActivity shadow = shadowOf(activity);
        PermissionsRequest first = shadow.getLastRequestedPermission();
        // Launch made the first request, so this call returns true but asks nothing; the call
        // after it asks again, giving a request on every second call.
        assertTrue(SPermissions.check(activity, PERMISSIONS));
        assertSame(first, shadow.getLastRequestedPermission());
        assertTrue(SPermissions.check(activity, PERMISSIONS));
        assertNotSame(first, shadow.getLastRequestedPermission());

        setCameraGranted(true);
        // Once granted, check returns false; after the grant is withdrawn, the next call asks at
        // once rather than waiting a turn.
        assertFalse(SPermissions.check(activity, PERMISSIONS));
        setCameraGranted(false);
        PermissionsRequest afterGrant = shadow.getLastRequestedPermission();
        assertTrue(SPermissions.check(activity, PERMISSIONS));
        assertNotSame(afterGrant, shadow.getLastRequestedPermission());
    }

    @Test
    public void hasPermissionPromptsWithoutForcing() {
        SMainActivity activity = launch();
        // Unlike the forced prompt, dismissing this one with the second answer just removes the
        // window and keeps the activity alive.
        assertFalse(SPermissions.hasPermission(activity, CAMERA));
        view(activity, R.id.slib_pmt_stb_answer2).performClick();
        assertNull(view(activity, R.id.slib_lay_prompt_window));
        assertFalse(activity.isFinishing());

        setCameraGranted(true);
        assertTrue(SPermissions.hasPermission(activity, CAMERA));
        assertNull(view(activity, R.id.slib_lay_prompt_window));
    }
}
