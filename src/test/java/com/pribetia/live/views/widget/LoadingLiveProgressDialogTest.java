/*
 * Checks LoadingLiveProgressDialog inside a bare AppCompatActivity. One test drives progress, a
 * failure through failReTry and a retry whose listener receives the progress reached. The other
 * builds a logo URL with CdnUtils against a StubServer and waits until the dialog's logo ImageView
 * has a drawable.
 */
package com.pribetia.live.views.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.pribetia.live.R;
import com.pribetia.live.util.cdn.CdnUtils;
import com.pribetia.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The entry's loading dialog: progress, a failed step's reason, and retry from that step. */
@RunWith(RobolectricTestRunner.class)
public class LoadingLiveProgressDialogTest {

    @Test
    public void failedStepShowsItsReasonAndRetryReportsTheStepsProgress() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Collects each value the retry listener receives; it must end as exactly [50].
        List<Integer> retried = new ArrayList<>();
        // As the entry shows it: message, max 100, progress 0, then each step moves it on.
        LoadingLiveProgressDialog dialog = new LoadingLiveProgressDialog(activity, "", 0);
        dialog.setMessage("正在加载中，请稍后…");
        dialog.setMax(100);
        dialog.setProgress(0);
        dialog.setOnBtbClickListener(retried::add);
        dialog.show();
        // Progress moves 20 then 50; the last value, 50, is what retry reports.
        dialog.setProgress(20);
        dialog.setProgress(50);
        // Runs pending main-looper work before the message text is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("正在加载中，请稍后…", ((TextView) dialog.findViewById(R.id.progress_message)).getText().toString());

        // failReTry hides the progress panel ll_contain, shows ll_fail_result and puts the reason
        // text into tv_fail_reason.
        dialog.failReTry("签名校验失败(700100001)");
        assertEquals(View.GONE, dialog.findViewById(R.id.ll_contain).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.ll_fail_result).getVisibility());
        assertEquals("签名校验失败(700100001)", ((TextView) dialog.findViewById(R.id.tv_fail_reason)).getText().toString());

        // The retry click calls the listener once with 50 and swaps the two panels back.
        dialog.findViewById(R.id.btn_retry).performClick();
        assertEquals(Collections.singletonList(50), retried);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.ll_contain).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.ll_fail_result).getVisibility());
    }

    @Test
    public void allowedLogoComesFromTheServer() throws Exception {
        // A server per test, stopped in the finally even if an assertion fails.
        StubServer server = StubServer.start();
        try {
            AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
            // The URL as the entry builds it from the settings' logoURL, with no accelerated domain.
            String logo = CdnUtils.getAuthorizedCdnUrl(server.base(), "", "/assetsView/logo/live_logo.png");
            LoadingLiveProgressDialog dialog = new LoadingLiveProgressDialog(activity, logo, 1);
            dialog.show();
            ImageView view = dialog.findViewById(R.id.iv_logo);
            // Polls for up to 10 s, idling the main looper and sleeping 20 ms each round, until
            // the image load sets a drawable.
            long deadline = System.currentTimeMillis() + 10000;
            while (view.getDrawable() == null && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertNotNull(view.getDrawable());
            // Shows the drawable came from a request to the server, not from a local resource.
            assertNotNull(server.last("/assetsView/logo/live_logo.png"));
        } finally {
            server.stop();
        }
    }
}
