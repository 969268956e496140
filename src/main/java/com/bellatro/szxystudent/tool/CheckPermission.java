/*
 * Drives the runtime permission flow for an activity. requestPermission does nothing when the
 * permission is granted; when the system says a rationale should be shown it first shows the app's
 * confirmation dialog, and otherwise it calls the system request at once. The dialog's buttons
 * report the choice to an optional IPermissionDialogListener, and confirming fires the system
 * request with the caller's request code, whose result arrives in that activity's
 * onRequestPermissionsResult. showJumpToDetailsDialog instead offers to open this app's system
 * settings page. One CMConfirmationDialog is created lazily and reused, with its listener and text
 * replaced on each show.
 */
package com.bellatro.szxystudent.tool;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.bellatro.szxystudent.dialog.CMConfirmationDialog;
import com.bellatro.szxystudent.ui.R;

public class CheckPermission {

    /**
     * Request codes are passed back in onRequestPermissionsResult so the activity can tell which
     * request answered.
     */
    public static final int REQUEST_READ_WIRTE_STORAGE_PERMISSION = 0;
    public static final int REQUEST_READ_WIRTE_CONTACT_PERMISSION = 1;

    /**
     * Optional; every use is null-checked, so without one the dialogs still work but no choice is
     * reported.
     */
    private IPermissionDialogListener listener;
    // 授权提示框
    private CMConfirmationDialog mCMConfirmationDialog;

    public void setPermissionDialogListener(IPermissionDialogListener listener) {
        this.listener = listener;
    }

    /**
     * 判断是否已拥有权限，防止不停的弹框
     */
    public boolean isHavePermission(Context context, String permission) {
        int pemissionType = ContextCompat.checkSelfPermission(context,
                permission);
        if (pemissionType == PackageManager.PERMISSION_GRANTED) {// 拥有权限
            return true;
        } else {// 没有权限
            return false;
        }
    }

    /**
     * 判断是否去系统设置页开启权限，true这个方法返回true表示你已经申请过权限了但是拒绝掉了，即系统弹框无效了；返回false 要么是第一次申请
     * 要么选择了不需要再询问
     */
    public boolean shouleShowRequestPersissionDialog(Activity activity,
                                                     String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity,
                permission);
    }

    // 申请权限
    public void requestPermission(final Activity activity, String noticeContent,
                                  final String permission, final int requestCode) {
        // Already granted: the method returns without any dialog or listener callback.
        if (!isHavePermission(activity, permission)) {
            if (shouleShowRequestPersissionDialog(activity, permission)) {
                showConfirmDialog(
                        activity,
                        noticeContent,
                        new CMConfirmationDialog.ConfirmationListener() {
                            @Override
                            public void onEnsure() {
                                if (mCMConfirmationDialog != null && mCMConfirmationDialog.isShowing()) {
                                    mCMConfirmationDialog.dismiss();
                                }
                                if (listener != null) {
                                    // The listener hears the confirm before the system prompt is
                                    // requested.
                                    listener.permissionReqConfirm(permission);
                                }
                                ActivityCompat.requestPermissions(activity, new String[]{permission},
                                        requestCode);
                            }

                            @Override
                            public void onCancel() {
                                if (mCMConfirmationDialog != null && mCMConfirmationDialog.isShowing()) {
                                    mCMConfirmationDialog.dismiss();
                                }

                                if (listener != null) {
                                    listener.permissionReqDeny(permission);
                                }
                            }
                        });
            } else {
                // No rationale is due here, either on a first request or after the user chose not
                // to be asked again; in the latter case the system shows no prompt, and the caller
                // can offer showJumpToDetailsDialog once the denial comes back.
                ActivityCompat.requestPermissions(activity, new String[]{permission},
                        requestCode);
            }
        }
    }

    /**
     * 提示用户需要权限，跳转到系统设置页
     */
    public void showJumpToDetailsDialog(final Activity activity, final String permission) {
        showConfirmDialog(
                activity,
                activity.getResources().getString(
                        R.string.jump_to_app_detail_set_permission),
                new CMConfirmationDialog.ConfirmationListener() {

                    @Override
                    public void onEnsure() {
                        if (mCMConfirmationDialog != null && mCMConfirmationDialog.isShowing()) {
                            mCMConfirmationDialog.dismiss();
                        }
                        // Confirming opens settings but reports nothing to the listener; only
                        // cancel calls permissionReqDeny.
                        jumpToAppDetails(activity);
                    }

                    @Override
                    public void onCancel() {

                        if (mCMConfirmationDialog != null && mCMConfirmationDialog.isShowing()) {
                            mCMConfirmationDialog.dismiss();
                        }
                        if (listener != null) {
                            listener.permissionReqDeny(permission);
                        }
                    }
                });
    }

    /**
     * 跳转到应用信息界面，以避免后续有些特殊的权限从无到有的过程必须要用户手动操作，而安卓没有回调监听
     */
    public void jumpToAppDetails(Activity activity) {
        Intent intent = new Intent(
                android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        // New-task flag starts the settings screen as its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        activity.startActivity(intent);
    }

    /**
     * 弹出权限说明提示框
     */
    private void showConfirmDialog(
            Activity activity,
            String content,
            CMConfirmationDialog.ConfirmationListener listener) {
        // The dialog is built once with the first activity passed, so later calls with a different
        // activity reuse a dialog tied to that first one.
        if (mCMConfirmationDialog == null) {
            mCMConfirmationDialog = new CMConfirmationDialog(activity);
        }
        // Replacing the listener on every show makes the buttons act for the latest caller's
        // permission and request code.
        mCMConfirmationDialog.setConfirmationListener(listener);
        mCMConfirmationDialog.setPrompt(content);
        mCMConfirmationDialog.show();
    }

    /**
     * 弹出提示框
     *
     * @param content 提示内容
     */
    private void showNoticeDialog(Activity activity, String content,
                                  DialogInterface.OnClickListener okListener,
                                  DialogInterface.OnClickListener cancleListener) {
        new AlertDialog.Builder(activity).setTitle(R.string.notice)
                .setMessage(content).setPositiveButton(R.string.OK, okListener)
                .setNegativeButton(R.string.CANCLE, cancleListener).create()
                .show();
    }

    /**
     * Callbacks fire from the confirmation dialog buttons, each given the permission string in
     * question.
     */
    public interface IPermissionDialogListener {
        /**
         * 用户允许弹框
         */
        void permissionReqConfirm(String permission);

        void permissionReqDeny(String permission);
    }
}
