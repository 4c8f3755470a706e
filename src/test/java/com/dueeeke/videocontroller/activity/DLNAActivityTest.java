/*
 * Casts through DLNAActivity against StubRenderer TVs under Robolectric. setUp starts one TV and
 * points the control point's search at it through a system property, and waitFor holds each test
 * until the TV or the page reaches a state. One test picks the TV from the device list, one
 * switches between two TVs and leaves the page, and one checks that a destroyed device list stops
 * growing.
 */
package com.dueeeke.videocontroller.activity;

import static com.pribetia.dlna.DlnaCastTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.allenex.dlna.DLNALibrary;
import com.allenex.dlna.R;
import com.allenex.dlna.bean.SelectDeviceEvent;
import com.allenex.dlna.moduls.searchdevice.entity.DeviceDisplay;
import com.pribetia.stub.StubRenderer;

import org.cybergarage.upnp.Action;
import org.cybergarage.upnp.ControlPoint;
import org.cybergarage.upnp.device.DeviceChangeListener;
import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.model.types.UDAServiceType;
import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** The Cling flavour: pick the stand-in TV in SelectDeviceFragment and cast a URL to it. */
@RunWith(RobolectricTestRunner.class)
public class DLNAActivityTest {
    private static final String URL = "http://media.example/course/2.mp4";
    private StubRenderer tv;

    @Before
    public void setUp() throws Exception {
        tv = StubRenderer.start("卧室电视", 300);
        // Searches made while this is set are aimed at this TV's host.
        System.setProperty(ControlPoint.SEARCH_HOST, tv.searchHost());
        // No device is chosen, so the page opens on its device list rather than casting at once.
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
        // The list fills only after the search answers, so the test waits until the adapter holds
        // exactly this one TV.
        waitFor("the TV in the list", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals("卧室电视", list.getAdapter().getItem(0).toString());

        shadowOf(list).performItemClick(0);
        waitFor("the TV playing the URL", () -> "PLAYING".equals(tv.state()) && URL.equals(tv.uri()));
        assertEquals(View.GONE, page.findViewById(R.id.fl_find_device).getVisibility());
        // currVolume is set from the TV's volume event, which arrives after the cast starts.
        waitFor("the TV's volume event", () -> page.currVolume == 20);

        page.findViewById(R.id.iv_close_dlna).performClick();
        assertTrue(page.isFinishing());
        waitFor("the TV to stop", () -> "STOPPED".equals(tv.state()));
    }

    /** The renderer as a search finds it, by a control point of the test's own. */
    private static Device found(StubRenderer renderer) {
        // Left set to this renderer's host afterwards; tearDown clears it.
        System.setProperty(ControlPoint.SEARCH_HOST, renderer.searchHost());
        List<Device> found = new ArrayList<>();
        ControlPoint finder = new ControlPoint();
        finder.addDeviceChangeListener(new DeviceChangeListener() {
            public void deviceAdded(org.cybergarage.upnp.Device dev) {
                found.add(new Device(dev));
            }

            public void deviceRemoved(org.cybergarage.upnp.Device dev) {
            }
        });
        finder.search();
        // get(0) needs search() to have reported the renderer by the time it returns; with nothing
        // found it throws.
        return found.get(0);
    }

    private static void setVolume(Device device, int volume) {
        // Calls SetVolume on the TV's RenderingControl:1 service directly, bypassing the page.
        Action action = device.findService(new UDAServiceType("RenderingControl", 1)).getCyberLinkService().getAction("SetVolume");
        action.setArgumentValue("DesiredVolume", volume);
        assertTrue(action.postControlAction());
    }

    @Test
    public void noTvEventReachesThePageAfterSwitchingAwayOrLeaving() throws Exception {
        StubRenderer tv2 = StubRenderer.start("客厅电视", 300);
        Device first = found(tv);
        Device second = found(tv2);
        // With a device already chosen, the page casts to the first TV at once, without the list.
        DLNALibrary.getInstance().setDeviceDisplay(new DeviceDisplay(first));
        ActivityController<DLNAActivity> controller = Robolectric.buildActivity(DLNAActivity.class, new Intent().putExtra("mediaUrl", URL)).setup();
        DLNAActivity page = controller.get();
        waitFor("the TV's volume event", () -> page.currVolume == 20);
        // Picking the second TV in the device list.
        DLNALibrary.getInstance().setDeviceDisplay(new DeviceDisplay(second));
        // The page reacts to this event by casting to the device now held by DLNALibrary.
        EventBus.getDefault().post(new SelectDeviceEvent());
        waitFor("the second TV playing", () -> "PLAYING".equals(tv2.state()));
        setVolume(first, 30);
        waitFor("the first TV at 30", () -> tv.volume() == 30);
        // The first TV changed, yet currVolume stays 20, so the page stopped hearing the TV it
        // left.
        assertEquals(20, page.currVolume);

        controller.pause().stop().destroy();
        setVolume(second, 40);
        waitFor("the second TV at 40", () -> tv2.volume() == 40);
        // Even the current TV's events no longer reach the page once it is destroyed.
        assertEquals(20, page.currVolume);
        // tv2 is stopped here, as tearDown stops only tv.
        tv2.stop();
    }

    /** The TV found here stays in the app's registry; JUnit's order runs this after the one-TV case. */
    @Test
    public void aLeftDeviceListHearsNoLaterTv() throws Exception {
        System.clearProperty(ControlPoint.SEARCH_HOST);
        Intent intent = new Intent().putExtra("mediaUrl", URL);
        ActivityController<DLNAActivity> left = Robolectric.buildActivity(DLNAActivity.class, intent).setup();
        ListView old = left.get().findViewById(R.id.dlna_select_device_list_lv);
        shadowOf(Looper.getMainLooper()).idle();
        // However many devices the registry already holds, this count is the baseline for both
        // lists.
        int known = old.getAdapter().getCount();
        left.pause().stop().destroy();

        System.setProperty(ControlPoint.SEARCH_HOST, tv.searchHost());
        ListView list = Robolectric.buildActivity(DLNAActivity.class, intent).setup().get().findViewById(R.id.dlna_select_device_list_lv);
        // The new page's search adds this class's TV, one more than the baseline.
        waitFor("the TV in the new list", () -> list.getAdapter().getCount() == known + 1);
        assertEquals(known, old.getAdapter().getCount());
    }
}
