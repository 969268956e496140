// A small stand-in for outside code that no registry serves (the chat SDK): a local client with
// no chat server behind it. It records who logged in, keeps the listeners it is given, and
// notifyDisconnected / EMChatManager.deliverMessages pass events on to them.
package com.hyphenate.chat;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMClient {

    /** The code a login with an empty user name or password fails with. */
    public static final int ERROR_EMPTY_USER_OR_PASSWORD = 1;

    private static final String TAG = "EMClient";
    private static EMClient instance;

    private boolean debugMode;
    private volatile boolean connected;
    private volatile String loggedInUser;
    private List<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<EMConnectionListener>();
    private EMChatManager chatManager = new EMChatManager();
    private EMGroupManager groupManager = new EMGroupManager();

    private EMClient() {
    }

    public static synchronized EMClient getInstance() {
        if (instance == null) {
            instance = new EMClient();
        }
        return instance;
    }

    /**
     * Starts a fresh session for the app: logged out, with no listeners or loaded data. The
     * context and options have nothing to set up in this stand-in.
     */
    public synchronized void init(Context context, EMOptions options) {
        connected = false;
        loggedInUser = null;
        connectionListeners = new CopyOnWriteArrayList<EMConnectionListener>();
        chatManager = new EMChatManager();
        groupManager = new EMGroupManager();
    }

    /** When on, every login, logout and disconnect is logged. */
    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    /**
     * Logs in on the calling thread: an empty user or password answers onError; otherwise the
     * client is connected as that user, the connection listeners hear onConnected, and the
     * callback onSuccess.
     */
    public void login(String user, String password, EMCallBack callback) {
        if (TextUtils.isEmpty(user) || TextUtils.isEmpty(password)) {
            if (debugMode) {
                Log.d(TAG, "login refused: empty user or password");
            }
            callback.onError(ERROR_EMPTY_USER_OR_PASSWORD, "user name or password is empty");
            return;
        }
        loggedInUser = user;
        connected = true;
        if (debugMode) {
            Log.d(TAG, "logged in as " + user);
        }
        for (EMConnectionListener listener : connectionListeners) {
            listener.onConnected();
        }
        callback.onSuccess();
    }

    public boolean isConnected() {
        return connected;
    }

    /** The user of the last successful login, or null once logged out. */
    public String getLoggedInUser() {
        return loggedInUser;
    }

    /** Disconnects and forgets the user; the listeners are not told (as on a normal logout). */
    public void logout(boolean unbindToken) {
        if (debugMode) {
            Log.d(TAG, "logout " + loggedInUser);
        }
        connected = false;
        loggedInUser = null;
    }

    /** Keeps the listener (once) for later connection events. */
    public void addConnectionListener(EMConnectionListener listener) {
        if (listener != null && !connectionListeners.contains(listener)) {
            connectionListeners.add(listener);
        }
    }

    public void removeConnectionListener(EMConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    /**
     * The connection was lost with the given code (e.g. 206 logged in elsewhere, 207 account
     * removed): the client is no longer connected, and every kept listener hears onDisconnected.
     */
    public void notifyDisconnected(int error) {
        connected = false;
        if (debugMode) {
            Log.d(TAG, "disconnected: " + error);
        }
        for (EMConnectionListener listener : connectionListeners) {
            listener.onDisconnected(error);
        }
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public EMGroupManager groupManager() {
        return groupManager;
    }
}
