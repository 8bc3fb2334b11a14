/*
 * Converts between dp and pixels using the display density cached by load(). Until load() runs
 * with a non-null context, density stays -1 and the conversions return -1.
 */
package com.renrevex.player.activities;

import android.content.Context;

// 屏幕及尺寸相关操作
public class SScreen {
    private static final boolean DEBUG = false;
    private static final String TAG = "SScreen";

    public static float density = -1f; // 默认值
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    public static int statusBarHeight = 0;

    public static void load(Context context) {
        if ( context != null ) {
            density = context.getResources().getDisplayMetrics().density;
        }
    }

    /**
     * Rounds to the nearest pixel: at density 1.5, 45 dp gives 67.5 + 0.5, truncated to 68.
     */
    public static int dp2Px(float dpValue) {
        if ( density < 0 ) {
            return -1;
        }

        return (int)(dpValue * density + 0.5f);
    }

    public static float dpToPx(float dpValue) {
        if ( density < 0 ) {
            return -1f;
        }

        return dpValue * density;
    }

    public static float pxToDp(float px) {
        // Also rejects zero, which would otherwise be a division by zero.
        if ( density <= 0 ) {
            return -1f;
        }

        return px/density;
    }
}
