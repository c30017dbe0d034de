/*
 * Wraps one audio recording from AppDataCollector in a dialog that cannot be cancelled.
 * showAudioView prepares a recording and stores its path in mPath before showing the dialog. Each
 * button then commits or aborts that same path, calls the callback and dismisses the dialog. On an
 * orientation change the dialog is rebuilt from the kept builder while mPath is kept.
 */
package com.baidu.toolsplugin.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.baidu.test.tools.AppDataCollector;
import com.baidu.test.tools.utils.Utils;

public class AudioViewDialog { 
	private final static String TAG = "AudioViewDialog";
	private Activity mContext;
	private String mPath;
	AlertDialog.Builder mBuilder;
	private Dialog mDialog;
	private AudoFinishCallBack mCallBack;
	private Handler mHandler = new Handler(Looper.getMainLooper());
	public interface AudoFinishCallBack {
		public void onFinish();
	}

	public void SetCallBack(AudoFinishCallBack call) {
		mCallBack = call;
	}

	public AudioViewDialog(Activity ac) {
		mContext = ac;
		mBuilder = new AlertDialog.Builder(mContext).setTitle("正在录音...")
				.setNegativeButton("取消录音",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								AppDataCollector.getInstance().abortAudioRecord(mPath);
								// SetCallBack must have been called before either button is
								// pressed, because mCallBack is used without a null check.
								mCallBack.onFinish();
								mDialog.dismiss();
							}
						})
				.setPositiveButton("录音完毕",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								AppDataCollector.getInstance().commitAudioRecord(mPath);

								// For "/sdcard/rec/a1.amr" this yields "a1.amr"; a path with no
								// slash gives lastIndexOf -1, so the whole path is kept.
								String fileName = mPath.substring(mPath
										.lastIndexOf("/") + 1);

								Toast.makeText(mContext, fileName + "录音已保存",
										Toast.LENGTH_SHORT).show();
								
								mCallBack.onFinish();
								mDialog.dismiss();
							}
						});
		mDialog = mBuilder.create();

		// Without this, the back key could close the dialog with the recording neither committed
		// nor aborted.
		mDialog.setCancelable(false);
	}

	public void showAudioView() {
		// Skipping while the dialog is showing stops a second recording from being prepared and
		// overwriting mPath.
		if(mDialog != null && !mDialog.isShowing()) {
			mPath = AppDataCollector.getInstance().prepareAudioRecord();
			
			if (Utils.isValid(mPath)){
				if(!mContext.isFinishing()) {
					mDialog.show();
				} else {
					// Without the dialog nothing would commit or abort the prepared recording.
					AppDataCollector.getInstance().abortAudioRecord(mPath);
				}
			}else {
				Toast.makeText(mContext, "录音初始化失败！", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	public void onOrientationChanged() {
		if(mDialog != null && mDialog.isShowing()) {
			recreateDialogAndShow();
		}
	}
	
	private void recreateDialogAndShow() {
		if(mDialog != null && mDialog.isShowing()) {
			// close dialog
			mDialog.dismiss();
		}
		
		// The new dialog shares the builder's listeners, so its buttons still act on the current
		// mPath.
		mDialog = mBuilder.create();
		mDialog.setCancelable(false);
		if(!mContext.isFinishing()) {
			mDialog.show();
		}
	}
	
	private void showDialogDelay(int delayMs) {
		Log.i(TAG, "showDialogDelay: " + delayMs);
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// The state is checked again at run time, since the dialog or activity may have
				// changed during the delay.
				if(mDialog != null && !mDialog.isShowing() && !mContext.isFinishing()) {
					mDialog.show();
				}
			}
		}, delayMs);
	}
}
