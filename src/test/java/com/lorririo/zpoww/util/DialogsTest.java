/*
 * Checks, under Robolectric, that MessageDialog shows alert dialogs on whichever activity is
 * current and reports the chosen button to its listener, and that ProgressUtil shows, retitles and
 * dismisses a progress dialog. Each test first builds a live DuplicationActivity for the dialogs
 * to attach to. The last steps destroy that activity and finish a second one, to show that nothing
 * is displayed when no usable activity remains.
 */
package com.lorririo.zpoww.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.view.View;

import com.lorririo.zpoww.DuplicationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    @Test
    public void messageDialogsShowOnTheCurrentActivity() {
        ActivityController<DuplicationActivity> controller = Robolectric.buildActivity(DuplicationActivity.class).setup();
        // A one-element array lets the anonymous listener pass its result back to the test; it
        // stays null until a button is clicked.
        final Boolean[] clicked = new Boolean[1];
        MessageDialog.show("Quit the game?", new OnSimpleDialogClickListener() {
            @Override
            public void onClick(boolean isPositive) {
                clicked[0] = isPositive;
            }
        });
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Quit the game?", shadowOf(dialog).getMessage().toString());
        assertEquals("取消", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The click result is delivered through the main looper, so the looper must be drained
        // before the listener's value is read.
        ShadowLooper.idleMainLooper();
        assertEquals(Boolean.FALSE, clicked[0]);

        MessageDialog.showSingle("Saved", false, null);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // showSingle offers only the positive button; the negative one still exists but is hidden.
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        assertFalse(shadowOf(dialog).isCancelable());

        controller.pause().stop().destroy();
        // Clearing the recorded dialogs lets the null check below prove that this call showed
        // nothing, instead of finding the earlier dialog.
        ShadowAlertDialog.reset();
        Activity finishing = Robolectric.buildActivity(DuplicationActivity.class).setup().get();
        finishing.finish();
        // The only remaining activity is finishing, so no dialog may appear.
        MessageDialog.showSingle("not shown");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void progressShowsUpdatesAndDismisses() {
        Activity activity = Robolectric.buildActivity(DuplicationActivity.class).setup().get();
        ProgressDialog progress = ProgressUtil.show(activity, "Loading", "Please wait");
        assertTrue(progress.isShowing());
        // A null title leaves the current title in place while the message is replaced.
        ProgressUtil.setText(progress, null, "Almost done");
        assertEquals("Loading", shadowOf(progress).getTitle().toString());
        assertEquals("Almost done", shadowOf(progress).getMessage().toString());
        ProgressUtil.dismiss(progress);
        assertFalse(progress.isShowing());
        // Dismissing null must return quietly.
        ProgressUtil.dismiss(null);
    }
}
