/*
 * Asks the system for missing runtime permissions and, when the user denies any, offers a prompt
 * that opens the app's settings page. check() narrows the list to ungranted permissions and
 * requests them with a fixed request code. It remembers the activity in a weak set, so a second
 * check that is still missing permissions does not request them again. The activity's permission
 * callback must forward to onRequestPermissionsResult, which opens the forced prompt on any
 * denial. hasPermission tests one permission and opens a prompt that can be dismissed.
 */
package com.renrevex.player.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

public class SPermissions {
    static final boolean DEBUG = true;

    private static final String TAG = "SPermissions";
    private static final int REQUEST_CODE = 10000;

    // Weakly held, so a finished activity that is still waiting can be released.
    private static Set<Activity> mWaitResultActivities = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());

    private static void log(String str) {
        Log.i(TAG, str);
    }

    /**
     * Returns true while permissions are still missing, and false when all are granted or an
     * argument is null. Requests alternate: the first call with, say, CAMERA missing stores the
     * activity and requests CAMERA; a second call still missing it drops the activity and requests
     * nothing; a third call requests again.
     */
    public static boolean check(Activity activity, List<String> permissionList) {
        if (activity == null || permissionList == null)
            return false;

        List<String> lackPermissionList = new ArrayList<>();
        for (String checkPermission: permissionList) {
            if (ContextCompat.checkSelfPermission(activity, checkPermission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.shouldShowRequestPermissionRationale(activity, checkPermission);

                lackPermissionList.add(checkPermission);
            }
        }

        if (lackPermissionList.isEmpty()) { // 已经权限足够
            mWaitResultActivities.remove(activity);
            return false;
        }

        if (mWaitResultActivities.contains(activity)) { // 已经申请过一次，但是还是没有给予权限
            mWaitResultActivities.remove(activity);
        } else {
            mWaitResultActivities.add(activity);

            String[] requestPermissions = new String[lackPermissionList.size()];
            lackPermissionList.toArray(requestPermissions);
            ActivityCompat.requestPermissions(activity, requestPermissions, REQUEST_CODE);
        }
        return true;
    }

    /**
     * Only results for REQUEST_CODE are handled, and empty arrays, as when the request is
     * interrupted, are ignored.
     */
    public static void onRequestPermissionsResult(final SAdActivityBase activity , int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE: {
                if ( permissions.length <= 0 || grantResults.length <= 0 )
                    return ;

                String noPermission = "";
                for (int i = 0; i < permissions.length; i++) {
                    if (i < grantResults.length && grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        if (!noPermission.isEmpty())
                            noPermission += ", ";

                        // Keeps the segment after the last dot, so "android.permission.CAMERA"
                        // adds "CAMERA"; only whether the string ends up empty decides whether the
                        // prompt opens.
                        String[] permParts = permissions[i].split("\\.");
                        noPermission += permParts[ permParts.length - 1 ];
                    }
                }

                if (!noPermission.isEmpty()) {
                    showGoSetWindow(activity, true);
                }
                break ;
            }
        }
    }

    /**
     * Shows a two-button prompt: the first button opens this package's app details settings; the
     * second finishes the activity only when forced is true, and otherwise just closes the prompt.
     */
    private static void showGoSetWindow(final SAdActivityBase activity, final boolean forced) {
        SPromptWindow prmptWnd = new SPromptWindow(activity);
        prmptWnd.setupButtons("去开启", SPromptWindow.BUTTON_HIGHLIGHT, "关闭", SPromptWindow.BUTTON_DIMMED, null, 0);
        prmptWnd.setOnWindowClosed(new SOnWindowClosed() {
            @Override
            public void onClosed(int answer) {
                if (answer == SPromptWindow.ANSWER_BUTTON1) {
                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                    activity.startActivity(intent);
                } else if (answer == SPromptWindow.ANSWER_BUTTON2 && forced) {
                    activity.finish();
                }
            }
        });
        prmptWnd.open(SPromptWindow.TYPE_SIMPLE, "需要权限才能继续。现在去设置？", null);
    }

    /**
     * Checks a single permission without requesting it; when it is missing, returns false and
     * shows the non-forced prompt.
     */
    public static boolean hasPermission(SAdActivityBase activity, String checkPermission) {
        boolean ret = true;

        if (ContextCompat.checkSelfPermission(activity, checkPermission) != PackageManager.PERMISSION_GRANTED) {
            ret = false;
            showGoSetWindow(activity, false);
        }

        return ret;
    }
}
