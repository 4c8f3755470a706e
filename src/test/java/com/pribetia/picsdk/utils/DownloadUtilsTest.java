/*
 * Checks DownloadUtils when callers use it directly and through its confirmation dialog, and
 * checks DownloadService's download of the app package. The listener records each callback as a
 * text event and releases a latch on downloadFinish, so the listener tests wait on that latch
 * before reading the event order. StubServer answers the file host; to force a failure,
 * HOST_PROPERTY points requests at a closed local port instead. tearDown stops the server and
 * clears the property. The service tests poll the saved zip and the notification manager, since
 * the service gives no callback.
 */
package com.pribetia.picsdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.pribetia.picsdk.constants.MainConstants;
import com.pribetia.picsdk.service.DownloadService;
import com.pribetia.stub.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipInputStream;

/** DownloadUtils as callers use it directly, and the background app download of DownloadService. */
@RunWith(RobolectricTestRunner.class)
public class DownloadUtilsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * With a count of one, the first downloadFinish releases it, which marks the end of a download
     * for these tests.
     */
    private final CountDownLatch finished = new CountDownLatch(1);
    private final DownloadUtils.DownloadListener listener = new DownloadUtils.DownloadListener() {
        public void downloadStart() { events.add("start"); }
        // Only the rate is recorded, so the last rate event of a complete download reads 100.0.
        public void downloading(float rate, long total, long cur) { events.add("rate " + rate); }
        public void downloadSuccess(String filePath) { events.add("success " + filePath); }
        public void downloadFailed(String msg) { events.add("failed"); }
        public void downloadFinish() { events.add("finish"); finished.countDown(); }
    };

    @After
    public void tearDown() {
        if (StubServer.current() != null) {
            StubServer.current().stop();
        }
        System.clearProperty(StubServer.HOST_PROPERTY);
    }

    @Test
    public void downloadIntoAFolderNamesTheFileAfterTheUrl() throws Exception {
        StubServer.start();
        File folder = new File(app.getFilesDir(), "courses");
        // Given a folder path and a blank name, the file is saved under the last segment of the
        // URL.
        DownloadUtils.getInstance().downloadFile(app, folder.getPath(),
                "https://files.example/files/course-notice.txt", " ", listener);

        assertTrue(finished.await(10, TimeUnit.SECONDS));
        File saved = new File(folder, "course-notice.txt");
        assertEquals("start", events.get(0));
        // The number of rate events can vary, so positions are counted from the end: the 100
        // percent rate, then success with the absolute path, then finish.
        assertEquals("rate 100.0", events.get(events.size() - 3));
        assertEquals("success " + saved.getAbsolutePath(), events.get(events.size() - 2));
        assertEquals("finish", events.get(events.size() - 1));
        assertTrue(new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8).startsWith("终身学习课程通知"));
        assertEquals("/files/course-notice.txt", StubServer.current().requests().get(0).path);
    }

    @Test
    public void confirmingTheDialogStartsTheDownload() throws Exception {
        StubServer.start();
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        DownloadUtils.getInstance().downloadFileWithDialog(page, "https://files.example/files/course-notice.txt", "n.txt", listener);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Until the positive button is clicked, no request has reached the server.
        assertTrue(StubServer.current().requests().isEmpty());

        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the click's main-looper work before the test waits on the latch.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(finished.await(10, TimeUnit.SECONDS));
        // With no folder argument the file is saved in DOWNLOAD_SAVE_PATH under the given name.
        assertTrue(events.contains("success " + new File(MainConstants.DOWNLOAD_SAVE_PATH, "n.txt").getAbsolutePath()));
    }

    @Test
    public void unreachableServerReportsFailureThenFinish() throws Exception {
        // Binding port 0 picks a free port, and closing the socket leaves nothing listening there.
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // HOST_PROPERTY sends the download to that port, so the connection fails.
        System.setProperty(StubServer.HOST_PROPERTY, "http://127.0.0.1:" + port);
        DownloadUtils.getInstance().downloadFile(app, "https://files.example/files/course-notice.txt", "a.txt", listener);

        assertTrue(finished.await(10, TimeUnit.SECONDS));
        // A failed connection reports failed and then finish, with no start or rate events.
        assertEquals(listOf("failed", "finish"), events);
    }

    @Test
    public void downloadServiceFetchesTheAppPackageAndClearsItsNotification() throws Exception {
        StubServer.start();
        // Creates the service and delivers one start command with flags 0 and start id 1.
        Robolectric.buildService(DownloadService.class, new Intent()).create().startCommand(0, 1);

        File zip = new File(MainConstants.DOWNLOAD_SAVE_PATH, "newapp.zip");
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        long deadline = System.currentTimeMillis() + 10_000;
        // Polls for up to 10 seconds until the zip exists, exactly one request was made, the
        // notifications are cleared and the zip lists two entries.
        while (System.currentTimeMillis() < deadline
                && !(zip.isFile() && StubServer.current().requests().size() == 1
                && shadowOf(notifications).getAllNotifications().isEmpty() && entries(zip).size() == 2)) {
            Thread.sleep(50);
        }
        assertEquals("/appupdator/www/android/aphone_teacher/teacher.zip", StubServer.current().requests().get(0).path);
        assertEquals(listOf("index.html", "version.txt"), entries(zip));
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void downloadServicePostsItsProgressOnAChannel() throws Exception {
        StubServer.start();
        Robolectric.buildService(DownloadService.class, new Intent()).create().startCommand(0, 1);

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        long deadline = System.currentTimeMillis() + 10_000;
        // Polls until the service has created the notification channel for its progress.
        while (System.currentTimeMillis() < deadline && notifications.getNotificationChannel("文件下载") == null) {
            Thread.sleep(50);
        }
        assertNotNull(notifications.getNotificationChannel("文件下载"));
    }

    /**
     * Lists entry names in archive order. Any read error, such as from a partly written file,
     * empties the list so the polling loop keeps waiting.
     */
    private static List<String> entries(File zip) {
        List<String> names = new ArrayList<>();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            for (java.util.zip.ZipEntry e; (e = in.getNextEntry()) != null; ) {
                names.add(e.getName());
            }
        } catch (Exception e) {
            names.clear();
        }
        return names;
    }

    private static List<String> listOf(String... items) {
        return java.util.Arrays.asList(items);
    }
}
