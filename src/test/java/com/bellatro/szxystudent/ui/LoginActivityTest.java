/*
 * Tests sign-in through LoginActivity's username, password and login button against the server
 * TestSupport starts. A good login finishes the screen, starts MainActivity, fills
 * CustomApplication with the user, class and subjects, and signs the chat client in. The next
 * login screen shows the username again but not the password. Empty fields, a wrong password, an
 * account whose class has no subjects, and a stopped server each keep the screen open with a
 * toast. tearDown only clears activities.
 */
package com.bellatro.szxystudent.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.bellatro.szxystudent.TestSupport;
import com.bellatro.szxystudent.application.CustomApplication;
import com.bellatro.szxystudent.tool.AppManager;
import com.hyphenate.chat.EMClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Sign in against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        AppManager.getAppManager().exit();
    }

    private LoginActivity login(String user, String pwd) {
        // Builds a new screen and fills it in. The static overload reuses an existing screen, so
        // one test can try several logins on it.
        return login(Robolectric.buildActivity(LoginActivity.class).setup().get(), user, pwd);
    }

    private static LoginActivity login(LoginActivity a, String user, String pwd) {
        ((EditText) a.findViewById(R.id.edt_login_username)).setText(user);
        ((EditText) a.findViewById(R.id.edt_login_password)).setText(pwd);
        a.findViewById(R.id.btn_login).performClick();
        return a;
    }

    private static String text(LoginActivity a, int id) {
        return ((EditText) a.findViewById(id)).getText().toString();
    }

    @Test
    public void rightPasswordOpensMainAndTheAccountIsRemembered() throws Exception {
        LoginActivity a = login("stu01", "123456");
        CustomApplication app = CustomApplication.getInstance();
        // Polls until both the screen has finished and the subjects are loaded, since both follow
        // the server reply.
        TestSupport.waitUntil(() -> a.isFinishing() && app.getSubjectBean() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals("1001", app.getUserInfo().getWebUserId());
        assertEquals("李小明", app.getUserInfo().getName());
        assertEquals(3, app.getSubjectBean().size());
        assertEquals("三年级二班", app.getmClassInfo().getName());
        assertEquals("stu01", EMClient.getInstance().getLoggedInUser());

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("stu01", text(again, R.id.edt_login_username));
        assertEquals("", text(again, R.id.edt_login_password)); // the password is not kept
    }

    @Test
    public void emptyWrongNoSubjectsAndServerDownStayOnLogin() throws Exception {
        // An empty password toasts at once without a request. The wrong password below gives the
        // second toast, which is why exactly 2 toasts are counted.
        LoginActivity a = login("stu01", "");
        assertEquals(a.getString(R.string.login_null_error_tag), ShadowToast.getTextOfLatestToast());

        ((EditText) a.findViewById(R.id.edt_login_password)).setText("000000");
        a.findViewById(R.id.btn_login).performClick();
        String dataError = a.getString(R.string.login_data_error);
        TestSupport.waitUntil(() -> dataError.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, ShadowToast.shownToastCount()); // the empty field sent no request
        assertFalse(a.isFinishing());
        // A failed login leaves no user info in the application.
        assertNull(CustomApplication.getInstance().getUserInfo());

        login(a, "stu03", "111111"); // signed in, but the class has no subjects yet
        String fail = a.getString(R.string.login_fail_error);
        TestSupport.waitUntil(() -> fail.equals(ShadowToast.getTextOfLatestToast()));
        // Sleeps, then runs the main looper, so any late step after the fail toast would have
        // happened before the check that the screen is still open.
        Thread.sleep(300);
        shadowOf(getMainLooper()).idle();
        assertFalse(a.isFinishing());
        // Clears the earlier fail toast, so the next wait matches a new one rather than the one
        // already shown.
        ShadowToast.reset();

        TestSupport.stopServer();
        login(a, "stu01", "123456");
        // With the server down, the correct credentials also give the fail toast.
        TestSupport.waitUntil(() -> fail.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
    }
}
