/*
 * Tests EmotionKeyboard's touch and back handling, using a bare activity that holds an edit box,
 * an emoji button and a panel. The button's click listener only counts clicks, so the test can see
 * when a tap on the edit box is passed on to the button. The panel is made visible by hand to
 * stand in for the open emoji state.
 */
package com.pribetia.live.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The chat input's keyboard/emoji switch: with the emoji panel open, a tap on the edit box goes
 * through the emoji button (which brings the keyboard back) and back closes the panel first.
 */
@RunWith(RobolectricTestRunner.class)
public class EmotionKeyboardTest {

    @Test
    public void withThePanelOpenATapOnTheEditBoxOrBackLeavesThePanel() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        EditText editText = new EditText(activity);
        FrameLayout panel = new FrameLayout(activity);
        ImageView checkEmotion = new ImageView(activity);
        root.addView(editText);
        root.addView(checkEmotion);
        root.addView(panel);
        activity.setContentView(root);
        AtomicInteger toggles = new AtomicInteger();
        // as the chat input's own handler: from the panel back to the keyboard
        checkEmotion.setOnClickListener(v -> toggles.incrementAndGet());
        EmotionKeyboard keyboard = EmotionKeyboard.with(activity).setEmotionView(panel)
                .bindToEditText(editText).bindToCheckEmotion(checkEmotion).build();

        // Showing the keyboard leaves the panel hidden. In that state a tap on the edit box does
        // not click the button, and back is not intercepted.
        keyboard.showSoftInput();
        assertEquals(View.GONE, panel.getVisibility());
        tap(editText);
        assertEquals(0, toggles.get());
        assertFalse(keyboard.interceptBackPress());

        panel.setVisibility(View.VISIBLE);
        tap(editText);
        // With the panel visible, one tap on the edit box clicks the button exactly once. Back
        // then returns true and hides the panel.
        assertEquals(1, toggles.get());
        assertTrue(keyboard.interceptBackPress());
        assertEquals(View.GONE, panel.getVisibility());
    }

    /**
     * A down and an up at the same moment and point (1, 1) make a tap.
     */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
    }
}
