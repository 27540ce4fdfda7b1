/*
 * Gives every screen that extends it a shared lifecycle: onCreate registers the activity with
 * ApplicationController under its simple class name and onDestroy removes it, so the controller's
 * register holds only screens not yet destroyed. The latest loading dialog is kept in a field so
 * cancelProgressDialog can close it later. The back key is intercepted and opens a confirm dialog
 * instead of finishing the screen.
 */
package cn.com.lanvezo.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import cn.com.lanvezo.app.ApplicationController;
import cn.com.lanvezo.view.ConfirmDialog;
import cn.com.lanvezo.view.LoadingProgressDialog;

/**
 * Registers each screen with ApplicationController, shows the loading dialog and asks before the
 * back key leaves the app.
 */
public class BaseActivity extends Activity {

	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ApplicationController.addActivity(getClass().getSimpleName(), this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ApplicationController.getInstance().removeActivity(this);
	}

	public void showProgressDialog(Context context, String message) {
		progressDialog = LoadingProgressDialog.CreateCancelableDialog(context, message);
		progressDialog.show();
	}

	public void cancelProgressDialog() {
		// Guarded so a call before any dialog was shown, or after it was already closed, does
		// nothing.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			dialog();
			// Returning true consumes the press, so the default back handling never finishes the
			// screen; only confirming the dialog ends it.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Asks whether to leave; confirming finishes every registered activity.
	 */
	protected void dialog() {
		final ConfirmDialog confirmDialog = new ConfirmDialog(this);
		confirmDialog.setMessage("确定要退出吗？");
		confirmDialog.setPositiveClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closed first so the dialog does not outlive the activities that exit() finishes.
				confirmDialog.dismiss();
				ApplicationController.exit();
			}
		});
		confirmDialog.setNegativeClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				confirmDialog.dismiss();
			}
		});
		confirmDialog.show();
	}
}
