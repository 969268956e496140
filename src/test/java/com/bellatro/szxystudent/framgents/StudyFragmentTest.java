/*
 * Drives MainActivity's study tab through three server states. A stopped server gives the
 * connect-error notice. A running server with a user who has no homework gives the empty notice.
 * The signed-in student gets seven rows. The test then checks that a row opens
 * HomeWorkDetailActivity with its homework in the "entity" extra, and that the all-homework button
 * opens HomeWorkListActivity.
 */
package com.bellatro.szxystudent.framgents;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bellatro.szxystudent.TestSupport;
import com.bellatro.szxystudent.application.CustomApplication;
import com.bellatro.szxystudent.bean.HomeWorkBean;
import com.bellatro.szxystudent.tool.AppManager;
import com.bellatro.szxystudent.ui.HomeWorkDetailActivity;
import com.bellatro.szxystudent.ui.HomeWorkListActivity;
import com.bellatro.szxystudent.ui.MainActivity;
import com.bellatro.szxystudent.ui.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The unfinished homework on the study tab (or a notice), a row to its detail, all homework. */
@RunWith(RobolectricTestRunner.class)
public class StudyFragmentTest {

    @After
    public void tearDown() {
        // Runs after every test, including a failed one.
        AppManager.getAppManager().exit();
    }

    @Test
    public void unfinishedRowsOpenDetailAndAllOpensList() throws Exception {
        // Stopping any server left by an earlier test makes the first load fail every time.
        TestSupport.stopServer();
        TestSupport.signIn();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        View study = a.getSupportFragmentManager().findFragmentByTag("home").getView();
        TextView notice = study.findViewById(R.id.notice_textview);
        String error = a.getString(R.string.connect_server_error);
        TestSupport.waitUntil(() -> notice.isShown() && error.equals(notice.getText().toString()));

        TestSupport.startServer();
        // User id 9999 has no homework in the server's data, so the next reconnect gives the empty
        // notice.
        CustomApplication.getInstance().getUserInfo().setWebUserId("9999"); // no homework
        study.findViewById(R.id.notice_reconnect_btn).performClick();
        String empty = a.getString(R.string.connect_server_empty);
        TestSupport.waitUntil(() -> empty.equals(notice.getText().toString()));

        // signIn restores the user id, so the third reconnect loads the student's seven unfinished
        // homework items.
        TestSupport.signIn();
        study.findViewById(R.id.notice_reconnect_btn).performClick();
        RecyclerView list = study.findViewById(R.id.study_recycler_view);
        TestSupport.waitUntil(() -> list.getAdapter().getItemCount() == 7);
        // One more idle lets the RecyclerView lay out its rows, so the view holder at position 0
        // exists.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(notice.isShown());
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("找春天", ((TextView) row.findViewById(R.id.item_hw_title_textview)).getText().toString());

        row.performClick();
        // Robolectric records the started intent instead of launching it, so its extra can be read
        // back.
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(HomeWorkDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("找春天", ((HomeWorkBean) detail.getSerializableExtra("entity")).getTitle());

        study.findViewById(R.id.study_all_hw_btn).performClick();
        assertEquals(HomeWorkListActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
