/*
 * Two Robolectric tests of emoji in chat text. The first wires EmotionPanelFragment and the
 * ItemClickManagerUtils singleton to one EditText, clicks a grid cell, and checks the inserted
 * name, cursor and image span; it then detaches the manager and checks that a second click types
 * nothing. The second passes a received string through SpanStringUtils.getEmotionContent and
 * checks which ranges become CustomerImageSpan and how large the drawable is.
 */
package com.pribetia.live.views.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import android.text.Editable;
import android.text.Spanned;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.pribetia.live.R;
import com.pribetia.live.util.CustomerImageSpan;
import com.pribetia.live.util.EmotionUtils;
import com.pribetia.live.util.ItemClickManagerUtils;
import com.pribetia.live.util.SpanStringUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Emoji in chat text: the panel types an emoji's name at the cursor of the chat edit box, shown
 * as its image, and a received text shows the names it knows as images while the text stays the
 * names.
 */
@RunWith(RobolectricTestRunner.class)
public class EmotionPanelFragmentTest {

    /**
     * JUnit builds a new instance for each test, so each test gets a freshly set-up activity to
     * use as context and fragment host.
     */
    private final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

    @Test
    public void aPickedEmojiIsTypedAtTheCursorAsItsImage() {
        EditText editText = new EditText(activity);
        editText.setText("好的谢谢");
        // The cursor sits at index 2, between the two two-character words, so the insertion point
        // is known exactly.
        editText.setSelection(2);
        // as the chat input wires the panel
        EmotionPanelFragment panel = EmotionPanelFragment.newInstance();
        panel.attachToEditText(editText);
        // Clicks reach the text through this singleton's attached EditText, and the detach at the
        // end of this test shows a click types nothing without it.
        ItemClickManagerUtils.getInstance().attachToEditText(editText);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, panel).commitNow();
        // Idling the main looper lets the pager and its grid create their views and adapters
        // before they are looked up.
        shadowOf(Looper.getMainLooper()).idle();

        ViewPager pager = panel.getView().findViewById(R.id.vp_complate_emotion_layout);
        assertEquals(1, pager.getAdapter().getCount());
        GridView grid = (GridView) pager.getChildAt(0);
        List<String> names = new ArrayList<>(EmotionUtils.getEmotionMap().keySet());
        // Each emoji is one cell of a single grid, so its cell count equals the map's size.
        assertEquals(names.size(), grid.getAdapter().getCount());
        // The index in the map's key order is used as the grid position, which assumes the adapter
        // lists names in that order.
        int like = names.indexOf("[点赞]");
        grid.performItemClick(null, like, like);

        Editable text = editText.getText();
        assertEquals("好的[点赞]谢谢", text.toString());
        // The four-character name goes in at 2, so the text grows to 8 characters and the cursor
        // moves to 2 + 4 = 6.
        assertEquals(6, editText.getSelectionStart());
        CustomerImageSpan[] spans = text.getSpans(0, text.length(), CustomerImageSpan.class);
        assertEquals(1, spans.length);
        assertEquals(2, text.getSpanStart(spans[0]));
        assertEquals(6, text.getSpanEnd(spans[0]));

        ItemClickManagerUtils.getInstance().unAttachToEditText();
        grid.performItemClick(null, like, like);
        // With the manager detached the click must leave the text unchanged.
        assertEquals("好的[点赞]谢谢", editText.getText().toString());
    }

    @Test
    public void knownNamesInAReceivedTextBecomeImagesAndTheTextStays() {
        TextView textView = new TextView(activity);
        // getTextSize later returns this size in pixels, scaled by the screen density.
        textView.setTextSize(20);
        String received = "[微笑]上课[未知]了[爱心]";
        Spanned shown = SpanStringUtils.getEmotionContent(activity, textView, received);

        assertEquals(received, shown.toString());
        CustomerImageSpan[] spans = shown.getSpans(0, shown.length(), CustomerImageSpan.class);
        // Only two spans: the middle bracketed name is expected to be missing from the emoji map,
        // so it stays plain text.
        assertEquals(2, spans.length);
        assertEquals(0, shown.getSpanStart(spans[0]));
        assertEquals(4, shown.getSpanEnd(spans[0]));
        assertEquals(received.indexOf("[爱心]"), shown.getSpanStart(spans[1]));
        // The cast applies only to getTextSize and the integer division truncates; a 20 px size
        // gives 20 * 13 / 10 = 26.
        int size = (int) textView.getTextSize() * 13 / 10;
        assertEquals(size, spans[0].getDrawable().getBounds().width());
    }
}
