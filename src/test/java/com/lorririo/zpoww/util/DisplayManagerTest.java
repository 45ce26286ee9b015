/*
 * Checks DisplayManager's scaling on a 360x720 dp xxhdpi screen, which Robolectric reports as
 * 1080x2160 pixels at three pixels per dp. Width-based sizes scale by 1.5 here, so 100 becomes
 * 150. The height-based ratio turns 100 into 168. Special layout constants and zero pass through
 * unchanged.
 */
package com.lorririo.zpoww.util;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp-xxhdpi")
public class DisplayManagerTest {
    /**
     * The singleton reads the screen set by the qualifiers above.
     */
    private final DisplayManager display = DisplayManager.getInstance();

    @Test
    public void sizesAndRatiosFollowTheStandardScreen() {
        assertEquals(1080, display.getDisplayWidth());
        assertEquals(2160, display.getDisplayHeight());
        assertEquals(150, display.getResizeInt(100));
        assertEquals(150, display.getRatioXResizeInt(100));
        assertEquals(1.5f, display.getScaleSameRatio(), 0.0001f);
        assertEquals(150, display.getSameRatioResizeInt(100));
        // MATCH_PARENT is negative and must come back as is, not scaled.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, display.getResizeInt(ViewGroup.LayoutParams.MATCH_PARENT));
        assertEquals(0, display.getRatioYResizeInt(0));
        assertEquals(168, display.getRatioYResizeInt(100));
        assertEquals(300f, display.pxFromDp(100), 0.0001f);
        // The ratio value is the screen's height-to-width ratio of 2, less 16/9.
        assertEquals(2f - 16f / 9f, display.getDisplayRatioValue(), 0.0001f);
    }

    @Test
    public void layoutParamsMarginsAndPaddingsAreScaled() {
        View view = new View(RuntimeEnvironment.getApplication());
        view.setLayoutParams(new FrameLayout.LayoutParams(0, 0));
        // The width 200 scales to 300, and WRAP_CONTENT is kept.
        display.changeLayoutParam(view, 200, ViewGroup.LayoutParams.WRAP_CONTENT);
        assertEquals(300, view.getLayoutParams().width);
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, view.getLayoutParams().height);

        // The same-ratio margin of 10 is applied to every side, so left and bottom both read 15.
        display.changeSameRatioMargin(view, 10);
        ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        assertEquals(15, margins.leftMargin);
        assertEquals(15, margins.bottomMargin);

        // Each padding is scaled by 1.5: 2 becomes 3 and 8 becomes 12.
        display.changeRatioXPadding(view, 2, 4, 6, 8);
        assertEquals(3, view.getPaddingLeft());
        assertEquals(12, view.getPaddingBottom());
        // A null view must be ignored without throwing.
        display.changePadding(null, 1, 1, 1, 1);
    }
}
