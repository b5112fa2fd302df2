/*
 * Shows a full-screen, non-cancelable update prompt from one lazily created shared instance. show
 * builds a new dialog from the given UpdateInfo each time, replacing any dialog still on screen.
 * The positive button passes that UpdateInfo to the registered UpdateListener. Dismissing the
 * dialog clears the listener, so setUpdateListener must be called again before the next prompt can
 * report a choice.
 */
package com.galtenor.kxqp.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.format.Formatter;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.mibelor.na.R;
import com.galtenor.kxqp.ui.data.model.UpdateInfo;

public class UpdateUtil {
	private static final String TAG = "UpdateUtil";
	private static UpdateUtil mUtils;
	private Dialog mDialog;
	private UpdateListener mUpdateListener;

	public void setUpdateListener(UpdateListener updateListener) {
		this.mUpdateListener = updateListener;
	}

	private UpdateUtil() {
	}

	public static UpdateUtil getInstance() {
		if (mUtils == null) {
			mUtils = new UpdateUtil();
		}
		return mUtils;
	}

	public void show(Context context, UpdateInfo updateInfo) {
		// Rebuilt on every call, so views and click handlers use this call's context and
		// UpdateInfo. A dialog still showing from an earlier call is closed first.
		if (mDialog != null) {
			try {
				if (mDialog.isShowing()) {
					// The dismiss listener is removed before dismissing, so the old dialog's
					// handler does not clear a listener already registered for this new prompt.
					mDialog.setOnDismissListener(null);
					mDialog.dismiss();
				}
			} catch (Exception e) {
				Log.e(TAG, "show()", e);
			}
			mDialog = null;
		}
		if (mDialog == null) {
			mDialog = new Dialog(context, R.style.pop_custom_dialog_theme);
			View view = LayoutInflater.from(context).inflate(R.layout.dialog_update, null);
			mDialog.setContentView(view);
			//拦截返回键
			mDialog.setCancelable(false);
			Window window = mDialog.getWindow();
			if(window!=null){
				window.setBackgroundDrawableResource(R.color.dialog_bg_color);
				WindowManager.LayoutParams attributes = window.getAttributes();
				attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
				window.setWindowAnimations(R.style.dialogScaleWindowAnim);
				attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
				attributes.gravity = Gravity.CENTER;
				window.setAttributes(attributes);
			}
			TextView versionCodeTv = view.findViewById(R.id.version_code_tv);
			versionCodeTv.setText(String.format(context.getResources().getString(R.string.version_code_text), updateInfo.vername));
			TextView packageSizeTv = view.findViewById(R.id.package_size_tv);
			packageSizeTv.setText(String.format(context.getResources().getString(R.string.package_size_text), Formatter.formatFileSize(context, updateInfo.size)));
			TextView contentTv = view.findViewById(R.id.content);
			contentTv.setText(updateInfo.upd_content);
			TextView positiveTv = view.findViewById(R.id.positive_btn);
			positiveTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// onUpdate runs before dismiss because the dismiss listener then sets
					// mUpdateListener to null.
					if (mUpdateListener != null) {
						mUpdateListener.onUpdate(updateInfo);
					}
					// Both buttons close the dialog; since it is not cancelable, they are the only
					// way out besides dismissDialog-style calls from code.
					mDialog.dismiss();
				}
			});
			TextView negativeTv = view.findViewById(R.id.negative_btn);
			negativeTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mDialog.dismiss();
				}
			});
		}
		mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (mUpdateListener != null) {
					mUpdateListener = null;
				}
			}
		});
		showDialog();
	}

	private void showDialog() {
		try {
			// If show throws, the error is logged and the reference is dropped, so the next show
			// call builds a new dialog.
			if (mDialog != null && !mDialog.isShowing()) {
				mDialog.show();
			}
		} catch (Exception e) {
			Log.e(TAG, "showDialog()", e);
			mDialog = null;
		}
	}

	public interface UpdateListener {
		void onUpdate(UpdateInfo updateInfo);
	}
}
