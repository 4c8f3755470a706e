/*
 * Robolectric tests that drive the circle and course-note publish screens, and the web page's
 * avatar and album commands, through to StubServer, then check what UploadArea recorded. Each test
 * builds a screen and answers the photo picker through answerPicker, which plays the system picker
 * inside DataActivity. It then polls with idleUntil until the screen or the recorded uploads reach
 * the expected state. setUp replaces the ActionCommon singleton and starts a new server before
 * each test, and tearDown stops it, so a test never sees an earlier test's dispatcher or requests.
 * pickFromGallery, toastText and picture are the helpers the tests share.
 */
package com.pribetia.life.views.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.pribetia.basecomponent.widgets.BztTitleBar;
import com.pribetia.life.R;
import com.pribetia.life.utils.PreferencesUtils;
import com.pribetia.life.views.WebPages;
import com.pribetia.picsdk.main.ActionCommon;
import com.pribetia.picsdk.view.activity.DataActivity;
import com.pribetia.sdk.bztwebview.remotewebview.BaseWebView;
import com.pribetia.stub.StubServer;
import com.pribetia.stub.UploadArea;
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
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Publishing with photos, and the page's avatar and album commands: the photos are picked through
 * the picture commands (the system picker answers), uploaded to the stand-in depot one by one, and
 * the record goes to the stand-in server with their object ids.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PublishWithPhotosTest {

    /**
     * The Robolectric application: used to grant permissions, as the cache directory for generated
     * pictures and for the content resolver that writes the camera shot.
     */
    private Application app;
    /**
     * Started in setUp and stopped in tearDown; tests add failing routes to it and count or read
     * the requests it received.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // the app starts with a fresh dispatcher: its commands are bound to the first caller
        java.lang.reflect.Field holder = Class.forName("com.pribetia.picsdk.main.ActionCommon$ActionCommonHolder")
                .getDeclaredField("actionCommon");
        // The holder field is private, so access must be opened before it is replaced; set takes a
        // null receiver because the field is static.
        holder.setAccessible(true);
        holder.set(null, new ActionCommon());
        app = RuntimeEnvironment.getApplication();
        // Granted on the shadow application so that permission checks made by the screens pass
        // without a request dialog.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.INTERNET);
        // Marks external storage as mounted so that storage-state checks made while handling
        // photos succeed.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = StubServer.start();
        // Every publish request is expected to carry this session, as the longlifesessionid4pad
        // assertions show; aRefusedUploadIsToldAndNothingIsPosted overwrites it with an empty
        // account.
        PreferencesUtils.setAccount(app, "session-7");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aCirclePostGoesOutWithThePickedPhotos() throws Exception {
        // The two pictures differ in size, and their names seed different pixels, so the byte
        // comparisons below can tell a from b.
        File a = picture("a.jpg", 40, 30);
        File b = picture("b.jpg", 30, 40);
        // The circleCode extra is what the post later carries as its circleCode field.
        PublishCircleActivity screen = Robolectric.buildActivity(PublishCircleActivity.class,
                new Intent(app, PublishCircleActivity.class).putExtra("circleCode", "circle-9")).setup().get();
        BztTitleBar bar = screen.findViewById(R.id.publish_note_tb);
        assertEquals("发布", bar.getTvRight().getText().toString());

        pickFromGallery(screen, a, b);
        // After picking two photos the grid holds three items: the two photos plus the add tile
        // that pickFromGallery tapped.
        assertEquals(3, ((RecyclerView) screen.findViewById(R.id.publish_note_rcy)).getAdapter().getItemCount());
        ((EditText) screen.findViewById(R.id.publish_note_et)).setText("周末读书会");
        bar.getTvRight().performClick();

        // The screen finishes once publishing is done, so waiting for isFinishing lets the uploads
        // and the post complete before the records are read.
        idleUntil(screen::isFinishing);
        assertEquals("保存成功", toastText());
        Map<String, String> post = UploadArea.current().posts().get(0);
        assertEquals("circle-9", post.get("circleCode"));
        assertEquals("周末读书会", post.get("content"));
        assertEquals("session-7", post.get("longlifesessionid4pad"));
        // picturePaths is a comma-joined list of the object ids under which UploadArea stored the
        // uploads.
        String[] ids = post.get("picturePaths").split(",");
        assertEquals(2, ids.length);   // newest first, as the grid shows them
        // b was picked last but comes first, so ids[0] must hold b's bytes and ids[1] must hold
        // a's.
        assertArrayEquals(Files.readAllBytes(b.toPath()), UploadArea.current().file(ids[0]).bytes);
        assertArrayEquals(Files.readAllBytes(a.toPath()), UploadArea.current().file(ids[1]).bytes);
    }

    @Test
    public void aCirclePostSentAgainAfterAFailedPostKeepsItsPhotos() throws Exception {
        String path = "/longlife/circle/dynamic/insertCircleDynamic";
        // Every request to the post path now gets a 500 with an empty body, so the first publish
        // fails and shows the failure toast.
        server.route(path, request -> new StubServer.Reply(500, "text/plain", new byte[0]));
        PublishCircleActivity screen = Robolectric.buildActivity(PublishCircleActivity.class,
                new Intent(app, PublishCircleActivity.class).putExtra("circleCode", "circle-9")).setup().get();
        pickFromGallery(screen, picture("e.jpg", 20, 20), picture("f.jpg", 24, 20));
        ((EditText) screen.findViewById(R.id.publish_note_et)).setText("再发一次");
        BztTitleBar bar = screen.findViewById(R.id.publish_note_tb);
        bar.getTvRight().performClick();
        idleUntil(() -> "发布话题失败".equals(toastText()));
        assertEquals("发布话题失败", toastText());

        // The route still answers 500; the check is only about what the second request carries,
        // not about whether it succeeds.
        bar.getTvRight().performClick();
        // Two requests to the post path mean the retry reached the server.
        idleUntil(() -> server.requests().stream().filter(r -> r.path.equals(path)).count() == 2);
        String ids = server.last(path).param("picturePaths");
        assertNotNull(ids);
        // The retry still names two picture ids, so the photos picked before the failed post were
        // kept.
        assertEquals(2, ids.split(",").length);
    }

    @Test
    public void aCourseNoteIsSavedWithItsPhotos() throws Exception {
        File a = picture("n1.jpg", 40, 40);
        File b = picture("n2.jpg", 44, 30);
        File c = picture("n3.jpg", 30, 44);
        // noteDurationMS is put as a long; the recorded value 95000 shows it is sent as its
        // decimal text.
        PublishNoteActivity screen = Robolectric.buildActivity(PublishNoteActivity.class,
                new Intent(app, PublishNoteActivity.class).putExtra("courseCode", "course-3")
                        .putExtra("resCode", "res-12").putExtra("noteDurationMS", 95_000L)).setup().get();
        pickFromGallery(screen, a, b, c);
        ((EditText) screen.findViewById(R.id.publish_note_et)).setText("第三节的要点");
        ((BztTitleBar) screen.findViewById(R.id.publish_note_tb)).getTvRight().performClick();

        idleUntil(screen::isFinishing);
        assertEquals("笔记保存成功", toastText());
        Map<String, String> note = UploadArea.current().notes().get(0);
        assertEquals("course-3", note.get("courseCode"));
        assertEquals("res-12", note.get("resCode"));
        assertEquals("第三节的要点", note.get("noteContent"));
        assertEquals("95000", note.get("noteDurationMS"));
        assertEquals("session-7", note.get("longlifesessionid4pad"));
        String[] ids = note.get("picturePaths").split(",");
        // Three picks come back newest first: c at index 0, b at index 1 and a at index 2, which
        // is why ids[2] holds a's bytes.
        assertEquals(3, ids.length);
        assertArrayEquals(Files.readAllBytes(c.toPath()), UploadArea.current().file(ids[0]).bytes);
        assertArrayEquals(Files.readAllBytes(a.toPath()), UploadArea.current().file(ids[2]).bytes);
    }

    @Test
    public void aRefusedUploadIsToldAndNothingIsPosted() throws Exception {
        // With an empty account the upload is refused, and the screen shows the toast checked
        // below.
        PreferencesUtils.setAccount(app, "");
        PublishCircleActivity screen = Robolectric.buildActivity(PublishCircleActivity.class,
                new Intent(app, PublishCircleActivity.class).putExtra("circleCode", "circle-9")).setup().get();
        pickFromGallery(screen, picture("c.jpg", 20, 20), picture("d.jpg", 20, 24));
        ((EditText) screen.findViewById(R.id.publish_note_et)).setText("没有登录");
        ((BztTitleBar) screen.findViewById(R.id.publish_note_tb)).getTvRight().performClick();

        idleUntil(() -> "登录已失效，请重新登录".equals(toastText()));
        assertEquals("登录已失效，请重新登录", toastText());
        // The screen stays open and no post is recorded, so the refusal stops publishing before
        // the record is sent.
        assertFalse(screen.isFinishing());
        assertTrue(UploadArea.current().posts().isEmpty());
    }

    /** The page's uploadPhoto command: the gallery's photos go up one by one, are recorded, and the page refreshes. */
    @Test
    public void albumPhotosFromThePageAreUploadedAndRecorded() throws Exception {
        File a = picture("album1.jpg", 32, 32);
        File b = picture("album2.jpg", 48, 32);
        CommonWebActivity web = webPage();
        BaseWebView page = WebPages.page(web, R.id.fl_common_web);
        // Posts the uploadPhoto command to the page bridge as the page script would; it opens a
        // dialog whose gallery entry is tapped next.
        WebPages.post(page, "uploadPhoto", "{}");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_choose_photo).performClick();
        answerPicker(web, a, b);

        // One album row per uploaded photo; two rows mean both picks went up and were recorded.
        idleUntil(() -> UploadArea.current().album().size() == 2);
        // A refreshInfo( call in the last script run on the page is the refresh that follows
        // recording.
        WebPages.waitFor(() -> WebPages.lastJs(page).contains("refreshInfo("));
        List<Map<String, String>> album = UploadArea.current().album();
        // Rows keep the picked files' own names in pick order, unlike the newest-first publish
        // grid.
        assertEquals("album1.jpg", album.get(0).get("pictureName"));
        assertEquals("album2.jpg", album.get(1).get("pictureName"));
        // pictureUrl holds the object id that the upload was stored under in UploadArea.
        assertNotNull(UploadArea.current().file(album.get(0).get("pictureUrl")));
        assertNotNull(UploadArea.current().file(album.get(1).get("pictureUrl")));
    }

    /** The camera's photo for the album is cropped, uploaded alone and recorded. */
    @Test
    public void aCameraPhotoForTheAlbumIsUploadedAndRecorded() throws Exception {
        CommonWebActivity web = webPage();
        BaseWebView page = WebPages.page(web, R.id.fl_common_web);
        WebPages.post(page, "uploadPhoto", "{}");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_take_photo).performClick();
        // The page starts DataActivity; building it from that intent runs its camera branch, which
        // asks for a camera result.
        DataActivity data = Robolectric.buildActivity(DataActivity.class, shadowOf(web).getNextStartedActivity()).setup().get();
        ShadowActivity.IntentForResult camera = shadowOf(data).getNextStartedActivityForResult();
        // The camera intent names where the shot is to be written; writing a JPEG to that uri
        // gives DataActivity a photo to read, as a camera app would.
        Uri shot = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = app.getContentResolver().openOutputStream(shot)) {
            out.write(Files.readAllBytes(picture("shot.jpg", 40, 30).toPath()));
        }
        // The result data is null because a camera that writes to EXTRA_OUTPUT returns no intent.
        shadowOf(data).receiveResult(camera.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult crop = shadowOf(data).getNextStartedActivityForResult();
        // The crop screen really runs: UCropActivity is built from the crop intent, and its result
        // code and intent are handed back to DataActivity.
        UCropActivity cropper = Robolectric.buildActivity(UCropActivity.class, crop.intent).setup().get();
        shadowOf(data).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        WebPages.waitFor(() -> WebPages.lastJs(page).contains("refreshInfo("));
        List<Map<String, String>> album = UploadArea.current().album();
        // Only the one cropped shot is recorded.
        assertEquals(1, album.size());
        assertNotNull(UploadArea.current().file(album.get(0).get("pictureUrl")));
    }

    /** The page's changeAvatar command: the gallery's photo is cropped, uploaded, and its object id goes to getAvatar. */
    @Test
    public void anAvatarChosenOnThePageGoesBackAsItsObjectId() throws Exception {
        CommonWebActivity web = webPage();
        BaseWebView page = WebPages.page(web, R.id.fl_common_web);
        WebPages.post(page, "changeAvatar", "{}");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_choose_photo).performClick();
        // One file, so answerPicker replies with a single data uri rather than a ClipData.
        DataActivity data = answerPicker(web, picture("face.jpg", 60, 60));
        ShadowActivity.IntentForResult crop = shadowOf(data).getNextStartedActivityForResult();
        UCropActivity cropper = Robolectric.buildActivity(UCropActivity.class, crop.intent).setup().get();
        shadowOf(data).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        WebPages.waitFor(() -> WebPages.lastJs(page).contains("getAvatar("));
        // Captures the quoted argument of the getAvatar call; for getAvatar("abc") the group is
        // abc, since [^"]+ stops at the closing quote.
        Matcher id = Pattern.compile("getAvatar\\(\"([^\"]+)\"\\)").matcher(WebPages.lastJs(page));
        // The last script is the failure message, so a failed match shows what the page actually
        // received.
        assertTrue(WebPages.lastJs(page), id.find());
        byte[] stored = UploadArea.current().file(id.group(1)).bytes;
        // The stored bytes must decode as a bitmap, so what went up after cropping is an image.
        assertNotNull(BitmapFactory.decodeByteArray(stored, 0, stored.length));
    }

    /** The avatar gallery lets several photos be picked; they come back as a list, and the first one is the avatar. */
    @Test
    public void severalPhotosPickedForTheAvatarUploadTheFirst() throws Exception {
        File first = picture("face1.jpg", 50, 50);
        CommonWebActivity web = webPage();
        BaseWebView page = WebPages.page(web, R.id.fl_common_web);
        WebPages.post(page, "changeAvatar", "{}");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_choose_photo).performClick();
        // Two files, so the reply is a ClipData with face1 as its first item.
        answerPicker(web, first, picture("face2.jpg", 40, 50));

        WebPages.waitFor(() -> WebPages.lastJs(page).contains("getAvatar("));
        Matcher id = Pattern.compile("getAvatar\\(\"([^\"]+)\"\\)").matcher(WebPages.lastJs(page));
        assertTrue(WebPages.lastJs(page), id.find());
        // The stored file's name starting with face1 shows that the first ClipData item became the
        // avatar.
        assertTrue(UploadArea.current().file(id.group(1)).name.startsWith("face1"));
    }

    private CommonWebActivity webPage() {
        // The webUrl extra names the page to load; the tests find its web view in fl_common_web.
        return Robolectric.buildActivity(CommonWebActivity.class,
                new Intent().putExtra("webUrl", "http://portal.example/wap_longlife/index.html#/my/info")).setup().get();
    }

    // --- the picker (another program) and the screens, as Robolectric runs them ---

    /** Taps the add tile, chooses the gallery and lets the system picker answer with the files. */
    private void pickFromGallery(Activity screen, File... files) throws Exception {
        RecyclerView grid = screen.findViewById(R.id.publish_note_rcy);
        // The grid is measured 1080 pixels wide and laid out by hand so that it binds its children
        // and getChildAt(0) exists.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        grid.layout(0, 0, 1080, 1920);
        // The item count before the pick; the wait at the end compares against it.
        int before = grid.getAdapter().getItemCount();
        // Child 0 is the add tile; tapping its image opens the dialog that offers the gallery.
        grid.getChildAt(0).findViewById(R.id.note_iv).performClick();
        Dialog select = ShadowDialog.getLatestDialog();
        select.findViewById(R.id.tv_choose_photo).performClick();
        answerPicker(screen, files);
        // Picked photos reach the grid asynchronously, so this waits until the count grows past
        // before.
        idleUntil(() -> grid.getAdapter().getItemCount() > before);
    }

    /**
     * Plays both sides of a gallery pick: builds DataActivity from the intent the caller started,
     * takes the picker intent DataActivity started for a result, and replies RESULT_OK with the
     * files. One file goes in the data uri, as a single-choice picker replies; two or more go in a
     * ClipData with files[0] first. At least one file is required, since files[0] is read in both
     * branches. Returns the DataActivity so callers can read what it starts next, such as the crop
     * screen.
     */
    private static DataActivity answerPicker(Activity caller, File... files) {
        Intent start = shadowOf(caller).getNextStartedActivity();
        DataActivity data = Robolectric.buildActivity(DataActivity.class, start).setup().get();
        ShadowActivity.IntentForResult picker = shadowOf(data).getNextStartedActivityForResult();
        Intent picked = new Intent();
        if (files.length == 1) {
            picked.setData(Uri.fromFile(files[0]));
        } else {
            // newRawUri takes the first uri with an empty label; the remaining files are appended
            // in order.
            ClipData clip = ClipData.newRawUri("", Uri.fromFile(files[0]));
            for (int i = 1; i < files.length; i++) {
                clip.addItem(new ClipData.Item(Uri.fromFile(files[i])));
            }
            picked.setClipData(clip);
        }
        shadowOf(data).receiveResult(picker.intent, Activity.RESULT_OK, picked);
        return data;
    }

    /** The text of the latest toast, also when it shows its own view (blankj's ToastUtils). */
    private static String toastText() {
        // getTextOfLatestToast gives null when the toast was shown with its own view, so the text
        // is then read from the android.R.id.message view inside it.
        Toast toast = ShadowToast.getLatestToast();
        // With no toast at all, or a plain-text toast, the shadow's text is returned as is, which
        // is null in the first case.
        if (toast == null || ShadowToast.getTextOfLatestToast() != null) {
            return ShadowToast.getTextOfLatestToast();
        }
        TextView text = toast.getView() == null ? null : toast.getView().findViewById(android.R.id.message);
        return text == null ? null : text.getText().toString();
    }

    private static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Polls for at most 15 seconds, then returns without failing; callers assert afterwards,
        // so a timeout shows up as a failed assertion.
        long deadline = System.currentTimeMillis() + 15_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            // Each round runs pending main-looper tasks, then sleeps 20 ms so that work on other
            // threads, such as HTTP calls to StubServer, can post its results.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Writes a w by h JPEG of random opaque pixels to the cache directory and returns the file.
     */
    private File picture(String name, int w, int h) throws Exception {
        int[] pixels = new int[w * h];
        // Seeded with name.hashCode(), so the same name gives the same pixels on every run.
        Random random = new Random(name.hashCode());
        for (int i = 0; i < pixels.length; i++) {
            // 0xFF000000 sets full alpha and nextInt(0x1000000) supplies the 24 colour bits; a
            // draw of 0x123456 gives 0xFF123456.
            pixels[i] = 0xFF000000 | random.nextInt(0x1000000);
        }
        File file = new File(app.getCacheDir(), name);
        try (OutputStream out = new FileOutputStream(file)) {
            // The bytes read back from this file are what the upload assertions compare with
            // UploadArea.
            Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }
}
