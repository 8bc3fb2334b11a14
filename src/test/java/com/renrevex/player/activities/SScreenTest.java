/*
 * Under xhdpi, which is density 2, checks that conversions give -1 until SScreen.load sets the
 * density, then convert both ways.
 */
package com.renrevex.player.activities;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class SScreenTest {
    @Test
    public void convertsOnlyAfterLoad() {
        // A density of -1 marks it unloaded; conversions then return -1 instead of multiplying by
        // it, which would give -10.
        SScreen.density = -1f;
        assertEquals(-1, SScreen.dp2Px(10));
        assertEquals(-1f, SScreen.dpToPx(10), 0f);
        assertEquals(-1f, SScreen.pxToDp(10), 0f);

        SScreen.load(RuntimeEnvironment.getApplication());
        // 0.8 dp is 1.6 px and comes back as 2, so the result is not cut down to 1.
        assertEquals(2, SScreen.dp2Px(0.8f));
        assertEquals(3f, SScreen.dpToPx(1.5f), 0f);
        assertEquals(1.5f, SScreen.pxToDp(3), 0f);
    }
}
