/*
 * Tests MainActivity's "my" tab against a school server started fresh for each test. It covers
 * showing the user, keeping the mobile-play setting, opening messages, logging out, and changing
 * the avatar from the album or the camera through a crop result. A test ContentProvider,
 * registered under the MediaStore authority, serves the picked file's path. Avatar tests read the
 * server's login reply to see which head URL it now stores. Failure tests check the toast and that
 * the progress dialog was shown and then closed.
 */
package com.bellatro.szxystudent.framgents;

import static android.app.Activity.RESULT_OK;
import static android.os.Looper.getMainLooper;
import static com.bellatro.szxystudent.TestSupport.waitUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.bellatro.szxystudent.R;
import com.bellatro.szxystudent.TestSupport;
import com.bellatro.szxystudent.application.CustomApplication;
import com.bellatro.szxystudent.bean.HomeWorkBean;
import com.bellatro.szxystudent.dialog.CMProgressDialog;
import com.bellatro.szxystudent.http.RequestParamsUtil;
import com.bellatro.szxystudent.server.HXService;
import com.bellatro.szxystudent.tool.AppManager;
import com.bellatro.szxystudent.ui.HomeWorkDetailActivity;
import com.bellatro.szxystudent.ui.LoginActivity;
import com.bellatro.szxystudent.ui.MainActivity;
import com.bellatro.szxystudent.ui.MessageListActivity;
import com.bellatro.szxystudent.utils.Constants;
import com.bellatro.szxystudent.utils.ImageLoaderUtil;
import com.bellatro.lib.aswkplaylib.test.WKPlayActivity;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer.RoundedDrawable;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Random;

import org.apache.http.Header;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The "my" tab and log out, the avatar change, against the school's stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserFragmentTest {
    /**
     * Base URL of the server started in setUp. It is used for file URLs and the login request.
     */
    private String url;
    /**
     * myTab sets this field. next(), change() and headUrl() read its activity, so myTab must run
     * before them.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        url = TestSupport.startServer().getUrl();
        TestSupport.signIn();
        // Exiting after signIn clears activities left from earlier tests before myTab builds a new
        // MainActivity.
        AppManager.getAppManager().exit();
    }

    @After
    public void tearDown() {
        AppManager.getAppManager().exit();
        // Activities are finished first, then the server stops, so no reply arrives for an
        // activity that is still alive.
        TestSupport.stopServer();
    }

    /** MainActivity as the login leaves it (alone in AppManager), on the "my" tab. */
    private View myTab() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // Robolectric's TabHost keeps the tabs without their indicator views: switch as a tap would
        ((TabHost) main.get().findViewById(android.R.id.tabhost)).setCurrentTab(1);
        // Idling runs the tab switch's fragment work, so findFragmentByTag finds the user fragment
        // with its view.
        shadowOf(getMainLooper()).idle();
        return main.get().getSupportFragmentManager().findFragmentByTag("tabUser").getView();
    }

    private Intent next() {
        // Takes the next recorded start-for-result intent and removes it from the record.
        return shadowOf(main.get()).getNextStartedActivityForResult().intent;
    }

    @Test
    public void myTabShowsUserKeepsMobilePlayOpensMessagesAndLogsOut() throws Exception {
        CustomApplication app = CustomApplication.getInstance();
        app.getUserInfo().setHeadUrl(url + "/files/thumbs/yuwen-0101.png");
        View v = myTab();
        ImageView head = v.findViewById(R.id.user_head_pic);
        // The head loads asynchronously through ImageLoader. A RoundedDrawable in the ImageView
        // shows that loading and display have finished.
        waitUntil(() -> head.getDrawable() instanceof RoundedDrawable);
        assertEquals("李小明", ((TextView) v.findViewById(R.id.tx_user_name)).getText().toString());
        assertEquals("三年级二班", ((TextView) v.findViewById(R.id.tx_user_class_name)).getText().toString());

        // After the tap, the in-memory flag is forced off. The rebuilt tab must still show the box
        // checked and set the flag back to true, so the choice is kept outside the flag.
        v.findViewById(R.id.radioButtonMobile).performClick();
        app.setMobilePlay(false);
        main.pause().stop().destroy();
        v = myTab();
        assertTrue(((CheckBox) v.findViewById(R.id.radioButtonMobile)).isChecked());
        assertTrue(app.isMobilePlay());
        // Mobile play is off again. Storage permission and mounted storage let the detail screen
        // handle the video itself.
        app.setMobilePlay(false);
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // Gson's fromJson reads the single-quoted JSON leniently. The one video URL points at a
        // file on the test server.
        HomeWorkBean hw = new Gson().fromJson("{'title':'古诗两首','microArray':[{'httpUrl':'" + url
                + "/files/lessons/yuwen-0101.mp4'}]}", HomeWorkBean.class);
        // Deleting the saved copy first means no earlier run's file is on disk.
        new File(com.bellatro.szxystudent.tool.Constants.WEIKE_SAVE_DIR, "yuwen-0101.mp4").delete();
        HomeWorkDetailActivity detail = Robolectric.buildActivity(HomeWorkDetailActivity.class,
                new Intent().putExtra("entity", hw)).setup().get();
        android.widget.GridView grid = detail.findViewById(R.id.hw_weike_list_gridview);
        grid.performItemClick(null, 0, 0);
        // The play screen starts only after looper work, so the test waits for it.
        waitUntil(() -> shadowOf(detail).peekNextStartedActivityForResult() != null);
        assertEquals(WKPlayActivity.class.getName(),
                shadowOf(detail).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // Finishing the detail screen through AppManager keeps it from staying among the tracked
        // activities.
        AppManager.getAppManager().finishActivity(detail);

        v.findViewById(R.id.rel_user_msg).performClick();
        assertEquals(MessageListActivity.class.getName(), next().getComponent().getClassName());

        // The callbacks do nothing. The login gives the log-out path a chat session to end, and
        // the test then checks that no user is logged in.
        EMClient.getInstance().login("stu01", "pwd", new EMCallBack() {
            public void onSuccess() { }
            public void onError(int code, String error) { }
            public void onProgress(int progress, String status) { }
        });
        // Log-out must clear the user, end the chat login, stop HXService, finish MainActivity and
        // start LoginActivity. Each of these is asserted below.
        v.findViewById(R.id.rel_exit).performClick();
        assertNull(app.getUserInfo());
        assertNull(EMClient.getInstance().getLoggedInUser());
        assertEquals(HXService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(main.get().isFinishing());
        Intent login = next();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Clearing main's recorded starts means nothing left from it can be mistaken for a start
        // by the new LoginActivity.
        shadowOf(main.get()).clearNextStartedActivities();
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        assertNull(shadowOf(again).getNextStartedActivity()); // no welcome screen after log-out
    }

    /** The system's media store, which Robolectric lacks: keeps the camera's file:// target, finds the album's picture. */
    public static class Media extends ContentProvider {
        /**
         * change() sets this before any query, so camera and album paths both lead to the file the
         * test writes.
         */
        static File album;
        public boolean onCreate() { return true; }
        /**
         * Wraps the path passed as arg in a file Uri under EXTRA_STREAM.
         */
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle b = new Bundle();
            b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return b;
        }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            // Columns come from the caller's projection, and there is one row holding the album
            // path. A one-column DATA query, like ImageUtil's, gets that path at index 0. addRow
            // throws if the projection has another column count.
            MatrixCursor c = new MatrixCursor(p);
            c.addRow(new Object[] {album.getPath()});
            return c;
        }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Avatar, source dialog, the camera or the album giving a 400 KB picture, then the crop giving it back. */
    private void change(View v, int button) throws Exception {
        Robolectric.buildContentProvider(Media.class).create(MediaStore.AUTHORITY);
        // The seed 6 makes every run write the same noise. Random pixels hardly compress, so the
        // PNG stays near the raw 320 × 320 × 4 = 409,600 bytes.
        int[] px = new int[320 * 320];
        Random random = new Random(6);
        // The OR sets the alpha byte, so every pixel is opaque.
        for (int i = 0; i < px.length; i++) px[i] = random.nextInt() | 0xff000000;
        Bitmap noise = Bitmap.createBitmap(px, 320, 320, Bitmap.Config.ARGB_8888);
        v.findViewById(R.id.user_head_pic).performClick();
        Dialog source = ShadowDialog.getLatestDialog();
        assertTrue(source.isShowing());
        source.findViewById(button).performClick();
        assertFalse(source.isShowing());
        Intent pick = next();
        Intent picked = null;
        if (button == R.id.camera_btn) {
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, pick.getAction());
            // For the camera, the app chooses the output file, and it must lie in FILE_ZOOM_DIR.
            // The test then writes the picture there in the camera's place.
            Media.album = new File(((Uri) pick.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
            assertEquals(new File(Constants.FILE_ZOOM_DIR), Media.album.getParentFile());
        } else {
            assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
            assertEquals("image/*", pick.getType());
            // For the album, the result is a content Uri. The app resolves it through Media.query
            // to album.png in the cache folder.
            Media.album = new File(Constants.FILEPATH_CACHE, "album.png");
            picked = new Intent().setData(Uri.parse("content://media/external/images/media/7"));
        }
        try (FileOutputStream out = new FileOutputStream(Media.album)) {
            noise.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The pick result must lead to a crop request for the picture's file Uri. The crop result
        // then returns the bitmap in the "data" extra.
        shadowOf(main.get()).receiveResult(pick, RESULT_OK, picked);
        Intent crop = next();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(Uri.fromFile(Media.album), crop.getData());
        shadowOf(main.get()).receiveResult(crop, RESULT_OK, new Intent().putExtra("data", noise));
    }

    @Test
    public void albumPictureIsCroppedShrunkUploadedAndBound() throws Exception {
        View v = myTab();
        FragmentManager fm = main.get().getSupportFragmentManager();
        Fragment tab = fm.findFragmentByTag("tabUser");
        // Detaching and attaching rebuilds the fragment's view, while v still refers to the first
        // one.
        fm.beginTransaction().detach(tab).commitNow();
        fm.beginTransaction().attach(tab).commitNow(); // its view is made a second time
        change(v, R.id.ablum_btn);
        // The success toast appears only after the upload and bind replies.
        waitUntil(() -> "头像更新成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        ImageLoaderUtil.release(); // while the new head still loads
        assertWaitClosed();
        ImageView head = v.findViewById(R.id.user_head_pic);
        waitUntil(() -> head.getDrawable() instanceof RoundedDrawable);
        // what shows is the file uploaded, not the picture picked
        assertTrue(MemoryCacheUtils.findCacheKeysForImageUri("file://" + Media.album, ImageLoader.getInstance().getMemoryCache()).isEmpty());

        // the stand-in now gives the student the uploaded file: the JPEG that the PNG shrank to
        String headUrl = headUrl();
        // The server now serves the uploaded file. It must be at most 65 KB and start like a JPEG.
        try (InputStream in = new URL(headUrl).openStream()) {
            byte[] jpeg = in.readAllBytes();
            assertTrue(jpeg.length <= 65 * 1024);
            // The two bytes are combined low byte first: FF then D8 gives 0xd8ff, the JPEG start
            // marker FF D8.
            assertEquals(0xd8ff, (jpeg[0] & 0xff) | (jpeg[1] & 0xff) << 8);
        }

        change(v, R.id.camera_btn);
        // Activity destruction comes before the replies. The head URL still changes once the
        // camera upload finishes. The sleep and idle then run any late callbacks against the
        // destroyed activity, and the test fails if they throw.
        main.pause().stop().destroy(); // left before the replies come
        waitUntil(() -> !headUrl.equals(headUrl()));
        Thread.sleep(300);
        shadowOf(getMainLooper()).idle();
    }

    private String headUrl() {
        // A one-element array lets the anonymous handler store the reply. SyncHttpClient calls the
        // handler before post returns.
        String[] reply = new String[1];
        // Logs in with the seeded account and password to read the head URL the server now stores.
        new SyncHttpClient().post(url + "/termial/student/api/login",
                RequestParamsUtil.LoginParams(main.get(), "stu01", "123456", "1"), new TextHttpResponseHandler() {
                    public void onSuccess(int s, Header[] h, String r) { reply[0] = r; }
                    public void onFailure(int s, Header[] h, String r, Throwable t) { }
                });
        return JsonParser.parseString(reply[0]).getAsJsonObject().get("headUrl").getAsString();
    }

    @Test
    public void failedBindOrUploadShowsFalseAndClosesWait() throws Exception {
        View v = myTab();
        // Id 9999 lets the upload succeed but makes the bind fail. Stopping the server later makes
        // the upload itself fail. Both paths must end in the failure toast with the wait dialog
        // closed.
        CustomApplication.getInstance().getUserInfo().setWebUserId("9999"); // changeIcon: no such user
        change(v, R.id.camera_btn);
        waitUntil(() -> "头像更新失败".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertWaitClosed();
        TestSupport.stopServer();
        // The reset keeps the second wait from passing on the first failure's toast.
        ShadowToast.reset();
        change(v, R.id.camera_btn);
        waitUntil(() -> "头像更新失败".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertWaitClosed();
    }

    private static void assertWaitClosed() {
        // Idling first lets any posted dismiss run before the dialogs are checked.
        shadowOf(getMainLooper()).idle();
        boolean waited = false;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse(d.isShowing());
            // No shown dialog may still be open, and at least one must be a CMProgressDialog,
            // which proves the wait dialog was shown.
            waited |= d instanceof CMProgressDialog;
        }
        assertTrue(waited);
        // The reset means the next check sees only dialogs shown after this point.
        ShadowDialog.reset();
    }
}
