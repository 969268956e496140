/*
 * Signs a student in through a chain of three HTTP posts and then opens the main screen. A click
 * on the login button posts the typed account and password. Each response callback only forwards
 * its body text or status code as a message to handler, which parses it on the main thread and
 * then either starts the next request or shows an error. The order is login, then the subject
 * list, then class info, and one waiting dialog stays up from the start of the login request until
 * the chain ends. A successful login also starts a separate chat-server login whose outcome is
 * only logged.
 */
package com.bellatro.szxystudent.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.bellatro.szxystudent.R;
import com.bellatro.szxystudent.application.CustomApplication;
import com.bellatro.szxystudent.basemodel.BasicObject;
import com.bellatro.szxystudent.bean.ClassInfo;
import com.bellatro.szxystudent.bean.SubjectBean;
import com.bellatro.szxystudent.bean.UserInfo;
import com.bellatro.szxystudent.dialog.CMProgressDialog;
import com.bellatro.szxystudent.http.HttpUtil;
import com.bellatro.szxystudent.http.RequestParamsUtil;
import com.bellatro.szxystudent.tool.AppManager;
import com.bellatro.szxystudent.utils.Constants;
import com.bellatro.szxystudent.utils.ResolveJsonHelper;
import com.bellatro.szxystudent.utils.ServerResult;
import com.bellatro.szxystudent.utils.ServerUrl;

import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

	private SharedPreferences mSharedPreferences;
	/** 登陆按钮 */
	private Button btn_login;
	/** 用户名 */
	private EditText edt_login_username;
	/** 密码 */
	private EditText edt_login_password;
	/** 等待提示框 */
	private CMProgressDialog waitingDialog;
	/**
	 * Message codes for handler: the negative values mark a failed step, and 0 to 2 mark the
	 * successful steps in the order the chain runs them (login, subjects, classes).
	 */
	private final int FAILURE = -1;
	private final int GETSUBJCET_FAILUER = -2;
	private final int GETCLASS_FAILUER = -3;
	private final int USER_LOGIN_SUCCESS = 0;
	private final int GET_SUBJCET_SUCCESS = 1;
	private final int GET_CLASS_SUCCESS = 2;

	public LoginActivity() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		init();
		// The welcome screen is launched on top only on a fresh start from the launcher, not on
		// recreation after a configuration change, so this login form is already underneath when
		// the welcome screen finishes.
		if (savedInstanceState == null && Intent.ACTION_MAIN.equals(getIntent().getAction())) startActivity(new Intent(this, WelcomeActivity.class));
	}

	public void init() {
		btn_login = (Button) findViewById(R.id.btn_login);
		edt_login_username = (EditText) findViewById(R.id.edt_login_username);
		edt_login_password = (EditText) findViewById(R.id.edt_login_password);
		mSharedPreferences = this.getSharedPreferences(
				Constants.SAVE_ACCOUNT_SHAREPREFERENCE, Activity.MODE_PRIVATE);
		// Fields are prefilled from the saved preferences, and a missing key gives an empty
		// string. A successful login removes the "pwd" key, so after that the password box starts
		// empty.
		if (mSharedPreferences != null) {
			edt_login_username.setText(mSharedPreferences
					.getString("account", ""));
			edt_login_password.setText(mSharedPreferences
					.getString("pwd", ""));
		}
		waitingDialog = new CMProgressDialog(this);
		waitingDialog.setCancelable(false);
		waitingDialog.setCanceledOnTouchOutside(false);
		// The last call wins, so the dialog ends up cancelable by the back key while taps outside
		// it are still ignored.
		waitingDialog.setCancelable(true);
		waitingDialog.setPrompt(getResources().getString(
				R.string.login_loging_tag));
		btn_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				logingLogic();
			}
		});
	}

	/** 处理登陆网络请求业务 */
	private void logingLogic() {
		String userName = edt_login_username.getText().toString();
		String pwd = edt_login_password.getText().toString();
		// Both fields must be non-empty, and the text is not trimmed, so an entry of only spaces
		// passes this check. Otherwise only a toast is shown and no request is sent.
		if (!userName.isEmpty() && !pwd.isEmpty()) {
			RequestParams params = RequestParamsUtil.LoginParams(this,
					userName, pwd, new Date().getTime() + "");
			HttpUtil.post(this, ServerUrl.getInstance().getLoginUrl(), params,
					new JsonHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							// Parsing is left to handler, so only the raw body text is passed on.
							// When that text is empty, the status code is sent with FAILURE
							// instead.
							if (!response.toString().isEmpty()) {
								handler.sendMessage(handler
										.obtainMessage(USER_LOGIN_SUCCESS,
												response.toString()));
							} else {
								handler.sendMessage(handler.obtainMessage(
										FAILURE, statusCode));

							}

						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							super.onFailure(statusCode, headers, responseString,
									throwable);
							handler.sendMessage(handler.obtainMessage(FAILURE,
									statusCode));
							// The dialog is dismissed here and again by the FAILURE case; the
							// second call finds it hidden and does nothing.
							if (waitingDialog != null) {
								waitingDialog.dismiss();
							}

						}

						// 连不上服务器时（没有回复）loopj调用的是这个方法
						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							// Delegating to the String overload makes both failure shapes send the
							// same message and dismiss the dialog.
							onFailure(statusCode, headers, (String) null, throwable);
						}

						@Override
						public void onStart() {
							// Only the login request shows the dialog; the subject and class
							// requests rely on it still being visible from here.
							super.onStart();
							if (waitingDialog != null) {
								waitingDialog.show();
							}

						}

					});
		} else {
			Toast.makeText(this,
					getResources().getText(R.string.login_null_error_tag),
					Toast.LENGTH_SHORT).show();
		}
	}

	private void getSubjcetData() {
		// The web user id stored by the login step is required. Without it no request is made, and
		// the failure message is posted directly, with the code also as its payload, which handler
		// ignores.
		if (CustomApplication.getInstance().getUserInfo() != null
				&& CustomApplication.getInstance().getUserInfo().getWebUserId() != null) {
			RequestParams params = RequestParamsUtil
					.getSubjectParams(CustomApplication.getInstance()
							.getUserInfo().getWebUserId());

			HttpUtil.post(this, ServerUrl.getInstance()
					.getQueryStudentSubjectsUrl(), params,
					new JsonHttpResponseHandler() {

						// This endpoint is handled as a JSON array, unlike the login and class
						// endpoints, which are handled as objects.
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONArray response) {
							super.onSuccess(statusCode, headers, response);
							if (!response.toString().isEmpty()) {
								handler.sendMessage(handler.obtainMessage(
										GET_SUBJCET_SUCCESS,
										response.toString()));
							} else {
								handler.sendMessage(handler.obtainMessage(
										GETSUBJCET_FAILUER, statusCode));

							}

						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							super.onFailure(statusCode, headers, responseString,
									throwable);
							handler.sendMessage(handler.obtainMessage(
									GETSUBJCET_FAILUER, statusCode));
							if (waitingDialog != null) {
								waitingDialog.dismiss();
							}

						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							onFailure(statusCode, headers, (String) null, throwable);
						}
					});
		} else {
			handler.sendMessage(handler.obtainMessage(GETSUBJCET_FAILUER,
					GETSUBJCET_FAILUER));
		}
	}

	/**
	 * Last request in the chain, started only after subjects were stored. It mirrors
	 * getSubjcetData but handles a JSON object and reports GETCLASS_FAILUER from its HTTP
	 * callbacks.
	 */
	private void getClassData() {
		if (CustomApplication.getInstance().getUserInfo() != null
				&& CustomApplication.getInstance().getUserInfo().getWebUserId() != null) {
			RequestParams params = RequestParamsUtil
					.getClassParams(CustomApplication.getInstance()
							.getUserInfo().getWebUserId());

			HttpUtil.post(this, ServerUrl.getInstance()
					.getQueryStudentClassUrl(), params,
					new JsonHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							if (!response.toString().isEmpty()) {
								handler.sendMessage(handler.obtainMessage(
										GET_CLASS_SUCCESS, response.toString()));
							} else {
								handler.sendMessage(handler.obtainMessage(
										GETCLASS_FAILUER, statusCode));

							}

						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							super.onFailure(statusCode, headers, responseString,
									throwable);
							handler.sendMessage(handler.obtainMessage(
									GETCLASS_FAILUER, statusCode));
							if (waitingDialog != null) {
								waitingDialog.dismiss();
							}

						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							onFailure(statusCode, headers, (String) null, throwable);
						}
					});
		} else {
			handler.sendMessage(handler.obtainMessage(GETSUBJCET_FAILUER,
					GETSUBJCET_FAILUER));
		}
	}

	/** 登陆环信 */
	private void loginHuanXin() {

		// Skipped when the chat client already has a connection. It uses the account field's text
		// at call time, and nothing in the login chain waits for its callbacks. On success they
		// load groups and conversations; otherwise they only log.
		if (!EMClient.getInstance().isConnected()) {
			EMClient.getInstance().login(
					edt_login_username.getText().toString(),
					"CHAT_PASSWORD_PLACEHOLDER", new EMCallBack() {//回调
						@Override
						public void onSuccess() {
							EMClient.getInstance().groupManager()
									.loadAllGroups();
							EMClient.getInstance().chatManager()
							.loadAllConversations();
							Log.d("LoginActivity", "登录聊天服务器成功！");
						}

						@Override
						public void onProgress(int progress, String status) {
							Log.d("LoginActivity", "progress=" + progress
									+ "  status=" + status);
						}

						@Override
						public void onError(int code, String message) {
							Log.d("LoginActivity", "登录聊天服务器失败！" + message);
						}
					});
		}
	}

	private void dismissDialog() {
		// Checking isShowing lets this be called after an HTTP callback has already dismissed the
		// dialog.
		if (waitingDialog != null && waitingDialog.isShowing()) {
			waitingDialog.dismiss();
		}
	}

	/**
	 * Created as a field with the no-argument constructor, so it is bound to the looper of the
	 * thread that builds the activity, and every step below runs there. Each success case either
	 * starts the next request or, on bad data, shows a toast and closes the dialog, which ends the
	 * chain.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String resulData = "";
			String code = "";
			switch (msg.what) {
			case USER_LOGIN_SUCCESS:
				resulData = (String) msg.obj;
				if (!resulData.isEmpty()) {
					UserInfo userInfo = ResolveJsonHelper
							.getInstance().getModel(resulData, UserInfo.class);
					// A user without a web user id is rejected, because the subject and class
					// requests are keyed by that id.
					if (userInfo != null && userInfo.getWebUserId() != null) {
						CustomApplication.getInstance().setUserInfo(userInfo);
						// Only the trimmed account name is saved, for prefilling next time; commit
						// writes synchronously.
						SharedPreferences.Editor editor = mSharedPreferences.edit();
						editor.putString("account", edt_login_username
								.getText().toString().trim());
						// The password is not kept in plain text; one saved earlier is removed.
						editor.remove("pwd");
						editor.commit();
						// The subject request and the chat login start together; moving on to the
						// main screen depends only on the HTTP chain.
						getSubjcetData();
						loginHuanXin();
					} else {
						Toast.makeText(
								LoginActivity.this,
								getResources().getText(
										R.string.login_data_error),
								Toast.LENGTH_LONG).show();
						dismissDialog();
					}

				} else {
					Toast.makeText(
							LoginActivity.this,
							getResources()
									.getText(R.string.login_data_error),
							Toast.LENGTH_LONG).show();
					dismissDialog();
				}

				break;
			case GET_SUBJCET_SUCCESS: // 获取学科信息
				resulData = (String) msg.obj;
				if (!resulData.isEmpty()) {
					List<SubjectBean> subjectBeanList = ResolveJsonHelper
							.getInstance().getModelArray(resulData,
									SubjectBean.class);
					// An empty subject list counts as a failure and stops the chain before the
					// class request.
					if (subjectBeanList != null && subjectBeanList.size() > 0) {
						CustomApplication.getInstance().setSubjectBean(
								subjectBeanList);
						getClassData();
					} else {

						Toast.makeText(
								LoginActivity.this,
								getResources().getText(
										R.string.login_fail_error),
								Toast.LENGTH_LONG).show();
						dismissDialog();
					}
				} else {
					Toast.makeText(
							LoginActivity.this,
							getResources().getText(
									R.string.login_fail_error),
							Toast.LENGTH_LONG).show();
					dismissDialog();
				}
				break;
			case GET_CLASS_SUCCESS: // 获取班级信息
				resulData = (String) msg.obj;

				if (!resulData.isEmpty()) {
					BasicObject<ClassInfo> result = new BasicObject<>();
					// The class response is a wrapper whose result code is checked by ServerResult
					// before its data is stored.
					result.fromJson(resulData, ClassInfo.class);
					code = result.getResult();
					if (ServerResult.isRequestSuccess(code)) {
						CustomApplication.getInstance().setmClassInfo(
								result.getData());
						// The dialog is closed before MainActivity starts. This activity is then
						// finished through AppManager, so back does not return to the login form.
						dismissDialog();
						LoginActivity.this.startActivity(new Intent(
								LoginActivity.this, MainActivity.class));

						AppManager.getAppManager()
								.finishActivity(LoginActivity.this);
					} else {
						Toast.makeText(
								LoginActivity.this,
								getResources().getText(
										R.string.login_fail_error),
								Toast.LENGTH_LONG).show();
						dismissDialog();
					}
				} else {
					Toast.makeText(
							LoginActivity.this,
							getResources().getText(
									R.string.login_fail_error),
							Toast.LENGTH_LONG).show();
					dismissDialog();
				}
				break;
			case FAILURE:
				Toast.makeText(LoginActivity.this,
						getResources().getText(R.string.login_fail_error),
						Toast.LENGTH_LONG).show();
				dismissDialog();
				break;
			case GETSUBJCET_FAILUER:
			case GETCLASS_FAILUER:
				Toast.makeText(LoginActivity.this,
						getResources().getText(R.string.login_fail_error),
						Toast.LENGTH_LONG).show();
				dismissDialog();
				break;

			default:
				break;
			}
		}

	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back closes the dialog and cancels the requests HttpUtil holds for this context. The
			// key still gets its default handling afterwards.
			if (waitingDialog != null && waitingDialog.isShowing()) {
				waitingDialog.dismiss();
			}
			HttpUtil.cancelRequests(this);
			break;
		}

		return super.onKeyDown(keyCode, event);
	}
}
