/*
 * Checks the main screen. It starts HXService, and switching tabs shows one of the fragments
 * tagged home and tabUser, colouring the chosen tab title blue and the other gray. Pressing back
 * twice finishes the screen and empties AppManager. The Config swaps in the two shadows declared
 * here, so TabHost's own code builds the tabs.
 */
package com.bellatro.szxystudent.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.bellatro.szxystudent.TestSupport;
import com.bellatro.szxystudent.server.HXService;
import com.bellatro.szxystudent.tool.AppManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.shadows.ShadowToast;

/** The two tabs, the chat service, back twice to leave. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MainActivityTest.RealTabHost.class, MainActivityTest.RealTabSpec.class})
public class MainActivityTest {

    /** Robolectric's TabHost shadows keep the tabs off the TabWidget; these let TabHost run. */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    // An empty shadow of TabSpec, so its own methods run in place of Robolectric's shadow of it.
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    @After
    public void tearDown() {
        AppManager.getAppManager().exit();
    }

    @Test
    public void tabsSwitchAndBackTwiceLeaves() throws Exception {
        TestSupport.startServer();
        TestSupport.signIn();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(HXService.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedService().getComponent().getClassName());
        TabWidget tabs = a.findViewById(android.R.id.tabs);
        int blue = a.getResources().getColor(R.color.bule_main_tx_n_color);
        int gray = a.getResources().getColor(R.color.gray);
        // Clicks tab 1, then tab 0. Each time, the other tab's fragment, found by tag, is hidden,
        // and each title's colour matches the selection.
        for (int tab : new int[]{1, 0}) {
            tabs.getChildTabViewAt(tab).performClick();
            // Tab switches run fragment transactions on the main looper, so it is idled before the
            // fragments are checked.
            shadowOf(Looper.getMainLooper()).idle();
            Fragment study = a.getSupportFragmentManager().findFragmentByTag("home");
            Fragment user = a.getSupportFragmentManager().findFragmentByTag("tabUser");
            assertEquals(tab == 1, study.isHidden());
            assertEquals(tab == 0, user.isHidden());
            for (int i = 0; i < 2; i++) {
                TextView title = tabs.getChildTabViewAt(i).findViewById(R.id.tab_item_title);
                assertEquals(i == tab ? blue : gray, title.getCurrentTextColor());
            }
        }

        // The first back only toasts the exit hint and keeps the screen. The second finishes it
        // and leaves AppManager with no activities.
        a.onBackPressed();
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
        assertTrue(AppManager.getAppManager().isEmpty());
    }
}
