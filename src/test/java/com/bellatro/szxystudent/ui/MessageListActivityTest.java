/*
 * Tests the homework message list for stu01, whose four messages are read (1 and 4) and unread (2
 * and 3), and for stu02, who has two pages. Tapping a message marks it read and opens its
 * homework, mark-all-read clears the unread dots, a long press deletes after a confirm dialog, and
 * the notice panel handles failed and empty replies. open keeps the ActivityController in c, so
 * tearDown, and a test that opens twice, can pause, stop and destroy it. Rows are judged read or
 * unread by the visibility of the unread dot. Each pull is four raw touches on the refresh
 * container: dragging down at the top refreshes, and dragging up at the end loads more.
 */
package com.bellatro.szxystudent.ui;

import static com.bellatro.szxystudent.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bellatro.szxystudent.R;
import com.bellatro.szxystudent.TestSupport;
import com.bellatro.szxystudent.application.CustomApplication;
import com.bellatro.szxystudent.bean.HomeWorkBean;
import com.bellatro.szxystudent.bean.HwMessageBean;
import com.bellatro.szxystudent.tool.AppManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The homework messages of stu01 (1 and 4 read, 2 and 3 unread) against the school's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MessageListActivityTest {
    /**
     * Set by open. Every test calls open before tearDown uses c.
     */
    private ActivityController<MessageListActivity> c;
    private MessageListActivity a;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        TestSupport.signIn();
    }

    @After
    public void tearDown() {
        c.pause().stop().destroy();
        AppManager.getAppManager().exit();
    }

    @Test
    public void listShowsMessagesAndTapOpensItsHomework() throws Exception {
        // open(4) waits until four rows are laid out.
        open(4);
        assertEquals("李老师发布了数学作业", text(0, R.id.item_hw_message_title_textview));
        assertEquals("陈老师发布了英语作业", text(2, R.id.item_hw_message_title_textview));
        assertEquals("12-22 18:00", text(2, R.id.item_hw_message_deadline_textview));
        // Rows 1 and 2 show the unread dot; rows 0 and 3 do not.
        assertTrue(!marked(0) && marked(1) && marked(2) && !marked(3));

        list.performItemClick(list.getChildAt(2), 2, 2);
        // The tap clears row 2's dot and then starts the detail screen with the homework found for
        // that message.
        waitUntil(() -> !marked(2) && shadowOf(a).peekNextStartedActivityForResult() != null);
        IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(HomeWorkDetailActivity.class.getName(), next.intent.getComponent().getClassName());
        HomeWorkBean hw = (HomeWorkBean) next.intent.getSerializableExtra("entity");
        assertEquals("5b1e0c2a-7f3d-4a51-9c01-00000000a011", hw.getPublishMicroLessonId());
        assertEquals("第三单元 身体部位", hw.getTitle());
        // Only the tapped row's dot clears; row 1 is still unread.
        assertTrue(marked(1));

        // no such homework: no detail screen, the wait dialog closes
        ((HwMessageBean) list.getItemAtPosition(1)).setPublishUuid("none");
        // A publish id of "none" matches no homework. After the tap the dot clears and the wait
        // dialog closes, but no detail screen starts.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Dialog wait = ShadowDialog.getLatestDialog();
        waitUntil(() -> !marked(1) && !wait.isShowing());
        // Sleeps, then runs the main looper, so a late start would be queued by now; none is.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(wait.isShowing());
        assertNull(shadowOf(a).getNextStartedActivityForResult());
    }

    @Test
    public void markAllReadSendsTheUnreadIds() throws Exception {
        open(4);
        // With the server down, mark-all fails: the fail toast shows and rows 1 and 2 keep their
        // dots.
        TestSupport.stopServer();
        setRead();
        toast(R.string.hw_message_update_read_fail_tag);
        assertTrue(marked(1) && marked(2));

        TestSupport.startServer();
        setRead();
        // With the server back, both dots clear. The refresh then reloads to show the server
        // stored the marks.
        waitUntil(() -> !marked(1) && !marked(2));
        refresh(); // the stand-in's own marks
        assertEquals(4, list.getCount());
        for (int i = 0; i < 4; i++) {
            assertFalse(marked(i));
        }
        // With nothing unread left, mark-all toasts the no-unread text.
        setRead();
        toast(R.string.hw_message_no_unread_tag);
    }

    @Test
    public void longPressDeletesAfterConfirmation() throws Exception {
        open(4);
        Dialog ask = longPress(0);
        // A long press on row 0 asks before deleting. Cancel closes the dialog and all four rows
        // stay.
        assertEquals("是否删除该消息?", ((TextView) ask.findViewById(R.id.prompt_text)).getText().toString());
        ask.findViewById(R.id.cancel_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ask.isShowing());
        assertEquals(4, list.getCount());

        // Confirming on row 1 deletes message 2, leaving ids 1, 3 and 4, both in the list and
        // after reloading from the server.
        longPress(1).findViewById(R.id.ensure_btn).performClick();
        waitUntil(() -> list.getCount() == 3);
        assertEquals("[1, 3, 4]", ids());
        refresh(); // the stand-in's own list
        assertEquals("[1, 3, 4]", ids());

        // With the server down the delete fails, toasts, and the three rows stay.
        TestSupport.stopServer();
        longPress(0).findViewById(R.id.ensure_btn).performClick();
        toast(R.string.hw_message_delete_fail_tag);
        assertEquals(3, list.getCount());
    }

    @Test
    public void afterDeleteTapAndMarkAllClearTheDotsOfTheMessagesMarked() throws Exception {
        open(4);
        longPress(0).findViewById(R.id.ensure_btn).performClick();
        waitUntil(() -> list.getCount() == 3); // messages 2 and 3 unread, now rows 0 and 1
        list.performItemClick(list.getChildAt(0), 0, 0);
        // The tap clears row 0's dot (message 2). Row 1 (message 3) keeps its dot until mark-all.
        waitUntil(() -> !marked(0));
        assertTrue(marked(1));
        setRead();
        waitUntil(() -> !marked(1));
        refresh(); // the stand-in's own marks
        // After message 1 was deleted, the reloaded list is 2, 3, 4 with no dot left.
        assertEquals("[2, 3, 4]", ids());
        assertTrue(!marked(0) && !marked(1) && !marked(2));
    }

    @Test
    public void noticePanelReconnectAndLoadMore() throws Exception {
        // With the server down at open, the notice shows the error text and the list is hidden.
        TestSupport.stopServer();
        open(0);
        TextView notice = a.findViewById(R.id.notice_textview);
        waitUntil(() -> a.getString(R.string.connect_server_error).equals(notice.getText().toString()));
        assertEquals(View.GONE, list.getVisibility());

        TestSupport.startServer();
        a.findViewById(R.id.notice_reconnect_btn).performClick();
        // getChildCount counts laid-out rows, so four means the reloaded rows are drawn.
        waitUntil(() -> list.getChildCount() == 4);
        assertEquals(View.GONE, a.findViewById(R.id.notice_view).getVisibility());
        Object first = list.getItemAtPosition(0);
        pull(400, 100); // the list scrolls to its end
        shadowOf(Looper.getMainLooper()).idle();
        // The first upward drag only scrolled: the list sits at translation 0 and cannot scroll
        // further down.
        assertTrue(list.getTranslationY() == 0 && !list.canScrollVertically(1));
        pull(400, 100); // then loads more: page 2 is empty, the rows stay
        // A negative translation shows the load-more drag took hold. stu01's page 2 is empty, so
        // four rows and the same first item remain.
        assertTrue(list.getTranslationY() < 0);
        waitUntil(() -> list.getTranslationY() == 0);
        assertEquals(4, list.getCount());
        // Reference equality: the first bean is the same object, so the rows were not replaced.
        assertTrue(first == list.getItemAtPosition(0));

        // Destroys the first screen before opening a second, so c and a point to the new one.
        c.pause().stop().destroy();
        CustomApplication.getInstance().getUserInfo().setWebUserId("1003"); // no messages
        open(0);
        TextView empty = a.findViewById(R.id.notice_textview);
        waitUntil(() -> a.findViewById(R.id.notice_view).getVisibility() == View.VISIBLE);
        assertEquals(a.getString(R.string.connect_server_empty), empty.getText().toString());
    }

    /** stu02 has two pages: message 8 names no [subject]; 15, alone on page 2, is unread. */
    @Test
    public void aFailedRefreshKeepsThePageAndARefreshForgetsPageTwosUnread() throws Exception {
        // Web user 1002 is stu02, whose first page holds ten messages.
        CustomApplication.getInstance().getUserInfo().setWebUserId("1002");
        // Waits for ten items and more than three laid-out rows, since text(3, ...) reads the
        // fourth child.
        open(() -> list.getCount() == 10 && list.getChildCount() > 3);
        assertEquals("王老师发布了作业", text(3, R.id.item_hw_message_title_textview));
        loadMore();
        assertEquals(11, list.getCount());

        // A refresh with the server down fails; the eleven rows stay.
        TestSupport.stopServer();
        scrollTo(0);
        pull(100, 400);
        waitUntil(() -> list.getTranslationY() == 0); // failed: the rows stay
        TestSupport.startServer();
        loadMore(); // page 3 is empty
        assertEquals(11, list.getCount());

        scrollTo(0);
        // The refresh replaces the list with page 1's ten rows.
        refresh();
        assertEquals(10, list.getCount());
        setRead(); // messages 5 and 7
        waitUntil(() -> !marked(0) && !marked(2));
        loadMore();
        // Index 10 is message 15 from page 2, loaded again after the mark-all. That mark-all
        // covered messages 5 and 7 only, so message 15 is still unread.
        assertFalse(((HwMessageBean) list.getItemAtPosition(10)).isRead());
    }

    /**
     * Selects the row, then runs the main looper so the list is laid out there before the next
     * drag.
     */
    private void scrollTo(int row) {
        list.setSelection(row);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void loadMore() throws Exception {
        // Asserts the drag moved the list up, then waits until it settles, so the caller reads the
        // rows after the request.
        scrollTo(list.getCount() - 1);
        pull(400, 100);
        assertTrue(list.getTranslationY() < 0);
        waitUntil(() -> list.getTranslationY() == 0);
    }

    private void open(int rows) throws Exception {
        open(() -> list.getChildCount() == rows);
    }

    /**
     * Builds a fresh activity with an explicit intent and keeps its controller in c.
     */
    private void open(Callable<Boolean> ready) throws Exception {
        c = Robolectric.buildActivity(MessageListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MessageListActivity.class)).setup();
        a = c.get();
        list = a.findViewById(R.id.content_list);
        waitUntil(ready);
    }

    private String text(int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    private boolean marked(int row) {
        // A row counts as unread when its unread image is visible.
        return list.getChildAt(row).findViewById(R.id.item_hw_message_unread_imageview).getVisibility() == View.VISIBLE;
    }

    private void setRead() {
        a.findViewById(R.id.hw_msg_set_read_btn).performClick();
    }

    private void toast(int res) throws Exception {
        // Waits for the toast text, then resets, so the next toast(...) cannot match an old toast.
        waitUntil(() -> a.getString(res).equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }

    private String ids() {
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Collects the message ids in list order; toString gives the form "[1, 3, 4]".
            ids.add(((HwMessageBean) list.getItemAtPosition(i)).getId());
        }
        return ids.toString();
    }

    private void refresh() throws Exception {
        // The refresh is done when the first item is a different object and the list is back at
        // translation 0, since the reload builds new beans.
        Object old = list.getItemAtPosition(0);
        pull(100, 400);
        waitUntil(() -> list.getItemAtPosition(0) != old && list.getTranslationY() == 0);
    }

    private void touch(int action, float y) {
        long now = SystemClock.uptimeMillis();
        // Each event uses the current uptime as both down and event time, with x fixed at 50.
        a.findViewById(R.id.refresh_contrain).dispatchTouchEvent(MotionEvent.obtain(now, now, action, 50, y, 0));
    }

    private void pull(float from, float to) {
        touch(MotionEvent.ACTION_DOWN, from);
        // One move at the midpoint: pull(100, 400) sends 100, 250, 400, 400 (down, a refresh), and
        // pull(400, 100) sends 400, 250, 100, 100 (up).
        touch(MotionEvent.ACTION_MOVE, (from + to) / 2);
        touch(MotionEvent.ACTION_MOVE, to);
        touch(MotionEvent.ACTION_UP, to);
    }

    /** Holds a finger on the row until the list's long press fires; returns the dialog shown. */
    private Dialog longPress(int row) {
        View v = list.getChildAt(row);
        // Touches at the row's vertical centre, from its top plus half its height.
        touch(MotionEvent.ACTION_DOWN, v.getTop() + v.getHeight() / 2f);
        // Advancing the looper one second lets the long-press timeout fire before the finger
        // lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(MotionEvent.ACTION_UP, v.getTop() + v.getHeight() / 2f);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return d;
    }
}
