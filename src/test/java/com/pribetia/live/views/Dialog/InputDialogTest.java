/*
 * Shows the input dialog on a bare activity and drives its send and root views by clicks. Each
 * callback it receives is written into one list. A blank entry must raise a toast and leave the
 * list empty. A padded entry must arrive trimmed. A tap on the root must hide the dialog, and once
 * the main looper has run, the dismiss marker must follow the sent text.
 */
package com.pribetia.live.views.Dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import com.pribetia.live.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The live SDK's chat input dialog, as a host shows it: the text goes to its callback. */
@RunWith(RobolectricTestRunner.class)
public class InputDialogTest {

    @Test
    public void sendingGivesTheTrimmedTextAndBlankTextIsRefused() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        InputDialog dialog = new InputDialog(activity);
        List<String> sent = new ArrayList<>();
        // Both callbacks write into the same list, so its order shows that the text was delivered
        // before the dismissal.
        dialog.setCallBack(new InputDialog.OnInputCallBack() {
            @Override
            public void onInput(String content) {
                sent.add(content);
            }

            @Override
            public void onDismiss() {
                sent.add("closed");
            }
        });
        dialog.show();
        EditText input = dialog.findViewById(R.id.et_content);

        input.setText("   ");
        dialog.findViewById(R.id.tv_send).performClick();
        assertEquals("输入内容不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(sent.isEmpty());

        input.setText("  老师好 ");
        dialog.findViewById(R.id.tv_send).performClick();
        assertEquals("[老师好]", sent.toString());

        dialog.findViewById(R.id.rl_root).performClick();
        assertFalse(dialog.isShowing());
        // The dismiss callback is checked only after the main looper has run its queued work.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[老师好, closed]", sent.toString());
    }
}
