/*
 * Shows the signed-in student's profile (head picture, name, class name), a checkbox whose state
 * is kept both in shared preferences and in CustomApplication, and entries that open the message
 * list or clear data and go to the login screen. Tapping the head picture opens a dialog offering
 * camera or gallery, and either result goes through the system crop activity. The cropped bitmap
 * is written to the cache directory and passed to ZoomRunnable on a single background thread,
 * which compresses it when ImageCompressTool says so. The resulting file is uploaded, and the
 * returned uuid is posted with the user id to set the head icon. The network steps report their
 * outcomes as messages to mHandler, which shows or dismisses the progress dialog and toasts, and
 * uploadFile is the state shared across all these steps.
 */
package com.bellatro.szxystudent.framgents;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.bellatro.szxystudent.application.CustomApplication;
import com.bellatro.szxystudent.basemodel.BasicObject;
import com.bellatro.szxystudent.dialog.CMProgressDialog;
import com.bellatro.szxystudent.http.HttpUtil;
import com.bellatro.szxystudent.ui.LoginActivity;
import com.bellatro.szxystudent.ui.MessageListActivity;
import com.bellatro.szxystudent.ui.R;
import com.bellatro.szxystudent.utils.Constants;
import com.bellatro.szxystudent.utils.FormatTools;
import com.bellatro.szxystudent.utils.ImageCompressTool;
import com.bellatro.szxystudent.utils.ImageLoaderUtil;
import com.bellatro.szxystudent.utils.ImageUtil;
import com.bellatro.szxystudent.utils.ServerResult;
import com.bellatro.szxystudent.utils.ServerUrl;
import com.bellatro.szxystudent.utils.TimeRender;
import com.bellatro.szxystudent.view.WaveView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.apache.http.Header;

public class UserFragment extends Fragment {
	/**
	 * Inflated once and kept, so a recreated fragment view returns the same tree and initView
	 * rebinds its listeners.
	 */
	private View contentView;
	private View sourceView;
	private CMProgressDialog waitingDialog;
	private Dialog sourceDialog;
	private WaveView photoBtn;
	private WaveView albumBtn;
	private WindowClickListener mWindowClickListener;
	private SharedPreferences mSharedPreferences;
	
	private ImageView user_head_pic;
	private TextView tx_user_name;
	private TextView tx_user_class_name;
	private CheckBox radioButtonMobile;
	private RelativeLayout rel_user_msg;
	private RelativeLayout rel_user_check_vs;
	private RelativeLayout rel_exit;
	/**
	 * One worker thread, so compressions run one at a time in the order their results arrive.
	 */
	private Executor executor = Executors.newSingleThreadExecutor();
	/**
	 * What values for mHandler; UPLOAD_FALSE and POST_FALSE both end in the same failure toast.
	 */
	private final int UPLOAD_SUCCESS = 1;
	private final int UPLOAD_FALSE = -1;
	
	private final int POST_SUCCESS = 2;
	private final int POST_FALSE = -2;
	
	private final int SHOW_DIALOG = 3;
	private final int DISMSS_DIALOG = 4;
	
	private final int ICON_FROM_PHOTO = 20; // 设置图标请求码--拍照
	private final int ICON_FROM_ALBUM = 21; // 设置图标请求码--图库
	/**
	 * Request code for the crop activity started by startPhotoZoom.
	 */
	private final int ICON_PHOTO_OK = 30;
	/**
	 * Set by photo() to the camera target, by the gallery result to the chosen file, and by
	 * zoomFinish to the file actually uploaded; POST_SUCCESS loads whatever it holds then.
	 */
	private File uploadFile;
	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (contentView == null) {
			contentView = inflater.inflate(R.layout.fragment_userinfo, null);
			sourceView = inflater.inflate(R.layout.image_source_dialog, null);
		}
		initView();
		return contentView;
	}

	private void initView() {
		// The preference file name and the key inside it are the same constant.
		mSharedPreferences = getActivity().getSharedPreferences(Constants.SAVE_MOBLIE_CHECK, Context.MODE_PRIVATE);
		
		rel_user_msg = (RelativeLayout) contentView.findViewById(R.id.rel_user_msg);
		rel_user_check_vs = (RelativeLayout) contentView.findViewById(R.id.rel_user_check_vs);
		rel_exit = (RelativeLayout)contentView.findViewById(R.id.rel_exit);
		
		waitingDialog = new CMProgressDialog(getActivity());
		waitingDialog.setCancelable(false);
		waitingDialog.setCanceledOnTouchOutside(false);
		waitingDialog.setCancelable(true);
		waitingDialog.setPrompt(getResources().getString(R.string.upload_head));

		// A new dialog is built on every initView call, reusing the one sourceView.
		sourceDialog = new Dialog(getActivity(), R.style.dialog_style);
		// On a second call sourceView still sits in the previous dialog, and a view has one parent.
		if (sourceView.getParent() != null) ((ViewGroup) sourceView.getParent()).removeView(sourceView);
		sourceDialog.setContentView(sourceView);
		sourceDialog.setCanceledOnTouchOutside(true);
		sourceDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		photoBtn = (WaveView)sourceView.findViewById(R.id.camera_btn);
		albumBtn = (WaveView)sourceView.findViewById(R.id.ablum_btn);
		radioButtonMobile = (CheckBox)contentView.findViewById(R.id.radioButtonMobile);
		
		user_head_pic = (ImageView) contentView.findViewById(R.id.user_head_pic);
		tx_user_name = (TextView) contentView.findViewById(R.id.tx_user_name);
		tx_user_class_name = (TextView) contentView.findViewById(R.id.tx_user_class_name);
		
		
		user_head_pic.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				sourceDialog.show();
			}
		});
		// The flag is restored and the box set before the listener is attached, so this initial
		// setChecked does not write back to preferences.
		CustomApplication.getInstance().setMobilePlay(mSharedPreferences.getBoolean(Constants.SAVE_MOBLIE_CHECK, false));
		radioButtonMobile.setChecked(CustomApplication.getInstance().isMobilePlay());
		// One editor is captured and reused; each toggle commits synchronously.
		final Editor editor = mSharedPreferences.edit();
		radioButtonMobile.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean bool) {
				System.out.println("现在状态是:"+ bool);
				CustomApplication.getInstance().setMobilePlay(bool);
				editor.putBoolean(Constants.SAVE_MOBLIE_CHECK, bool);
				editor.commit();
			}
		});
		
		ImageLoaderUtil.getInstance(getActivity()).ImageLoader(CustomApplication.getInstance().getUserInfo().getHeadUrl(), user_head_pic, 90, R.drawable.user_head);
		
		tx_user_name.setText(CustomApplication.getInstance().getUserInfo().getName());
		tx_user_class_name.setText(CustomApplication.getInstance().getmClassInfo().getName());
		rel_user_msg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				goToMsgActivity();
			}
		});
		rel_user_check_vs.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		});
		rel_exit.setOnClickListener(new OnClickListener() { 
			@Override
			public void onClick(View view) {
				extiGoToLoginActivity();
			}
		});
		
		mWindowClickListener = new WindowClickListener();
		photoBtn.setWaveClickListener(mWindowClickListener);
		albumBtn.setWaveClickListener(mWindowClickListener);
		
	}
	
	/**
	 * Clears application data, then starts LoginActivity; the host activity is not finished here.
	 */
	private void extiGoToLoginActivity(){
		CustomApplication.getInstance().cleanData();
		startActivity(new Intent(getActivity(), LoginActivity.class));
	}
	
	public void goToMsgActivity(){
		startActivity(new Intent(getActivity(), MessageListActivity.class));
	}
	// 拍照上传
	public void photo() {
		// Named by the current millisecond in FILE_ZOOM_DIR and created empty beforehand, so
		// onActivityResult can tell from a length of zero that the camera wrote nothing; if
		// creation fails, no camera is launched.
		uploadFile = new File(Constants.FILE_ZOOM_DIR, System.currentTimeMillis()+ ".png"); 
		if(!uploadFile.getParentFile().exists()){
			uploadFile.getParentFile().mkdirs();
		}
		if(!uploadFile.exists()){
			try {
				uploadFile.createNewFile();
			} catch (IOException e) {
				Log.e("onPhoto error", e.toString());
				return;
			}
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// With EXTRA_OUTPUT the camera writes its image into uploadFile instead of returning it in
		// the result.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(uploadFile));
		startActivityForResult(intent, ICON_FROM_PHOTO);
	}

	// 通过图库上传
	public void album() {
		Intent intentFromGallery = new Intent();
		intentFromGallery.setType("image/*"); 
		intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intentFromGallery, ICON_FROM_ALBUM);
	}
	
	private void showDialog(){
		// SHOW_DIALOG is sent both by zoomStart and by the upload's onStart, so the second one
		// finds the dialog showing and does nothing.
		if(waitingDialog != null && !waitingDialog.isShowing()){
			waitingDialog.show();
		}
	}
	
	private void dismissDialog(){
		if(waitingDialog != null){
			waitingDialog.dismiss();
		}
	}

	/**
	 * Both callbacks are invoked on the executor thread by ZoomRunnable.
	 */
	private interface ZoomListener {
		public void zoomStart();

		public void zoomFinish(File zoomFile);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored without any message.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == ICON_FROM_PHOTO) { // 调用照相机
				// A zero length means the file prepared by photo() is still empty.
				if (uploadFile != null && uploadFile.length() > 0) {
					startPhotoZoom(Uri.fromFile(uploadFile));
				}
			} else if (requestCode == ICON_FROM_ALBUM) { // 调用图库
				// Resolves the gallery Uri to a file path; when no file exists there, UPLOAD_FALSE
				// toasts failure and no crop starts.
				String path = ImageUtil.getImagePath(getActivity(), data.getData());
				uploadFile = new File(path);
				if (uploadFile.exists()) {
					startPhotoZoom(Uri.fromFile(uploadFile));
				} else {
					mHandler.sendEmptyMessage(UPLOAD_FALSE);
				}
			} else if (requestCode == ICON_PHOTO_OK) { // Bitmap
				// The crop activity returns its bitmap under the "data" extra because
				// startPhotoZoom asks for return-data.
				Bundle extras = data.getExtras();
				if (extras != null) {
					Bitmap photo = extras.getParcelable("data");
					if (photo != null) {
						// The bitmap is saved under the cache directory with a name built from the
						// current date and time, then that file is handed to the executor for
						// compression.
						String newPath = Constants.FILEPATH_CACHE + "/" + TimeRender.getDate("MMddHHmmsssss") + ".png";
						File file = new File(newPath);
						if(!file.exists()){
							FormatTools.getInstance().saveMyBitmap(newPath, photo, 80);
						}
						if (newPath != null) {
							if (file.exists()) {
								executor.execute(new ZoomRunnable(file, zoomListener));
							} else {
								mHandler.sendEmptyMessage(UPLOAD_FALSE);
							}
						} else {
							mHandler.sendEmptyMessage(UPLOAD_FALSE);
						}
					}
				}
			}
		}
	}

	/**
	 * Asks the system crop activity for a 1:1 crop scaled to 320 by 320 and returned as a bitmap
	 * in the result extras, which is why the ICON_PHOTO_OK branch reads extras rather than a file.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, ICON_PHOTO_OK);
	}

	/**
	 * First request: posts the file as the multipart field "file"; on a success code the response
	 * data is a uuid handed to changeIcon, and every other outcome queues the failure toast and
	 * then the dialog dismissal.
	 */
	private void uploadIconFile(File iconFile) {
		if (iconFile != null) {
			final String url = ServerUrl.getInstance().getPostFile();
			final RequestParams params = new RequestParams();
			try {
				params.put("file", iconFile);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			HttpUtil.post(getActivity(), url, params, new TextHttpResponseHandler() {
				@Override
				public void onSuccess(int state, Header[] header, String response) {
					// A null or empty body is treated as a failed upload.
					if (response != null && !TextUtils.isEmpty(response)) {
						BasicObject<String> object = new BasicObject<String>();
						object.fromJson(response, String.class);
						String code = object.getResult();
						if (ServerResult.isRequestSuccess(code)) {
							String uuid = object.getData();
							if (uuid != null && !TextUtils.isEmpty(uuid)) { // 上传成功
								// No DISMSS_DIALOG here, so the progress dialog stays up until
								// changeIcon's request ends.
								changeIcon(uuid);
							} else {
								mHandler.sendEmptyMessage(UPLOAD_FALSE);
								mHandler.sendEmptyMessage(DISMSS_DIALOG);
							}
						} else {
							mHandler.sendEmptyMessage(UPLOAD_FALSE);
							mHandler.sendEmptyMessage(DISMSS_DIALOG);
						}
					} else {
						mHandler.sendEmptyMessage(UPLOAD_FALSE);
						mHandler.sendEmptyMessage(DISMSS_DIALOG);
					}
				}

				@Override
				public void onFailure(int state, Header[] header, String response, Throwable throwable) {
					mHandler.sendEmptyMessage(UPLOAD_FALSE);
					mHandler.sendEmptyMessage(DISMSS_DIALOG);
				}

				@Override
				public void onStart() {
					super.onStart();
					// Runs when the request begins; the dialog may already be showing from
					// zoomStart.
					mHandler.sendEmptyMessage(SHOW_DIALOG);
				}
			});
		} else {
			mHandler.sendEmptyMessage(UPLOAD_FALSE);
			mHandler.sendEmptyMessage(DISMSS_DIALOG);
		}
	}
	
	/**
	 * Second request: binds the uploaded uuid to the user's web id; success sends POST_SUCCESS,
	 * and every path ends with DISMSS_DIALOG.
	 */
	private void changeIcon(String uuid) {
		if (uuid != null) {
			final String url = ServerUrl.getInstance().getPostHead();
			final RequestParams params = new RequestParams();
			params.put("userId", CustomApplication.getInstance().getUserInfo().getWebUserId().toString());
			params.put("iconUuid", uuid);
			Log.v("uuid", uuid);
			HttpUtil.post(getActivity(), url, params, new TextHttpResponseHandler() {
				@Override
				public void onSuccess(int state, Header[] header, String response) {
					Log.v("response", String.valueOf(response));
					if (response != null && !TextUtils.isEmpty(response)) {
						BasicObject<String> object = new BasicObject<String>();
						object.fromJson(response, String.class);
						String code = object.getResult();
						if (ServerResult.isRequestSuccess(code)) {
							mHandler.sendEmptyMessage(POST_SUCCESS);
							mHandler.sendEmptyMessage(DISMSS_DIALOG);
						} else {
							mHandler.sendEmptyMessage(POST_FALSE);
							mHandler.sendEmptyMessage(DISMSS_DIALOG);
						}
					} else {
						mHandler.sendEmptyMessage(POST_FALSE);
						mHandler.sendEmptyMessage(DISMSS_DIALOG);
					}
				}

				@Override
				public void onFailure(int state, Header[] header, String response, Throwable throwable) {
					Log.v("response", String.valueOf(response));
					mHandler.sendEmptyMessage(POST_FALSE);
					mHandler.sendEmptyMessage(DISMSS_DIALOG);
				}
			});
		} else {
			mHandler.sendEmptyMessage(POST_FALSE);
			mHandler.sendEmptyMessage(DISMSS_DIALOG);
		}
	}
	
	/**
	 * Called on the executor thread, so it touches no views and only sends or posts to mHandler.
	 */
	private ZoomListener zoomListener = new ZoomListener() {
		@Override
		public void zoomStart() {
			mHandler.sendEmptyMessage(SHOW_DIALOG);
		}
		@Override
		public void zoomFinish(final File zoomFile) {
			// The upload is posted to mHandler so it starts on the handler's thread, not on the
			// thread that ran the compression. uploadFile then names the file uploaded, which
			// POST_SUCCESS shows.
			uploadFile = zoomFile;
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					uploadIconFile(zoomFile);
				}
			});
		}
	};

	/**
	 * Shared by both source buttons and dispatched by view id; after any click the source dialog
	 * is closed.
	 */
	private class WindowClickListener implements WaveView.WaveClickListener {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.camera_btn:
				photo();
				break;
			case R.id.ablum_btn:
				album();
				break;
			}
			if (sourceDialog != null && sourceDialog.isShowing()) {
				sourceDialog.dismiss();
			}
		}
	}
	
	/**
	 * Compresses the cropped image when needed, then always reports a file to zoomFinish.
	 */
	public class ZoomRunnable implements Runnable {
		private File cacheFile;
		private ZoomListener listener;
		public ZoomRunnable(File file, ZoomListener listener) {
			cacheFile = file;
			this.listener = listener;
		}
		@Override
		public void run() {
			if (listener != null) {
				listener.zoomStart();
			}
			// When no compression is needed, the cropped file itself is uploaded.
			if (ImageCompressTool.isNeedZoom(cacheFile.getAbsolutePath())) {
				// The compressed copy is a new jpeg in FILE_ZOOM_DIR named by the current
				// millisecond.
				File tagFile = new File(Constants.FILE_ZOOM_DIR, System.currentTimeMillis()+ ".jpeg");
				boolean flag = false;
				try {
					flag = ImageCompressTool.compress(cacheFile.getAbsolutePath(), tagFile.getAbsolutePath());
				} catch (Exception e) {
				}
				// If compress returns false or throws, cacheFile stays the original, so the upload
				// still gets a readable file.
				if (flag) {
					cacheFile = tagFile;
				}
			}
			if (listener != null) {
				listener.zoomFinish(cacheFile);
			}
		}
	}

	/**
	 * A Handler built with no Looper binds to the thread that creates the fragment, so these cases
	 * and the upload posted from zoomFinish all run on that thread.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A reply that arrives after the user left the screen has no screen to show on.
			if (!isAdded()) return;
			switch (msg.what) {
			case SHOW_DIALOG:
				showDialog();
				break;
			case DISMSS_DIALOG:
				dismissDialog();
				break;
			case UPLOAD_FALSE:
				Toast.makeText(getActivity(),getResources().getText(R.string.update_head_false), Toast.LENGTH_LONG).show();
				break;
			case POST_FALSE:
				Toast.makeText(getActivity(),getResources().getText(R.string.update_head_false), Toast.LENGTH_LONG).show();
				break;
			case POST_SUCCESS:
				ImageLoaderUtil.getInstance(getActivity()).ImageLoader("file://"+uploadFile,user_head_pic, 90, R.drawable.user_head);
				Toast.makeText(getActivity(),getResources().getText(R.string.update_head_success), Toast.LENGTH_LONG).show();
				break;
			}
		}
	};
}
