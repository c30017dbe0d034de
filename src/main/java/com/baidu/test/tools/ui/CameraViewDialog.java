/*
 * Opens the camera, shows its preview in a dialog and, on the take button, saves a JPEG into the
 * running task through AppDataCollector. The camera is held from showCameraView until
 * releaseCamera runs, either from the cancel button or from the picture callback. The take
 * button's listener is set only after show, because getButton has no button before then. It
 * replaces the dialog's own handler, which would dismiss on the first press.
 */
package com.baidu.test.tools.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.baidu.test.tools.AppDataCollector;

import java.io.IOException;

/** Shows the camera preview; its button takes a photo into a file of the running task. */
@SuppressWarnings("deprecation")
public class CameraViewDialog
{
    private final static String TAG = "CameraViewDialog";
    private Activity mContext;
    private Camera mCamera;
    private AlertDialog mDialog;

    public CameraViewDialog(Activity ac)
    {
        mContext = ac;
    }

    public void showCameraView()
    {
        // A second call while the dialog shows returns at once, so the camera is not opened twice.
        if (mDialog != null && mDialog.isShowing()) return;
        try
        {
            // Camera.open answers null when there is no back camera and throws when the camera is
            // busy or refused; both cases end in the toast below.
            mCamera = Camera.open();
        }
        catch (RuntimeException e)
        {
            Log.w(TAG, "open", e);
        }
        if (mCamera == null)
        {
            Toast.makeText(mContext, "相机打开失败！", Toast.LENGTH_SHORT).show();
            return;
        }
        SurfaceView preview = new SurfaceView(mContext);
        preview.getHolder().addCallback(new SurfaceHolder.Callback()
        {
            @Override
            public void surfaceCreated(SurfaceHolder holder)
            {
                try
                {
                    // The preview can start only once the surface exists, so it waits for
                    // surfaceCreated.
                    mCamera.setPreviewDisplay(holder);
                    mCamera.startPreview();
                }
                catch (IOException e)
                {
                    Log.w(TAG, "preview", e);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
            {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder)
            {
            }
        });
        mDialog = new AlertDialog.Builder(mContext).setTitle("拍照").setView(preview)
                .setPositiveButton("拍照", null)
                .setNegativeButton("取消", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        releaseCamera();
                    }
                }).create();
        mDialog.setCancelable(false);
        mDialog.show();
        // The dialog stays open until the picture is saved.
        mDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Only the JPEG callback is given; the shutter and raw callbacks are null.
                mCamera.takePicture(null, null, mJpegCallback);
            }
        });
    }

    private Camera.PictureCallback mJpegCallback = new Camera.PictureCallback()
    {
        @Override
        public void onPictureTaken(byte[] data, Camera camera)
        {
            // null means no task is running or the write failed; on success the toast shows only
            // the file name, the text after the last slash.
            String path = AppDataCollector.getInstance().saveDataFile("photo_", ".jpg", data);
            if (path == null)
                Toast.makeText(mContext, "照片保存失败！", Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(mContext, path.substring(path.lastIndexOf("/") + 1) + "照片已保存",
                        Toast.LENGTH_SHORT).show();
            releaseCamera();
            mDialog.dismiss();
        }
    };

    private void releaseCamera()
    {
        mCamera.stopPreview();
        mCamera.release();
        mCamera = null;
    }
}
