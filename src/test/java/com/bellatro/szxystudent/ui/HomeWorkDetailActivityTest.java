/*
 * Tests the homework detail screen reached from the list. It covers the header texts, the lesson
 * grid with finished states and thumbnails, and downloading a lesson either after a confirm dialog
 * or at once when mobile play is allowed. It also covers starting WKPlayActivity with the file
 * path and play time, and sending the player's result back so the progress is saved. open builds
 * the list, waits for its ten rows, taps one, and builds the detail screen from the intent the
 * list started; tap, player and state then act on that screen's grid, so open must come first.
 * setUp grants storage and mounts external storage, so a test that stops the server must restart
 * it before opening again.
 */
package com.bellatro.szxystudent.ui;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static com.bellatro.szxystudent.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.bellatro.lib.aswkplaylib.test.WKPlayActivity;
import com.bellatro.szxystudent.TestSupport;
import com.bellatro.szxystudent.bean.HomeWorkBean;
import com.bellatro.szxystudent.dialog.CMConfirmationDialog;
import com.bellatro.szxystudent.dialog.CMProgressDialog;
import com.bellatro.szxystudent.tool.AppManager;
import com.bellatro.szxystudent.tool.Constants;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

/** A homework's lessons, their download, play and the progress saved to the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeWorkDetailActivityTest {
    /**
     * list, d and grid are set by open and read by every later helper.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private ListView list;
    private HomeWorkDetailActivity d;
    private GridView grid;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        TestSupport.signIn();
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the SD card
    }

    @After
    public void tearDown() {
        AppManager.getAppManager().exit();
        TestSupport.stopServer();
    }

    /**
     * Stores true under the check preference. With it set, tapping an undownloaded lesson
     * downloads and plays without the confirmation dialog that the first test goes through.
     */
    private void mobilePlay() {
        app.getSharedPreferences("com.bellatro.szxystudent.check", 0).edit()
                .putBoolean("com.bellatro.szxystudent.check", true).commit();
    }

    /** Opens the row's homework from the list, as a tap there does. */
    private void open(int row) throws Exception {
        HomeWorkListActivity l = Robolectric.buildActivity(HomeWorkListActivity.class).setup().get();
        list = l.findViewById(R.id.content_list);
        waitUntil(() -> list.getCount() == 10);
        // Passes the row as both position and id. The list then starts the detail activity for
        // result, and that intent is replayed below.
        list.performItemClick(list.getChildAt(row), row, row);
        // getNextStartedActivityForResult takes the intent off the queue, so a second open sees
        // only its own.
        d = Robolectric.buildActivity(HomeWorkDetailActivity.class, shadowOf(l).getNextStartedActivityForResult().intent).setup().get();
        grid = d.findViewById(R.id.hw_weike_list_gridview);
    }

    private void tap(int lesson) {
        grid.performItemClick(grid.getChildAt(lesson), lesson, lesson);
    }

    /** Waits for the player the detail screen starts, and returns its intent. */
    private Intent player() throws Exception {
        // Polls until a started-for-result intent appears. peek leaves it queued so the next line
        // can take and check it.
        waitUntil(() -> shadowOf(d).peekNextStartedActivityForResult() != null);
        Intent i = shadowOf(d).getNextStartedActivityForResult().intent;
        assertEquals(WKPlayActivity.class.getName(), i.getComponent().getClassName());
        return i;
    }

    private String state(int lesson) {
        // Reads the finish-state text of the lesson's grid cell.
        return text(grid.getChildAt(lesson), R.id.item_hw_weike_detail_finish_state_textview);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private String shown(int id) {
        // Searches the whole decor view, so header views are found wherever they sit in the
        // window.
        return text(d.getWindow().getDecorView(), id);
    }

    @Test
    public void showsTheHomeworkAndDownloadsALessonAfterConfirming() throws Exception {
        // Row 2 of the list has three lessons: the first finished and the second not.
        open(2);
        assertEquals("识字：日月明", shown(R.id.item_hw_title_textview));
        assertEquals("王" + d.getString(R.string.teacher), shown(R.id.item_hw_author_textview));
        assertEquals("12-22 18:00", shown(R.id.item_hw_deadline_textview));
        assertEquals(3, grid.getCount());
        assertEquals(d.getString(R.string.finished), state(0));
        assertEquals(d.getString(R.string.unfinished), state(1));
        ImageView thumb = grid.getChildAt(0).findViewById(R.id.item_hw_weike_detail_icon_imageview);
        // The thumbnail arrives later than the layout, so the test polls until the view holds a
        // bitmap 8 pixels wide.
        waitUntil(() -> thumb.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth() == 8);
        // No permission was requested, because setUp granted storage.
        assertEquals(null, shadowOf(d).getLastRequestedPermission());

        // Without the mobile-play preference, tapping an undownloaded lesson asks first.
        tap(1);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm instanceof CMConfirmationDialog && confirm.isShowing());
        confirm.findViewById(R.id.ensure_btn).performClick();
        Intent play = player();
        // The download lands in WEIKE_SAVE_DIR under the lesson's file name and is 4096 bytes
        // long. play_time 60 is the lesson's last play time, passed on to the player.
        File file = new File(Constants.WEIKE_SAVE_DIR, "yuwen-0302.mp4");
        assertEquals(file, new File(play.getStringExtra("path")));
        assertEquals(4096, file.length());
        assertEquals(60, play.getIntExtra("play_time", -1));
        Dialog progress = null; // the last one shown: the list's wait dialog comes first
        for (Dialog g : ShadowDialog.getShownDialogs()) {
            progress = g instanceof CMProgressDialog ? g : progress;
        }
        // The progress dialog last read 100% and was dismissed once the file was complete.
        assertEquals(d.getString(R.string.downloading) + "100%", text(progress.getWindow().getDecorView(), R.id.pd_prompt));
        assertTrue(!progress.isShowing());
    }

    @Test
    public void unknownTextsMobilePlayDiskFileFailedDownloadAndDeniedStorage() throws Exception {
        // A bean with only a finish date is passed straight in as "entity". Title, author and
        // deadline all show the unknown tags, so a date in this form does not fill the deadline.
        HomeWorkBean blank = new HomeWorkBean();
        blank.setFmtFinishedDate("2026/12/22");
        d = Robolectric.buildActivity(HomeWorkDetailActivity.class,
                new Intent(app, HomeWorkDetailActivity.class).putExtra("entity", blank)).setup().get();
        assertEquals(d.getString(R.string.hw_item_unknown_title_tag), shown(R.id.item_hw_title_textview));
        assertEquals(d.getString(R.string.hw_item_unknown_author_tag), shown(R.id.item_hw_author_textview));
        assertEquals(d.getString(R.string.hw_item_unknown_time_tag), shown(R.id.item_hw_deadline_textview));

        mobilePlay();
        open(2);
        tap(2);
        // The third lesson of row 2 has no last play time, so the player is started with 0.
        assertEquals(0, player().getIntExtra("play_time", -1));
        tap(2); // on disk now: plays at once
        assertTrue(shadowOf(d).getNextStartedActivityForResult() != null);
        // With the server down, tapping lesson 0, which is not on disk, toasts the download
        // failure. The toast comes later, so the test polls for it.
        TestSupport.stopServer();
        tap(0);
        waitUntil(() -> d.getString(R.string.hw_weike_download_fail_tag).equals(ShadowToast.getTextOfLatestToast()));

        TestSupport.startServer();
        // With storage denied, opening the detail screen requests WRITE_EXTERNAL_STORAGE instead
        // of loading.
        shadowOf(app).denyPermissions(WRITE_EXTERNAL_STORAGE);
        open(0);
        assertEquals(WRITE_EXTERNAL_STORAGE, shadowOf(d).getLastRequestedPermission().requestedPermissions[0]);
        // Delivers the denial directly with request code 0. Cancelling the dialog that follows
        // finishes the screen with the denied toast.
        d.onRequestPermissionsResult(0, new String[]{WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_btn).performClick();
        waitUntil(d::isFinishing);
        assertEquals(d.getString(R.string.storage_permisiion_denied), ShadowToast.getTextOfLatestToast());

        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
        open(0); // denied before: why it is needed comes first
        // Because the rationale flag is set, the dialog shows the permission-needed text.
        assertEquals(d.getString(R.string.storage_permission_needed), text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.prompt_text));
    }

    /**
     * play and video are set by prepared and used by the two playback tests.
     */
    private WKPlayActivity play;
    private VideoView video;

    /** Starts the player with the intent; its video view's shadow, prepared. */
    private ShadowVideoView prepared(Intent intent) {
        play = Robolectric.buildActivity(WKPlayActivity.class, intent).setup().get();
        // The player's video view is the first child of its content view.
        video = (VideoView) ((ViewGroup) play.findViewById(android.R.id.content)).getChildAt(0);
        ShadowVideoView v = shadowOf(video);
        assertEquals(intent.getStringExtra("path"), v.getVideoPath());
        // The shadow plays no media, so a 90,000 ms duration is set before onPrepared is fired by
        // hand.
        v.setDuration(90_000);
        v.getOnPreparedListener().onPrepared(null);
        return v;
    }

    @Test
    public void playedToTheEndIsSavedAndRedrawn() throws Exception {
        mobilePlay();
        open(1);
        tap(0);
        Intent intent = player();
        ShadowVideoView v = prepared(intent);
        // On prepare the player sought to 35,000 ms, taken from the lesson's last play time, and
        // started playing.
        assertEquals(35_000, video.getCurrentPosition());
        assertEquals(ShadowVideoView.START, v.getCurrentVideoState());
        // Completion finishes the player with RESULT_OK, VOIDE_LOOK "1" and play_time equal to the
        // full 90,000 ms duration.
        v.getOnCompletionListener().onCompletion(null);
        assertTrue(play.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(play).getResultCode());
        Intent result = shadowOf(play).getResultIntent();
        assertEquals("1", result.getStringExtra("VOIDE_LOOK"));
        assertEquals(90_000, result.getIntExtra("play_time", -1));

        // Handing the result to the detail screen uploads the progress. On success it toasts and
        // redraws lesson 0 as finished.
        shadowOf(d).receiveResult(intent, Activity.RESULT_OK, result);
        waitUntil(() -> d.getString(R.string.hw_weike_upload_study_progress_success_tag).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(d.getString(R.string.finished), state(0));
        // the list hears the broadcast and reloads from the stand-in, which has stored the record
        waitUntil(() -> "90".equals(((HomeWorkBean) list.getItemAtPosition(1)).getMicroArray().get(0).getFormatLastPlayTime()));
        // The 90,000 ms returned by the player shows up in the reloaded list as "90", and the
        // lesson's finished flag is 1.
        assertEquals(1, ((HomeWorkBean) list.getItemAtPosition(1)).getMicroArray().get(0).getFinishedFlag());
    }

    @Test
    public void leftEarlyAndAFailedSave() throws Exception {
        mobilePlay();
        open(3);
        tap(0);
        Intent intent = player();
        prepared(intent);
        video.seekTo(42_000); // played up to 42 s
        // Leaving by back returns VOIDE_LOOK "0" with the current 42,000 ms position rather than
        // the duration.
        play.onBackPressed();
        Intent result = shadowOf(play).getResultIntent();
        assertEquals("0", result.getStringExtra("VOIDE_LOOK"));
        assertEquals(42_000, result.getIntExtra("play_time", -1));
        // Stopping the server before the result arrives makes the upload fail: the fail toast
        // shows and lesson 0 stays unfinished.
        TestSupport.stopServer();
        shadowOf(d).receiveResult(intent, Activity.RESULT_OK, result);
        waitUntil(() -> d.getString(R.string.hw_weike_upload_study_progress_fail_tag).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(d.getString(R.string.unfinished), state(0));
    }
}
