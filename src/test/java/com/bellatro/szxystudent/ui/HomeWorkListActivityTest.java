/*
 * Tests the homework list. It covers paging by dragging the refresh container, filtering by
 * subject through a wheel dialog, reloading on the refresh broadcast, and opening the detail
 * screen. It also covers the notice panel for empty and failed replies, with its reconnect button.
 * pull first scrolls the list, so the same drag means refresh at the top or load more at the end.
 * It then waits for the list's translation to return to 0 before the caller checks the rows. Page
 * 1 gives ten rows, page 2 adds two, and page 3 is empty.
 */
package com.bellatro.szxystudent.ui;

import static android.view.MotionEvent.*;
import static com.bellatro.szxystudent.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cmui.wheel.view.WheelView;

import com.bellatro.szxystudent.TestSupport;
import com.bellatro.szxystudent.application.CustomApplication;
import com.bellatro.szxystudent.bean.HomeWorkBean;
import com.bellatro.szxystudent.tool.AppManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The homework list against the school's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeWorkListActivityTest {
    private HomeWorkListActivity a;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        TestSupport.signIn();
    }

    @After
    public void tearDown() {
        AppManager.getAppManager().exit();
        TestSupport.stopServer();
    }

    private void open() throws Exception {
        a = Robolectric.buildActivity(HomeWorkListActivity.class).setup().get();
        list = a.findViewById(R.id.content_list);
    }

    /** Drags over the refresh container from y0 to y1 and waits for the request it started. */
    private void pull(int position, int y0, int y1) throws Exception {
        // Scrolls and lays out first, so the drag starts with the list at the wanted row.
        list.setSelection(position);
        shadowOf(a.getMainLooper()).idle();
        View v = a.findViewById(R.id.refresh_contrain);
        int[] acts = {ACTION_DOWN, ACTION_MOVE, ACTION_MOVE, ACTION_UP};
        // Down at y0, a short first move of one eighth of the way, then y1 twice. For pull(9, 300,
        // 20) that is 300, 265, 20, 20, an upward drag.
        int[] ys = {y0, y0 + (y1 - y0) / 8, y1, y1};
        for (int i = 0; i < 4; i++) {
            long t = SystemClock.uptimeMillis();
            // Each event uses the current uptime as both down and event time, with x fixed at 100
            // and no meta state.
            MotionEvent e = MotionEvent.obtain(t, t, acts[i], 100, ys[i], 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
        // The list springs back to translation 0 when the request it started has finished.
        waitUntil(() -> list.getTranslationY() == 0);
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void pagesRefreshesFiltersAndOpensTheDetail() throws Exception {
        open();
        waitUntil(() -> list.getCount() == 10);
        // The wait dialog shown for the first load is closed once the ten rows arrive.
        assertEquals(false, ShadowDialog.getLatestDialog().isShowing());
        pull(9, 300, 20); // load more: page 2 appended
        assertEquals(12, list.getCount());
        pull(11, 300, 20); // page 3 is empty: the rows stay, page stays 2
        assertEquals(12, list.getCount());
        // page is read by reflection: after the empty page 3 it stays at 2.
        assertEquals(2, (int) ReflectionHelpers.getField(a, "page"));

        a.findViewById(R.id.hw_change_subject_btn).performClick();
        WheelView wheel = ShadowDialog.getLatestDialog().findViewById(R.id.wheel);
        // Wheel index 2 picks a subject with four homeworks on page 1; index 0 goes back to all
        // subjects.
        wheel.setCurrentIndex(2);
        ShadowDialog.getLatestDialog().findViewById(R.id.ensure_btn).performClick();
        waitUntil(() -> list.getCount() == 4); // page 1 of one subject
        assertEquals("数学", text(R.id.hw_subject_textview));
        assertEquals("数学", ((HomeWorkBean) list.getItemAtPosition(3)).getSubjectName());
        a.findViewById(R.id.hw_change_subject_btn).performClick();
        wheel.setCurrentIndex(0);
        ShadowDialog.getLatestDialog().findViewById(R.id.ensure_btn).performClick();
        waitUntil(() -> list.getCount() == 10);
        assertEquals("全部", text(R.id.hw_subject_textview));

        pull(9, 300, 20);
        assertEquals(12, list.getCount());
        // The refresh broadcast reloads page 1, cutting the 12 rows back to 10.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(HomeWorkListActivity.REFLESH_LIST_BROADCAST));
        waitUntil(() -> list.getCount() == 10);
        pull(9, 300, 20);
        assertEquals(12, list.getCount());
        pull(0, 20, 300); // refresh: page 1 replaces the list
        assertEquals(10, list.getCount());

        // The tap starts the detail activity with the tapped row's bean as "entity". The assert
        // compares the two with equals.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(HomeWorkDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(list.getItemAtPosition(1), next.getSerializableExtra("entity"));
    }

    @Test
    public void emptyAndFailedRepliesShowTheNoticeAndReconnectLoadsAgain() throws Exception {
        // Web user id 9999 has no homework, so the notice shows the empty text.
        CustomApplication.getInstance().getUserInfo().setWebUserId("9999");
        open();
        waitUntil(() -> a.findViewById(R.id.notice_view).getVisibility() == View.VISIBLE);
        assertEquals(a.getString(R.string.connect_server_empty), text(R.id.notice_textview));

        // Signs in again to restore the user, then stops the server so the load fails. The notice
        // shows the error text and the list is hidden.
        TestSupport.signIn();
        TestSupport.stopServer();
        open();
        waitUntil(() -> a.findViewById(R.id.notice_view).getVisibility() == View.VISIBLE);
        assertEquals(a.getString(R.string.connect_server_error), text(R.id.notice_textview));
        assertEquals(View.GONE, list.getVisibility());
        TestSupport.startServer();
        // With the server back, reconnect reloads: ten rows, a visible list and a hidden notice.
        a.findViewById(R.id.notice_reconnect_btn).performClick();
        waitUntil(() -> list.getCount() == 10 && list.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, a.findViewById(R.id.notice_view).getVisibility());
    }
}
