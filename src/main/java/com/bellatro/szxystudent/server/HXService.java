/*
 * Runs the Hyphenate EMClient side of the app as an Android service: onCreate registers a
 * connection listener and a message listener, and onDestroy removes both and logs out of the
 * client. Received messages, and a login elsewhere while the app has open activities, become
 * action-only broadcasts posted through a main-thread handler. The other disconnect errors show a
 * toast or notification and stop the service. The isStop flag, set when the service chooses to
 * stop and again in onDestroy, lets a repeated disconnect callback toast and stop only once.
 * Binding returns MyBinder, which hands out this service instance.
 */
package com.bellatro.szxystudent.server;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.util.NetUtils;
import com.bellatro.szxystudent.tool.AppManager;
import com.bellatro.szxystudent.ui.R;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 环信服务
 */
public class HXService extends Service {
	private final String TAG = "HXService";
    private boolean isStop;// 是否结束service
    private Resources resources;
    /**
     * Created while the service is constructed, so runnables posted from the disconnect callback
     * run on that thread, the main thread for a service, where toasts and stopSelf are called.
     */
    Handler myHandler= new Handler();  
    /**
     * Kept in a field so the very same instance can be removed in onDestroy.
     */
    private final EMConnectionListener connectionListener = new MyConnectionListener();
	@Override
	public IBinder onBind(Intent arg0) {
		
      // Each bind returns a new binder, but every one returns this same service from getService.
      return new MyBinder();
	}
	
	@Override
	public void onCreate() {
		Log.d(TAG, "server 服务启动");
        // Cached for the string lookups done later inside the disconnect runnable.
        resources = getResources();
        //注册一个监听连接状态的listener
        EMClient.getInstance().addConnectionListener(connectionListener);
        
        //注册消息监听
        EMClient.getInstance().chatManager().addMessageListener(msgListener);
		
		isStop = false;
		super.onCreate();
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}
    public ProgressDialog proDialog = null;
    private Executor executor = Executors.newSingleThreadExecutor();
	
	/**
	 * Separate from myHandler, but also built at construction, so sendNotifyBroadcast always
	 * broadcasts from the main thread whatever thread calls it.
	 */
	private Handler handler = new Handler();
	/**
	 * 提示UI更新数据
	 * @param action
	 */
	private void sendNotifyBroadcast(final String action)
	{
		handler.post(new Runnable() {

			@Override
			public void run() {
				// The intent carries only the action, no extras, so receivers learn nothing about
				// which message or error caused it.
				HXService.this.sendBroadcast(new Intent(action));
			}
		});
	}

	//消息监听类
	 EMMessageListener msgListener =new EMMessageListener() {
         @Override
         public void onMessageReceived(List<EMMessage> messages) {
             //收到消息  
             Log.d(TAG, "收到消息");

             // One broadcast goes out per message in the batch, so three messages give three
             // identical broadcasts, using the same action as the login-elsewhere case.
             for (EMMessage message : messages) {
                 //通知UI界面
                 sendNotifyBroadcast("com.bellatro.szxystudent.hx.user.error");
             }
         }

         @Override
         public void onCmdMessageReceived(List<EMMessage> messages) {

             //收到透传消息
             Log.d(TAG, "收到透传消息");

         }

         @Override
         public void onMessageReadAckReceived(List<EMMessage> messages) {

             //收到已读回执
             Log.d(TAG, "收到已读回执");

         }

         @Override
         public void onMessageDeliveryAckReceived(List<EMMessage> message) {

             //收到已送达回执
             Log.d(TAG, "收到已送达回执");

         }

         @Override
         public void onMessageChanged(EMMessage message, Object change) {

             //消息状态变动
             Log.d(TAG, "消息状态变动");

         }
     };
	
	/**
	 * 实现连接监听类
	 */
    private class MyConnectionListener implements EMConnectionListener {
        @Override
        public void onConnected() {
        }

        @Override
        public void onDisconnected(final int error) {
            
        	//刷新UI
        	myHandler.post(new Runnable() {
                public void run() {
                    if (error == 207) { //此用户已经被移除
                        Log.d(TAG, "显示帐号已经被移除");
                        try {
	                        // Checking and setting isStop before stopSelf means a second
	                        // disconnect arriving before the service dies shows no second toast.
	                        if (!isStop) {
	                        	isStop = true;
	                            Toast.makeText(getApplicationContext(), R.string.accout_remove_by_administor, Toast.LENGTH_SHORT).show();
	                            stopSelf();
	                        }
                        } catch (Exception e) {
                            System.out.println(e.toString());
                        }
                    } else if (error == 206) { //用户在其他手机登录
                        Log.d(TAG, "帐号在其他设备登陆");
                    
                        if (AppManager.getAppManager().isEmpty()) { //处于后台
                            if (!isStop) {
                                isStop = true;
                                // An empty class name is passed; because this branch runs only
                                // when AppManager is empty, showPushInformation also sees it empty
                                // and attaches no click intent.
                                showPushInformation(resources.getString(R.string.system), resources.getString(R.string.hx_connection_conflict), "");
                                stopSelf();
                            }
                        } else { //前台
                        	Log.d(TAG, "异地登陆的消息");
                            // This branch keeps the service running and is not guarded by isStop,
                            // so each such disconnect sends another broadcast.
                            sendNotifyBroadcast("com.bellatro.szxystudent.hx.user.error");
                        }
                    } else {
                        // With a network present the disconnect is treated as the chat server
                        // being unreachable; without one it is treated as the device being
                        // offline.
                        if (NetUtils.hasNetwork(getApplicationContext())) { // 如果连接不到聊天服务器
                            Log.d(TAG, "连接不到聊天服务器");
                                               
                            try {
	                            if (!isStop) {
	                                isStop = true;
	                                Toast.makeText(getApplicationContext(), resources.getString(R.string.can_not_connect_to_chat_server), Toast.LENGTH_SHORT).show();
	                                stopSelf();
	                            }
                            } catch (Exception e) {
                                System.out.println(e.toString());
                            }
                            
                        } else { //当前网络不可用，请检查网络设置
                            Log.d(TAG, "当前网络不可用，请检查网络设置");
                            try {
	                            if (!isStop) {
	                                isStop = true;
	                                Toast.makeText(getApplicationContext(), resources.getString(R.string.network_unuseful), Toast.LENGTH_SHORT).show();
	                                stopSelf();
	                            }
                            } catch (Exception e) {
                                System.out.println(e.toString());
                            }
                        }
                    }

                }
            });
        	
        }
    }

    // 绑定服务 获取中间人对象
    public class MyBinder extends Binder {

    	public HXService getService() {
    		return HXService.this;
    	}

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("test", "hxserviceonStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
    	// Set first so a disconnect runnable already queued on myHandler finds isStop true and
    	// skips its guarded toast-and-stop branches.
    	isStop = true;
    	EMClient.getInstance().removeConnectionListener(connectionListener);
    	EMClient.getInstance().chatManager().removeMessageListener(msgListener);
    	//可以结束掉服务
		EMClient.getInstance().logout(true); //退出环信服务
        super.onDestroy();
    }
    
    
    // 显示通知栏消息, whoSend为发送者，information为消息内容,className为接收消息页面
    public void showPushInformation(String whoSend, String information, String className) {
        String ns = Context.NOTIFICATION_SERVICE;
        Context ctx = getApplicationContext();

        NotificationManager mNotificationManager = (NotificationManager) ctx.getSystemService(ns);

        // The icon and the app name as ticker are passed to the old three-argument Notification
        // constructor, and the title and text are then put into its extras.
        int icon = R.mipmap.logostu;
        CharSequence tickerText = ctx.getResources().getString(R.string.app_name);
        long when = System.currentTimeMillis();

        Notification notification = new Notification(icon, tickerText, when);

        // Plain assignment replaces any default flags, leaving only auto-cancel, so the
        // notification clears when tapped.
        notification.flags = Notification.FLAG_AUTO_CANCEL;

        CharSequence contentTitle = ctx.getResources().getString(R.string.app_name);

        CharSequence contentText = information;
        // With a sender the text reads sender, colon, message, for example "System:conflict"; with
        // a null or empty sender it is the message alone.
        if (!TextUtils.isEmpty(whoSend)) {
            contentText = whoSend + ":" + information;
        }
        notification.extras.putCharSequence(Notification.EXTRA_TITLE, contentTitle);
        notification.extras.putCharSequence(Notification.EXTRA_TEXT, contentText);
        Intent notificationIntent = null;
        // A click target is built only while AppManager is not empty; otherwise the notification
        // opens nothing when tapped.
        if (!AppManager.getAppManager().isEmpty()) {
            notificationIntent = new Intent();
            notificationIntent.setClassName(ctx, className);
        }
        if (notificationIntent != null) {
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Request code 0 with no PendingIntent flags, so repeated calls can share one
            // PendingIntent for the same intent.
            PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0,
                    notificationIntent, 0);
            notification.contentIntent = contentIntent;
        }
        // A fixed id of 1 means each new notification replaces the previous one rather than
        // stacking.
        mNotificationManager.notify(1, notification);
    }

}
