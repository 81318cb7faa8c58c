/*
 * Wraps the platform dialogs used around payment. Callers show a progress dialog, keep the
 * returned object and later close it through dismissProgress. They can also show an alert whose
 * single button only closes it.
 */
package com.symerix.app.alipay;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * 进度框与提示框的公共方法
 */
public class BaseHelper {

    /**
     * 显示进度框
     */
    public static ProgressDialog showProgress(Context context, CharSequence title, CharSequence message,
            boolean indeterminate, boolean cancelable) {
        // ProgressDialog.show builds the dialog and shows it at once, so the caller must keep the
        // result to close it later.
        return ProgressDialog.show(context, title, message, indeterminate, cancelable);
    }

    /**
     * 显示进度框（不可取消）
     */
    public static ProgressDialog showProgress(Context context, CharSequence title, CharSequence message,
            boolean indeterminate) {
        // Passes cancelable false, so the back key does not close it; the caller must close it,
        // for example with dismissProgress.
        return showProgress(context, title, message, indeterminate, false);
    }

    /**
     * 关闭进度框；null 或已关闭的进度框不做处理
     */
    public static void dismissProgress(ProgressDialog progress) {
        // The isShowing check makes a repeated call do nothing.
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
    }

    /**
     * 显示带“确定”按钮的提示框
     */
    public static AlertDialog showDialog(Activity context, String title, String message, int icon) {
        // The button has no listener, so pressing it only closes the dialog. icon is a drawable
        // resource id.
        return new AlertDialog.Builder(context)
                .setIcon(icon)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("确定", null)
                .show();
    }
}
