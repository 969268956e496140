/*
 * Drives the chat service under Robolectric. MainActivity's start intent becomes a running
 * service, and a message pushed through the chat client's deliverMessages is counted as broadcasts
 * of ACTION. Disconnect codes fired through notifyDisconnected are then checked against toasts,
 * the notification, and whether the service stops itself. setUp starts the server and signs in,
 * then clears the activity stack, so each test begins with no open activity; tearDown clears it
 * again before stopping the server. Every delivery or disconnect is followed by idling the main
 * looper, because the service's reactions are posted there.
 */
package com.bellatro.szxystudent.server;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.bellatro.szxystudent.R;
import com.bellatro.szxystudent.TestSupport;
import com.bellatro.szxystudent.tool.AppManager;
import com.bellatro.szxystudent.ui.MainActivity;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMOptions;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

/** The chat service, fed through the chat stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HXServiceTest {
    /**
     * The action the service broadcasts when it relays. broadcasts() counts only intents with this
     * action, so other broadcasts from the app do not change the counts.
     */
    private static final String ACTION = "com.bellatro.szxystudent.hx.user.error";
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestSupport.startServer();
        TestSupport.signIn();
        // Closes the activities left by sign-in. The first disconnect(206) depends on no activity
        // being open to take the notification path.
        AppManager.getAppManager().exit();
    }

    @After
    public void tearDown() {
        AppManager.getAppManager().exit();
        TestSupport.stopServer();
    }

    /**
     * Counts over every broadcast sent since the test began, so the count only grows. After one
     * relayed message it is 1, and it stays 1 after destroy, which shows no second relay.
     */
    private int broadcasts() {
        int n = 0;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            n += ACTION.equals(i.getAction()) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void mainStartsServiceThatRelaysChatMessagesAndBinds() {
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(HXService.class.getName(), start.getComponent().getClassName());
        // startCommand(0, 1) passes no flags and start id 1. The intent is the one MainActivity
        // started, so the service sees the same intent.
        ServiceController<HXService> c = Robolectric.buildService(HXService.class, start).create().startCommand(0, 1);
        HXService service = c.get();
        deliverMessage();
        assertEquals(1, broadcasts());
        // onBind returns a MyBinder whose getService hands back this same instance, which is what
        // assertSame checks.
        assertSame(service, ((HXService.MyBinder) service.onBind(start)).getService());
        c.destroy(); // a stopped service relays no more
        deliverMessage();
        assertEquals(1, broadcasts());
    }

    private static void deliverMessage() {
        EMClient.getInstance().chatManager().deliverMessages(
                Collections.singletonList(EMMessage.createTxtSendMessage("你好", "1001")));
        // Runs the work posted to the main looper before the broadcast count is read.
        shadowOf(getMainLooper()).idle();
    }

    /** A new service, alone with the chat client as after an app start, hears the code; whether it stopped itself. */
    private boolean disconnect(int code) {
        // Re-initialising the client with fresh options means the only listener is the new
        // service, as after an app start.
        EMClient.getInstance().init(app, new EMOptions());
        ServiceController<HXService> service = Robolectric.buildService(HXService.class).create();
        EMClient.getInstance().notifyDisconnected(code);
        shadowOf(getMainLooper()).idle();
        // True only if the service called stopSelf. destroy then detaches it, so the next call
        // starts from a new service.
        boolean stopped = shadowOf(service.get()).isStoppedBySelf();
        service.destroy();
        return stopped;
    }

    @Test
    public void disconnectCodes() {
        NotificationManager notes = app.getSystemService(NotificationManager.class);
        // Code 207 stops the service and toasts the account-removed text.
        assertTrue(disconnect(207));
        assertEquals(app.getString(R.string.accout_remove_by_administor), ShadowToast.getTextOfLatestToast());

        assertTrue(disconnect(206)); // no activity open
        // With no activity open, 206 stops the service and posts exactly one notification with id
        // 1, whose title and text are checked below.
        assertEquals(1, shadowOf(notes).size());
        Notification note = shadowOf(notes).getNotification(1);
        assertEquals("学生微课", shadowOf(note).getContentTitle());
        assertEquals("系统消息:您的账号已在其他设备登录", shadowOf(note).getContentText());
        Robolectric.buildActivity(MainActivity.class).setup();
        // Once MainActivity is open, 206 does not stop the service; it sends the ACTION broadcast
        // instead, and the notification count stays at 1.
        assertFalse(disconnect(206));
        assertEquals(1, broadcasts());
        assertEquals(1, shadowOf(notes).size());

        assertTrue(disconnect(2)); // network up
        assertEquals(app.getString(R.string.can_not_connect_to_chat_server), ShadowToast.getTextOfLatestToast());
        // Clearing the active network makes the same code 2 toast the no-network text instead of
        // the cannot-connect text.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertTrue(disconnect(2));
        assertEquals(app.getString(R.string.network_unuseful), ShadowToast.getTextOfLatestToast());
    }
}
