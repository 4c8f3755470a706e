/*
 * Drives each picture, file, scan and download command end to end under Robolectric. The test
 * plays the outside program by answering whatever DataActivity started for result, then reads the
 * converted answer from the results list. setUp installs a fresh ActionCommon by reflection before
 * every test, grants the permissions and reports external storage as mounted. Tests whose results
 * arrive after further looper work poll through idleUntil until a result or a state appears. The
 * last three tests build no activity: they register a command and call ActionCommon.setData
 * directly to check how each return type converts a result.
 */
package com.pribetia.picsdk.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.pribetia.picsdk.R;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.pribetia.picsdk.view.activity.DataActivity;
import com.pribetia.stub.StubServer;
import com.yalantis.ucrop.UCropActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Each command as life's pages call it: PicCommand starts DataActivity, the other program (camera,
 * gallery, file manager) answers through Robolectric, and the converted result reaches the callback.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PicCommandTest {

    /**
     * The callback appends every answer to this list, so the indexes follow the order of delivery.
     * A copy-on-write list tolerates adds from other threads while the test thread polls it.
     */
    private final List<Object> results = new CopyOnWriteArrayList<>();
    private final PicDataCallback callback = results::add;
    private Application app;
    private Activity caller;

    @Before
    public void setUp() throws Exception {
        // the app starts with a fresh dispatcher: its commands are bound to the first caller
        Class.forName("com.pribetia.picsdk.main.ActionCommon$ActionCommonHolder")
                .getField("actionCommon").set(null, new ActionCommon());
        app = RuntimeEnvironment.getApplication();
        // Camera and storage are granted up front; refusedCameraPermissionStartsNothing denies the
        // camera again to reach the refusal branch.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.INTERNET);
        // Storage is reported as mounted for any code that checks it before writing files.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A plain Activity acts as the calling page, and openDataActivity reads the intents it
        // started.
        caller = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Only the download tests start the server; stopping it here keeps it from answering
        // requests in a later test.
        if (StubServer.current() != null) {
            StubServer.current().stop();
        }
    }

    @Test
    public void takePhotoCropsCompressesAndReturnsThePath() throws Exception {
        PicCommand.getInstance().handleAction(PicCommand.TAKE_PIC_ACTION, PicCommand.PATH_TYPE, caller, callback);
        DataActivity data = openDataActivity();

        // DataActivity asks the camera for a photo at an output Uri. The test writes a 2000 by
        // 1500 noisy JPEG to that Uri itself, as the camera would.
        ShadowActivity.IntentForResult camera = shadowOf(data).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
            noise(2000, 1500).compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // The camera result carries no data intent because the picture is already stored at the
        // output Uri.
        shadowOf(data).receiveResult(camera.intent, Activity.RESULT_OK, null);
        runCrop(data);

        // The result arrives only after further looper work, so awaitResult polls for it and then
        // requires exactly one delivery.
        awaitResult();
        String path = (String) results.get(0);
        BitmapFactory.Options bounds = bounds(new File(path));
        assertEquals(1000, bounds.outWidth);   // over 200 KB and 1600 px: halved by the compression
        assertEquals(750, bounds.outHeight);
        // DataActivity finishes itself once it has delivered the result.
        assertTrue(data.isFinishing());
    }

    @Test
    public void pickingSeveralPicturesReturnsTheFiles() throws Exception {
        File a = picture("a.jpg", 40, 30);
        File b = picture("b.jpg", 30, 40);
        // A count of 2 makes the picker allow multiple selection, which the picker intent is
        // checked for below.
        PicCommand.getInstance().choosePic(caller, 2, PicCommand.FILE_TYPE, callback);
        DataActivity data = openDataActivity();

        ShadowActivity.IntentForResult picker = shadowOf(data).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        assertTrue(picker.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        Intent picked = new Intent();
        // A multiple selection comes back through ClipData instead of setData; the empty string is
        // only the clip's label.
        ClipData clip = ClipData.newRawUri("", Uri.fromFile(a));
        clip.addItem(new ClipData.Item(Uri.fromFile(b)));
        picked.setClipData(clip);
        shadowOf(data).receiveResult(picker.intent, Activity.RESULT_OK, picked);

        awaitResult();
        assertEquals(Arrays.asList(a, b), results.get(0));   // under 200 KB: kept as they are
        assertTrue(data.isFinishing());
    }

    @Test
    public void pickingOnePictureCropsItAndReturnsBase64() throws Exception {
        File a = picture("one.jpg", 64, 48);
        // A single choice with BASE_64 goes through cropping; the decoded image still measures 64
        // by 48.
        PicCommand.getInstance().handleAction(PicCommand.CHOOSE_PIC_ACTION, PicCommand.BASE_64, caller, callback);
        DataActivity data = openDataActivity();
        pick(data, a);
        runCrop(data);

        awaitResult();
        byte[] jpeg = Base64.decode((String) results.get(0), Base64.DEFAULT);
        Bitmap cropped = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(64, cropped.getWidth());
        assertEquals(48, cropped.getHeight());
    }

    @Test
    public void editPhotoPicksOneAndReturnsTheCroppedBytes() throws Exception {
        File a = picture("edit.jpg", 50, 70);
        PicCommand.getInstance().handleAction(PicCommand.EDIT_PIC_ACTION, PicCommand.BYTEARRAY_TYPE, caller, callback);
        DataActivity data = openDataActivity();
        // peek leaves the intent in the queue, so pick can still take it afterwards.
        ShadowActivity.IntentForResult picker = shadowOf(data).peekNextStartedActivityForResult();
        // getBooleanExtra returns the default of true when the extra is absent, so this assertion
        // needs the extra to be set explicitly to false.
        assertFalse(picker.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, true));
        pick(data, a);
        runCrop(data);

        awaitResult();
        byte[] jpeg = (byte[]) results.get(0);
        // A height of 70 from the 50 by 70 source shows that cropping kept the portrait size.
        assertEquals(70, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getHeight());
    }

    @Test
    public void scanningReadsTheQrCodeFromThePickedImage() throws Exception {
        // Encodes the text as a 240 pixel QR matrix and paints set modules black and the rest
        // white. It is saved as a lossless PNG so the scan screen can decode it from the file.
        BitMatrix matrix = new QRCodeWriter().encode("https://portal.example/sign?course=42", BarcodeFormat.QR_CODE, 240, 240);
        Bitmap qr = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 240; x++) {
                qr.setPixel(x, y, matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
            }
        }
        File image = new File(app.getCacheDir(), "qr.png");
        try (OutputStream out = new FileOutputStream(image)) {
            qr.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Scanning takes no return type, so null is passed.
        PicCommand.getInstance().handleAction(PicCommand.SWEEP_CODE_ACTION, null, caller, callback);
        DataActivity data = openDataActivity();

        ShadowActivity.IntentForResult scan = shadowOf(data).getNextStartedActivityForResult();
        // The scan screen's class is read from the started intent and built for real, so its own
        // gallery pick and decoding run inside the test.
        Activity capture = Robolectric.buildActivity(
                Class.forName(scan.intent.getComponent().getClassName()).asSubclass(Activity.class), scan.intent).setup().get();
        pick(capture, image);
        // That screen's result code and intent are relayed to DataActivity, as the system would
        // relay them when it finishes.
        shadowOf(data).receiveResult(scan.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());

        // Comparing the whole list also proves that exactly one callback arrived.
        assertEquals(Arrays.asList("https://portal.example/sign?course=42"), results);
    }

    @Test
    public void refusedCameraPermissionStartsNothing() {
        // Only the camera is denied while the storage grants remain, so the scan command must stop
        // at the camera check.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        PicCommand.getInstance().handleAction(PicCommand.SWEEP_CODE_ACTION, null, caller, callback);

        assertEquals("请打开相机权限", ShadowToast.getTextOfLatestToast());
        // Nothing was started from the caller, so DataActivity never opened.
        assertNull(shadowOf(caller).getNextStartedActivity());
        assertTrue(results.isEmpty());
    }

    @Test
    public void choosingAFileReturnsItsBytes() throws Exception {
        File doc = new File(app.getCacheDir(), "plan.txt");
        Files.write(doc.toPath(), "学习计划".getBytes(StandardCharsets.UTF_8));
        // The cast makes the extension array travel as one argument value.
        PicCommand.getInstance().handleAction(PicCommand.CHOOSE_FILE_ACTION, (Object) new String[]{"txt"}, caller, callback);
        DataActivity data = openDataActivity();

        ShadowActivity.IntentForResult manager = shadowOf(data).getNextStartedActivityForResult();
        // Although the txt extension was given, the intent asks for every MIME type.
        assertEquals("*/*", manager.intent.getType());
        shadowOf(data).receiveResult(manager.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(doc)));

        // The bytes are checked without polling because they are delivered by the time
        // receiveResult returns.
        assertArrayEquals("学习计划".getBytes(StandardCharsets.UTF_8), (byte[]) results.get(0));
        assertTrue(data.isFinishing());
    }

    @Test
    public void choosingAVideoReturnsTheFile() throws Exception {
        File video = new File(app.getCacheDir(), "lesson.mp4");
        // The file only has to exist; the assertions compare the File and never read its content.
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        PicCommand.getInstance().handleAction(PicCommand.CHOOSE_VIDEO_ACTION, PicCommand.FILE_TYPE, caller, callback);
        DataActivity data = openDataActivity();
        assertEquals("video/*", shadowOf(data).peekNextStartedActivityForResult().intent.getType());
        pick(data, video);

        assertEquals(Arrays.asList(video), results);
        assertTrue(data.isFinishing());
    }

    @Test
    public void downloadShowsProgressAndReturnsTheSavedPath() throws Exception {
        // Starts the local server that answers the download URL; tearDown stops it.
        StubServer.start();
        Map<String, String> args = new HashMap<>();
        args.put("fileUrl", "https://files.example/files/course-notice.txt");
        args.put("fileName", "notice.txt");
        PicCommand.getInstance().handleAction(PicCommand.DOWNLOAD_FILE_ACTION, (Object) args, caller, callback);
        DataActivity data = openDataActivity();
        // The progress dialog is captured as soon as DataActivity opens, before the download
        // completes.
        Dialog dialog = ShadowDialog.getLatestDialog();

        awaitResult();
        File saved = new File((String) results.get(0));
        assertEquals("notice.txt", saved.getName());
        assertTrue(new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8).startsWith("终身学习课程通知"));
        // The dialog closes and DataActivity finishes on later looper turns, so the test polls for
        // both.
        idleUntil(() -> !dialog.isShowing() && data.isFinishing());
        assertFalse(dialog.isShowing());
        assertTrue(data.isFinishing());
        assertEquals("0.00M / 0.00M", ((TextView) dialog.findViewById(R.id.tv_download_length)).getText().toString());
    }

    @Test
    public void downloadOfAMissingFileClosesTheDialogAndSendsNothing() throws Exception {
        StubServer server = StubServer.start();
        Map<String, String> args = new HashMap<>();
        args.put("fileUrl", "https://files.example/files/missing.pdf");
        args.put("fileName", "missing.pdf");
        PicCommand.getInstance().handleAction(PicCommand.DOWNLOAD_FILE_ACTION, (Object) args, caller, callback);
        DataActivity data = openDataActivity();
        Dialog dialog = ShadowDialog.getLatestDialog();

        // First waits until the server has received the request for the missing file, then waits
        // for the dialog to close.
        idleUntil(() -> server.last("/files/missing.pdf") != null);
        idleUntil(() -> !dialog.isShowing() && data.isFinishing());
        assertTrue(results.isEmpty());
        assertFalse(dialog.isShowing());
        assertTrue(data.isFinishing());
        // The toast includes the HTTP status of the server's 404 answer.
        assertEquals("下载失败！HTTP 404 ", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void listResultsAreConvertedByTheRequestedType() throws Exception {
        File a = picture("l1.jpg", 10, 10);
        // gone.jpg is never written, which gives one readable file and one unreadable file.
        File gone = new File(app.getCacheDir(), "gone.jpg");
        List<File> files = Arrays.asList(a, gone);
        byte[] bytesOfA = Files.readAllBytes(a.toPath());

        // choosePic registers the callback and the return type. The DataActivity it starts is
        // never built; setData alone delivers the list.
        PicCommand.getInstance().choosePic(caller, 2, PicCommand.PATH_TYPE, callback);
        ActionCommon.getInstance().setData(PicCommand.CHOOSE_PIC_ACTION, files);
        // PATH_TYPE maps each file to its absolute path whether or not the file exists.
        assertEquals(Arrays.asList(a.getAbsolutePath(), gone.getAbsolutePath()), results.get(0));

        // Each call registers the callback again with a new type. Every setData adds one entry to
        // results, hence the indexes 1 and 2.
        PicCommand.getInstance().choosePic(caller, 2, PicCommand.BASE_64, callback);
        ActionCommon.getInstance().setData(PicCommand.CHOOSE_PIC_ACTION, files);
        List<?> base64 = (List<?>) results.get(1);
        assertArrayEquals(bytesOfA, Base64.decode((String) base64.get(0), Base64.DEFAULT));
        assertNull(base64.get(1));   // an unreadable file leaves a null entry

        PicCommand.getInstance().choosePic(caller, 2, PicCommand.BYTEARRAY_TYPE, callback);
        ActionCommon.getInstance().setData(PicCommand.CHOOSE_PIC_ACTION, files);
        List<?> bytes = (List<?>) results.get(2);
        assertEquals(1, bytes.size());   // an unreadable file is skipped
        assertArrayEquals(bytesOfA, (byte[]) bytes.get(0));
    }

    @Test
    public void singleResultsAreConvertedByTheRequestedType() throws Exception {
        File a = picture("s1.jpg", 10, 10);
        byte[] bytesOfA = Files.readAllBytes(a.toPath());

        PicCommand.getInstance().handleAction(PicCommand.TAKE_PIC_ACTION, PicCommand.FILE_TYPE, caller, callback);
        // A String path delivered for TAKE_PIC_ACTION with FILE_TYPE comes back as a File for that
        // path.
        ActionCommon.getInstance().setData(PicCommand.TAKE_PIC_ACTION, a.getAbsolutePath());
        assertEquals(a, results.get(0));

        PicCommand.getInstance().handleAction(PicCommand.TAKE_PIC_ACTION, 99, caller, callback);
        ActionCommon.getInstance().setData(PicCommand.TAKE_PIC_ACTION, a.getAbsolutePath());
        assertArrayEquals(bytesOfA, (byte[]) results.get(1));   // an unknown type gives bytes

        PicCommand.getInstance().handleAction(PicCommand.TAKE_PIC_ACTION, PicCommand.BYTEARRAY_TYPE, caller, callback);
        // setData accepts a File here where the earlier calls passed a String path.
        ActionCommon.getInstance().setData(PicCommand.TAKE_PIC_ACTION, new File(app.getCacheDir(), "none.jpg"));
        ActionCommon.getInstance().setData(PicCommand.TAKE_PIC_ACTION, null);
        assertEquals(3, results.size());   // a missing file answers null; a null result is dropped
        assertNull(results.get(2));
    }

    @Test
    public void aFileChoiceAfterAPhotoAsFileStillGivesBytes() throws Exception {
        File doc = new File(app.getCacheDir(), "notes.txt");
        Files.write(doc.toPath(), new byte[]{1, 2, 3});
        PicCommand.getInstance().handleAction(PicCommand.TAKE_PIC_ACTION, PicCommand.FILE_TYPE, caller, callback);
        PicCommand.getInstance().handleAction(PicCommand.CHOOSE_FILE_ACTION, (Object) new String[]{"doc"}, caller, callback);
        ActionCommon.getInstance().setData(PicCommand.CHOOSE_FILE_ACTION, doc);

        assertArrayEquals(new byte[]{1, 2, 3}, (byte[]) results.get(0));
    }

    // --- the other programs and the app's own screens, as Robolectric runs them ---

    private DataActivity openDataActivity() {
        // Builds DataActivity from the exact intent the caller started, so it receives the
        // command's extras unchanged.
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(DataActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(DataActivity.class, intent).setup().get();
    }

    /** The system picker answers with one item. */
    private static void pick(Activity from, File file) {
        // Checks that the started picker is GET_CONTENT, then answers OK with the file's Uri as
        // the data.
        ShadowActivity.IntentForResult picker = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        shadowOf(from).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** Runs the crop screen DataActivity started and hands its result back. */
    private static void runCrop(Activity from) {
        ShadowActivity.IntentForResult crop = shadowOf(from).getNextStartedActivityForResult();
        // Building uCrop's screen from the crop intent runs it. The screen must already be
        // finishing after setup so that its result code and intent are ready to relay.
        UCropActivity screen = Robolectric.buildActivity(UCropActivity.class, crop.intent).setup().get();
        assertTrue(screen.isFinishing());
        shadowOf(from).receiveResult(crop.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /**
     * Waits for the first result, then requires exactly one, which catches a duplicate delivery.
     */
    private void awaitResult() throws InterruptedException {
        idleUntil(() -> !results.isEmpty());
        assertEquals(1, results.size());
    }

    /**
     * Runs the queued main-looper tasks and sleeps 20 ms between checks. It gives up after 10
     * seconds without failing, so the caller's following assertions report a timeout.
     */
    private static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private File picture(String name, int w, int h) throws Exception {
        File file = new File(app.getCacheDir(), name);
        try (OutputStream out = new FileOutputStream(file)) {
            noise(w, h).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /**
     * Seeds Random from the size, for example 40 by 30 gives 40*31+30 = 1270, so the same size
     * always yields the same pixels. Random colours compress poorly as JPEG, which is what keeps
     * the 2000 by 1500 camera image above the size limit.
     */
    private static Bitmap noise(int w, int h) {
        int[] pixels = new int[w * h];
        Random random = new Random(w * 31L + h);
        for (int i = 0; i < pixels.length; i++) {
            // OR-ing in 0xFF000000 makes every pixel opaque over a random 24-bit colour.
            pixels[i] = 0xFF000000 | random.nextInt(0x1000000);
        }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }

    private static BitmapFactory.Options bounds(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes only outWidth and outHeight, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        return options;
    }
}
