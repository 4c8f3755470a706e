/*
 * Starts CommonWebActivity under Robolectric with a title and a page address, then imitates calls
 * from the page's script by posting named commands with JSON parameters on the fragment's web
 * view. The main looper is drained after each batch of posts so the queued work runs before
 * anything is asserted. The tests then read the bar's title text, its background colour and the
 * title's text colour.
 */
package com.pribetia.picsdk.view.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.TextView;

import com.pribetia.picsdk.R;
import com.pribetia.sdk.bztwebview.CommonWebFragment;
import com.pribetia.sdk.bztwebview.remotewebview.BaseWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommonWebActivityTest {

    @Test
    public void pageCommandsRetitleAndRecolourTheBar() {
        // The activity takes its bar title and page address from the title and url extras, and the
        // first assertion checks the title shows as given.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonWebActivity.class)
                .putExtra("title", "资料").putExtra("url", "http://portal.example/page.html");
        CommonWebActivity activity = Robolectric.buildActivity(CommonWebActivity.class, intent).setup().get();
        TextView title = activity.findViewById(R.id.tv_title);
        assertEquals("资料", title.getText().toString());

        // The CommonWebFragment in R.id.frame_layout owns the web view, and each post on it stands
        // for a call from the page made by command name with a JSON string of parameters.
        BaseWebView webView = ((CommonWebFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.frame_layout)).getBaseWebView();
        webView.post("bzt_webview_update_title", "{\"bzt_webview_update_title_params_title\":\"新标题\"}");
        webView.post("changeTopColorCommand", "{\"color\":\"#336699\"}");
        // The commands only run through work queued on the main looper, so without idling it the
        // title and colour would still be unchanged when asserted.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("新标题", title.getText().toString());
        assertEquals(Color.parseColor("#336699"),
                ((ColorDrawable) activity.findViewById(R.id.ll_actionbar).getBackground()).getColor());
        // Taking the page's bar colour is also expected to turn the title text white.
        assertEquals(Color.WHITE, title.getCurrentTextColor());
    }

    @Test
    public void aColourTheBarCannotReadLeavesItAsItWas() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonWebActivity.class)
                .putExtra("title", "资料").putExtra("url", "http://portal.example/page.html");
        CommonWebActivity activity = Robolectric.buildActivity(CommonWebActivity.class, intent).setup().get();
        TextView title = activity.findViewById(R.id.tv_title);
        // The text colour before any command, the baseline the last assertion compares with.
        int colour = title.getCurrentTextColor();

        BaseWebView webView = ((CommonWebFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.frame_layout)).getBaseWebView();
        // A CSS rgb(...) string, unlike the #336699 form in the other test, is expected to change
        // nothing, so the title keeps the colour read above.
        webView.post("changeTopColorCommand", "{\"color\":\"rgb(51,102,153)\"}");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(colour, title.getCurrentTextColor());
    }
}
