/*
 * Starts the app from its launch intent under Robolectric and walks through the first screens.
 * LoginActivity must show its two fields and a button, then start WelcomeActivity. WelcomeActivity
 * ignores Back and finishes after 3 seconds of main-looper time. Each screen's decor view is saved
 * as a PNG under target/screens. If the start.account property holds "user:password", the test
 * also signs in and waits for MainActivity's study list to fill before saving it too.
 */
package com.bellatro.szxystudent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.bellatro.szxystudent.application.CustomApplication;
import com.bellatro.szxystudent.ui.LoginActivity;
import com.bellatro.szxystudent.ui.MainActivity;
import com.bellatro.szxystudent.ui.WelcomeActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** The README's start command: the launcher screen with the welcome screen over it; PNGs of the screens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {

    @Test
    public void launcherShowsWelcomeForThreeSeconds() throws Exception {
        // Confirms that Robolectric created the application through CustomApplication.
        assertTrue(RuntimeEnvironment.getApplication() instanceof CustomApplication);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, launch).setup();
        assertTrue(login.get().findViewById(R.id.edt_login_username) instanceof EditText);
        assertTrue(login.get().findViewById(R.id.edt_login_password) instanceof EditText);
        assertTrue(login.get().findViewById(R.id.btn_login) instanceof Button);

        // Robolectric records the intent LoginActivity started during setup instead of launching
        // it, so the test builds WelcomeActivity from that intent.
        Intent next = shadowOf(login.get()).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class, next).setup();
        screenshot(welcome.get(), "welcome");
        welcome.get().onBackPressed();
        assertFalse(welcome.get().isFinishing());

        // 2900 ms leaves the welcome screen open. The next 100 ms, reaching 3000, finishes it,
        // which pins the delay to 3 s within 100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertFalse(welcome.get().isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(welcome.get().isFinishing());
        // The welcome screen is destroyed before checking that the login screen underneath is
        // still usable.
        welcome.pause().stop().destroy();
        assertEquals(View.VISIBLE, login.get().findViewById(R.id.btn_login).getVisibility());
        screenshot(login.get(), "login");

        // The README's start command also signs in, against the stand-in it started before.
        String account = System.getProperty("start.account");
        // Without the property, the test ends after the two screenshots.
        if (account != null) {
            ((EditText) login.get().findViewById(R.id.edt_login_username)).setText(account.split(":")[0]);
            ((EditText) login.get().findViewById(R.id.edt_login_password)).setText(account.split(":")[1]);
            login.get().findViewById(R.id.btn_login).performClick();
            // waitUntil runs the main looper, which lets the login reply's callback run and start
            // MainActivity.
            TestSupport.waitUntil(() -> shadowOf(login.get()).peekNextStartedActivity() != null);
            ActivityController<MainActivity> main = Robolectric
                    .buildActivity(MainActivity.class, shadowOf(login.get()).getNextStartedActivity()).setup();
            // The test waits until at least one row is laid out, so the screenshot shows data.
            TestSupport.waitUntil(() -> ((ViewGroup) main.get().findViewById(R.id.study_recycler_view)).getChildCount() > 0);
            screenshot(main.get(), "main");
        }
    }

    static void screenshot(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // Uses the decor view's size after setup. A zero width or height would make createBitmap
        // throw.
        Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bmp));
        // The path is relative to the working directory. mkdirs returns false if the folder
        // already exists, which is fine here.
        new File("target/screens").mkdirs();
        try (OutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
            // PNG is lossless, so the quality argument is ignored.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
