/*
 * Checks FileUploadApi's upload paths against a fresh StubServer and the files it keeps in
 * UploadArea. Each test builds an api, registers a callback that appends to the shared results
 * list, starts an upload and then calls await until a first result lands. On cloud success the
 * list holds the tag at index 0 and the ObjectIdFile at index 1. On failure, and on the one-shot
 * path, it holds a single string at index 0. The tests check chunk ranges and the session cookie,
 * that an already stored file is not sent again, that the depot's refusal message is passed
 * through, and the URL of a one-shot upload.
 */
package com.pribetia.commonx.datadepot;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;

import com.pribetia.stub.StubServer;
import com.pribetia.stub.UploadArea;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * The upload jobs against the stand-in depot: chunked cloud upload, de-duplication, a refused
 * upload, and the one-shot upload.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FileUploadApiTest {

    /**
     * Path every chunk request goes to; tests filter the server's recorded requests by it to read
     * and count the chunks.
     */
    private static final String CHUNKS = "/dataDepot/chunkedDiskUpload.shtml";

    /**
     * Callbacks may arrive on another thread while await polls from the test thread, so a
     * CopyOnWriteArrayList is used and each add is visible to the next isEmpty check.
     */
    private final List<Object> results = new CopyOnWriteArrayList<>();
    private Application app;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Each test gets its own server and tearDown stops it, so server.requests() only holds the
        // current test's requests.
        server = StubServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aFileLargerThanOneChunkGoesInRangesAndIsAssembled() throws Exception {
        File big = new File(app.getCacheDir(), "lecture.bin");
        // 12,000,000 seeded bytes need three chunks of the 5,000,000-byte size seen in the ranges
        // below: two full chunks and a last one of 2,000,000.
        byte[] bytes = new byte[12_000_000];
        new Random(7).nextBytes(bytes);
        Files.write(big.toPath(), bytes);

        FileUploadApi api = cloud("session-1");
        api.cloudUpload(3, big);
        await();

        List<String> ranges = new ArrayList<>();
        for (StubServer.Request request : server.requests()) {
            if (request.path.equals(CHUNKS)) {
                ranges.add(request.header("Content-Range"));
                assertEquals("_sessionid4pad_=session-1", request.header("Cookie"));
            }
        }
        // A Content-Range end is inclusive: the first chunk covers 0 to 4999999, which is
        // 5,000,000 bytes, and the number after the slash is the total length.
        assertEquals(List.of("bytes 0-4999999/12000000", "bytes 5000000-9999999/12000000",
                "bytes 10000000-11999999/12000000"), ranges);
        // Index 1, because the callback adds the tag first and the ObjectIdFile second.
        ObjectIdFile uploaded = (ObjectIdFile) results.get(1);
        assertEquals(3, results.get(0));
        // The depot joins the three ranges, so the stored bytes must equal the original array byte
        // for byte.
        assertArrayEquals(bytes, UploadArea.current().file(uploaded.getObjectId()).bytes);
        // and the upload leaves the file closed: after a collection (which closes streams nothing holds)
        // no descriptor points at it, while api, used below, stays reachable with all it holds
        System.gc();
        Thread.sleep(500);
        // Entries in /proc/self/fd are symbolic links to the process's open files, and
        // getCanonicalPath resolves each link to the path it points at.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            assertNotEquals(big.getCanonicalPath(), fd.getCanonicalPath());
        }
        assertNotNull(api);
    }

    @Test
    public void aFileTheDepotHoldsIsNotSentAgain() throws Exception {
        // A JPEG with a non-ASCII name, so the check below also covers how the name is encoded.
        File photo = picture("课堂笔记.jpg");
        cloud("session-1").cloudUpload(0, photo);
        await();
        String first = ((ObjectIdFile) results.get(1)).getObjectId();
        StubServer.Request chunk = server.last(CHUNKS);
        assertEquals(null, chunk.header("Content-Range"));   // one piece: no range
        // The depot stores the name URL-encoded, and decoding it as UTF-8 must give back the exact
        // name.
        assertEquals("课堂笔记.jpg", java.net.URLDecoder.decode(UploadArea.current().file(first).name, "UTF-8"));

        // Cleared so that await waits for the second upload's result instead of returning at once
        // on the first upload's.
        results.clear();
        cloud("session-1").cloudUpload(1, photo);
        await();
        assertEquals(first, ((ObjectIdFile) results.get(1)).getObjectId());
        // Only one chunk request across both uploads: the second upload got the first object id
        // back without sending the bytes again.
        assertEquals(1, server.requests().stream().filter(r -> r.path.equals(CHUNKS)).count());
    }

    @Test
    public void aRefusedChunkReportsTheDepotsMessage() throws Exception {
        // An empty session makes the depot refuse the chunk, and its message arrives through
        // uploadFail.
        cloud("").cloudUpload(0, picture("a.jpg"));
        await();
        assertEquals("fail: 登录已失效，请重新登录", results.get(0));
    }

    @Test
    public void oneShotUploadGivesTheStoredFilesUrl() throws Exception {
        File doc = new File(app.getCacheDir(), "plan.txt");
        Files.write(doc.toPath(), "学习计划".getBytes("UTF-8"));
        // Unlike the cloud helper, this api gets a files base, and the URL it reports begins with
        // that base.
        FileUploadApi api = new FileUploadApi(app, "http://upload.example", "http://files.example", "session-1");
        api.setCallBack(new FileUploadApi.MvcCallBack() {
            @Override public void uploadSuccess(int tag, String url) { results.add(tag + " " + url); }
            @Override public void uploadFail(int tag, String errorMsg) { results.add(tag + " fail: " + errorMsg); }
            @Override public void uploadSuccess(String url) { results.add(url); }
            @Override public void uploadFail(String errorMsg) { results.add("fail: " + errorMsg); }
        });
        // The result is read as a bare URL, so this call is expected to report through the
        // untagged uploadSuccess(String).
        api.mvcUpload(doc, true);
        await();
        String url = (String) results.get(0);
        assertTrue(url, url.startsWith("http://files.example/mvc/files/obj"));
        // The object id lies between the last '/' and the last '.': a URL ending in /obj42.txt
        // gives obj42.
        String objectId = url.substring(url.lastIndexOf('/') + 1, url.lastIndexOf('.'));
        assertArrayEquals(Files.readAllBytes(doc.toPath()), UploadArea.current().file(objectId).bytes);
        // The one-shot path sends the session as a request parameter, where the chunk path sends
        // it as a cookie.
        assertEquals("session-1", server.last("/mvc/upload").param("_sessionid4pad_"));
    }

    private FileUploadApi cloud(String session) {
        // No files base is passed, because the cloud path reports an ObjectIdFile rather than a
        // URL.
        FileUploadApi api = new FileUploadApi(app, "http://upload.example", null, session);
        api.setCloudUploadCallBack(new FileUploadApi.DataDepotCallBack() {
            @Override
            public void cloudUploadSuccess(int tag, ObjectIdFile objectIdFile) {
                results.add(tag);
                results.add(objectIdFile);
            }

            @Override
            public void uploadFail(String errorMsg) {
                results.add("fail: " + errorMsg);
            }
        });
        return api;
    }

    /**
     * Polls for up to 20 s. Each pass idles the main looper so that callbacks posted to it run,
     * and returns as soon as any result is present.
     */
    private void await() throws InterruptedException {
        BooleanSupplier done = () -> !results.isEmpty();
        long deadline = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // After the deadline, an empty list fails with "no result".
        assertNotNull("no result", results.isEmpty() ? null : results.get(0));
    }

    private File picture(String name) throws Exception {
        // The image is 64 by 48 pixels. Each pixel is opaque (alpha forced to 0xFF) with random
        // 24-bit RGB, and seeding with the name's hashCode gives the same JPEG bytes for the same
        // name on every run.
        int[] pixels = new int[64 * 48];
        Random random = new Random(name.hashCode());
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = 0xFF000000 | random.nextInt(0x1000000);
        }
        File file = new File(app.getCacheDir(), name);
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(pixels, 64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }
}
