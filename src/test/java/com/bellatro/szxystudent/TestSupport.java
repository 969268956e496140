package com.bellatro.szxystudent;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bellatro.szxystudent.application.CustomApplication;
import com.bellatro.szxystudent.bean.ClassInfo;
import com.bellatro.szxystudent.bean.SubjectBean;
import com.bellatro.szxystudent.bean.UserInfo;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import school.SchoolServer;

/** Test support: the school's stand-in on a port of this JVM's own, and waits on the main looper. */
public final class TestSupport {
    /** This sandbox's port: Robolectric loads this class, and the app's ServerUrl, once per sandbox. */
    private static int port;
    private static SchoolServer server;

    /** (Re)starts the stand-in with its data file's state; the app's ServerUrl points at it. */
    public static SchoolServer startServer() throws Exception {
        stopServer();
        if (port == 0) {
            try (ServerSocket s = new ServerSocket(0)) {
                port = s.getLocalPort();
            }
        }
        System.setProperty("school.server.url", "http://127.0.0.1:" + port);
        server = SchoolServer.start(port);
        return server;
    }

    public static void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** What LoginActivity leaves after signing in stu01 of the stand-in's data (LoginActivityTest tests that path). */
    public static void signIn() {
        UserInfo user = new UserInfo();
        user.setWebUserId("1001");
        user.setName("李小明");
        user.setHeadUrl("");
        CustomApplication.getInstance().setUserInfo(user);
        List<SubjectBean> subjects = new ArrayList<>();
        for (String name : new String[]{"语文", "数学", "英语"}) {
            SubjectBean subject = new SubjectBean();
            subject.setName(name);
            subjects.add(subject);
        }
        CustomApplication.getInstance().setSubjectBean(subjects);
        ClassInfo team = new ClassInfo();
        team.setName("三年级二班");
        CustomApplication.getInstance().setmClassInfo(team);
    }

    /** Runs the main looper until done answers true, for 10 s at the most. */
    public static void waitUntil(Callable<Boolean> done) throws Exception {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!done.call() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.call());
    }
}
