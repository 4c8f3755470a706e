package com.dueeeke.videocontroller.activity;

import static com.pribetia.dlna.DlnaCastTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.allenex.dlna.DLNALibrary;
import com.allenex.dlna.R;
import com.pribetia.stub.StubRenderer;

import org.cybergarage.upnp.ControlPoint;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The Cling flavour: pick the stand-in TV in SelectDeviceFragment and cast a URL to it. */
@RunWith(RobolectricTestRunner.class)
public class DLNAActivityTest {
    private static final String URL = "http://media.example/course/2.mp4";
    private StubRenderer tv;

    @Before
    public void setUp() throws Exception {
        tv = StubRenderer.start("卧室电视", 300);
        System.setProperty(ControlPoint.SEARCH_HOST, tv.searchHost());
        DLNALibrary.getInstance().setDeviceDisplay(null);
    }

    @After
    public void tearDown() {
        System.clearProperty(ControlPoint.SEARCH_HOST);
        tv.stop();
    }

    @Test
    public void picksTheTvFromTheListCastsAndStops() throws Exception {
        Intent intent = new Intent().putExtra("mediaUrl", URL);
        DLNAActivity page = Robolectric.buildActivity(DLNAActivity.class, intent).setup().get();
        ListView list = page.findViewById(R.id.dlna_select_device_list_lv);
        waitFor("the TV in the list", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals("卧室电视", list.getAdapter().getItem(0).toString());

        shadowOf(list).performItemClick(0);
        waitFor("the TV playing the URL", () -> "PLAYING".equals(tv.state()) && URL.equals(tv.uri()));
        assertEquals(View.GONE, page.findViewById(R.id.fl_find_device).getVisibility());
        waitFor("the TV's volume event", () -> page.currVolume == 20);

        page.findViewById(R.id.iv_close_dlna).performClick();
        assertTrue(page.isFinishing());
        waitFor("the TV to stop", () -> "STOPPED".equals(tv.state()));
    }
}
