/*
 * Builds spinner-style ProgressDialogs with the loading_dialog style, either non-cancelable or
 * cancelable, showing either a custom or the default loading message. Each factory stores the new
 * dialog in one static field, replacing the previous one, and returns it without showing it.
 */
package cn.com.lanvezo.view;

import android.app.ProgressDialog;
import android.content.Context;

import cn.com.lanvezo.R;
import cn.com.lanvezo.util.StringUtils;

/**
 * 加载dialog
 * 
 */
public class LoadingProgressDialog {

    /**
     * Shared by all three factories; it holds only the most recently created dialog.
     */
    private static ProgressDialog progressDialog;

    public static ProgressDialog CreateDialog(Context activity) {
        progressDialog = new ProgressDialog(activity, R.style.loading_dialog);
        // The user cannot cancel this dialog with the back key, so the caller must dismiss it.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(activity.getResources().getString(
                R.string.loding_dialog_message));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        return progressDialog;
    }

    public static ProgressDialog CreateCancelableDialog(Context context,
                                                        String message) {
        progressDialog = new ProgressDialog(context, R.style.loading_dialog);
        progressDialog.setCancelable(true);
        // If StringUtils.isNotBlank rejects the message, the default loading string is used
        // instead.
        if (StringUtils.isNotBlank(message)) {
            progressDialog.setMessage(message);
        } else {
            progressDialog.setMessage(context.getResources().getString(
                    R.string.loding_dialog_message));
        }
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        return progressDialog;
    }

    public static ProgressDialog CreateCancelableDialog(Context context) {
        progressDialog = new ProgressDialog(context, R.style.loading_dialog);
        progressDialog.setCancelable(true);
        progressDialog.setMessage(context.getResources().getString(
                R.string.loding_dialog_message));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        return progressDialog;
    }
}
