/*
 * Tests the push tile's CameraView against Robolectric's shadow cameras. Cameras are registered by
 * id and facing, and tearDown clears them. An ExtVideoCapture wrapped around the view receives
 * each preview frame. The view's private camera is read by reflection so its shadow can be fed a
 * frame or checked for release. The tests cover the frame path and conversion, switching camera,
 * tying the camera to the surface, and opening with no camera.
 */
package com.pribetia.live.opengl.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.hardware.Camera;

import com.libyuv.util.YuvUtil;
import com.pribetia.live.util.qn.core.ExtVideoCapture;
import com.qiniu.pili.droid.streaming.av.common.PLFourCC;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The push tile's camera: it opens the host's camera and hands its frames to the push's video capture. */
@RunWith(RobolectricTestRunner.class)
public class CameraViewTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        ShadowCamera.clearCameraInfo();
    }

    @Test
    public void cameraFramesReachThePushCaptureAsRgbaOfTheAskedSizeAndConvertBackToI420() throws Exception {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
        CameraView view = new CameraView(app);
        List<Object[]> frames = new ArrayList<>();
        // Width, height, rotation and format are kept, and the mirror flag and timestamp are
        // ignored.
        new ExtVideoCapture(view).setOnPreviewFrameCallback((data, width, height, rotation, mirror, format, ts) ->
                frames.add(new Object[]{data, width, height, rotation, format}));
        List<Boolean> opened = new ArrayList<>();
        view.setOpenCallback(opened::add);

        // With a back camera at id 0 and a front camera at id 1, openCamera(false) is expected to
        // open id 1.
        view.openCamera(false);
        assertEquals(List.of(true), opened);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        Camera camera = camera(view);
        Camera.Size size = camera.getParameters().getPreviewSize();
        // a solid frame: Y 81, U 90, V 240 (red)
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(nv21, 0, size.width * size.height, (byte) 81);
        for (int i = size.width * size.height; i < nv21.length; i += 2) {
            nv21[i] = (byte) 240;
            nv21[i + 1] = (byte) 90;
        }
        shadowOf(camera).invokePreviewCallback(nv21);

        assertEquals(1, frames.size());
        byte[] rgba = (byte[]) frames.get(0)[0];
        assertEquals(330, frames.get(0)[1]);
        assertEquals(220, frames.get(0)[2]);
        // The capture is expected to report 330 x 220 at rotation 180, whatever preview size the
        // shadow camera gave.
        assertEquals(180, frames.get(0)[3]);
        assertEquals(PLFourCC.FOURCC_I420, frames.get(0)[4]);
        assertEquals(330 * 220 * 4, rgba.length);
        // The first pixel's R, G and B must come out as red within a small margin.
        assertTrue((rgba[0] & 0xff) > 240 && (rgba[1] & 0xff) < 10 && (rgba[2] & 0xff) < 10);

        // I420 holds a 330 x 220 Y plane (72600 bytes), then a 165 x 110 U plane (18150 bytes),
        // then V. The first U is at 72600 and the first V at 72600 + 18150.
        byte[] i420 = new byte[330 * 220 * 3 / 2];
        YuvUtil.rgbaToI420(16781376, rgba, i420, 330, 220);
        // The round trip must return the frame's Y, U and V values within 2.
        assertEquals(81, i420[0] & 0xff, 2);
        assertEquals(90, i420[330 * 220] & 0xff, 2);
        assertEquals(240, i420[330 * 220 + 165 * 110] & 0xff, 2);

        // Switching releases the open camera and opens the other one, id 0.
        view.switchCamera();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(camera).isReleased());
        assertTrue(view.isCameraOpen());
    }

    @Test
    public void theCameraIsReleasedWithItsSurfaceAndOpenedAgainWithTheNextOne() throws Exception {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_FRONT);
        CameraView view = new CameraView(app);
        view.openCamera(false);
        Camera camera = camera(view);

        // Losing the surface releases the camera, and a new surface opens it again without another
        // openCamera call.
        view.surfaceDestroyed(view.getHolder());
        assertTrue(shadowOf(camera).isReleased());
        assertFalse(view.isCameraOpen());

        view.surfaceCreated(view.getHolder());
        assertTrue(view.isCameraOpen());
    }

    /**
     * With no camera registered, the open callback gets false once.
     */
    @Test
    public void noCameraReportsTheOpenFailed() {
        CameraView view = new CameraView(app);
        List<Boolean> opened = new ArrayList<>();
        view.setOpenCallback(opened::add);
        view.openCamera(true);
        assertEquals(List.of(false), opened);
        assertFalse(view.isCameraOpen());
    }

    private static void addCamera(int id, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        ShadowCamera.addCameraInfo(id, info);
    }

    private static Camera camera(CameraView view) throws Exception {
        // mCamera has no getter, so it is read by reflection to reach the Camera's shadow.
        Field field = CameraView.class.getDeclaredField("mCamera");
        field.setAccessible(true);
        return (Camera) field.get(view);
    }
}
