/*
 * Checks that the stored user server sequence reads as an empty string when nothing is saved,
 * returns the saved value afterwards, and is empty again once clear wipes the preferences.
 */
package com.lorririo.zpoww.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferenceManagerTest {

    @Test
    public void userServerSeqIsSavedLoadedAndCleared() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("", PreferenceManager.loadMyUserServerSeq(context));
        PreferenceManager.saveMyUserServerSeq(context, "1024");
        assertEquals("1024", PreferenceManager.loadMyUserServerSeq(context));
        PreferenceManager.clear(context);
        assertEquals("", PreferenceManager.loadMyUserServerSeq(context));
    }
}
