/*
 * Robolectric tests that DuplicationActivity shows a layout whose first content child is a
 * FrameLayout and registers itself as GlobalApplication's current activity, and that AppInfo
 * resolves the app's string resources.
 */
package com.lorririo.zpoww;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lorririo.zpoww.common.info.AppInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DuplicationActivityTest {

    @Test
    public void opensWithItsLayout() {
        DuplicationActivity activity = Robolectric.buildActivity(DuplicationActivity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof FrameLayout);
        assertSame(activity, GlobalApplication.getCurrentActivity());
    }

    @Test
    public void appStrings() {
        assertEquals("ZombiePoww", AppInfo.getString(R.string.app_name));
        assertEquals("确定", AppInfo.getString(R.string.confirm));
        // For this id the lookup yields AppInfo.DEFAULT_STRING rather than a resource value.
        assertEquals(AppInfo.DEFAULT_STRING, AppInfo.getString(R.string.facebook_app_id));
    }
}
