/*
 * Draws the activity's whole window into a bitmap and shows it in a dialog. Save compresses the
 * bitmap to PNG and stores it in the running task through AppDataCollector; cancel discards it.
 * Nothing is written before save, so a capture taken with no running task fails only then.
 */
package com.baidu.test.tools.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.test.tools.AppDataCollector;

import java.io.ByteArrayOutputStream;

/** Captures the activity's window and shows it; save writes it into a PNG file of the running task. */
public class CaptureViewDialog
{
    private Activity mContext;

    public CaptureViewDialog(Activity ac)
    {
        mContext = ac;
    }

    public void showCaptureView()
    {
        View root = mContext.getWindow().getDecorView();
        // The decor view must already be laid out, because its current width and height size the
        // bitmap, and createBitmap throws when either is zero.
        final Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        ImageView image = new ImageView(mContext);
        image.setImageBitmap(bitmap);
        AlertDialog dialog = new AlertDialog.Builder(mContext).setTitle("截屏").setView(image)
                .setPositiveButton("保存", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        ByteArrayOutputStream png = new ByteArrayOutputStream();
                        // PNG is lossless, so the quality of 100 has no effect here.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
                        String path = AppDataCollector.getInstance().saveDataFile("capture_", ".png", png.toByteArray());
                        // null means no task is running or the write failed; on success the toast
                        // names the file by the text after its last slash.
                        if (path == null)
                            Toast.makeText(mContext, "截屏保存失败！", Toast.LENGTH_SHORT).show();
                        else
                            Toast.makeText(mContext, path.substring(path.lastIndexOf("/") + 1) + "截屏已保存",
                                    Toast.LENGTH_SHORT).show();
                    }
                })
                .setNegativeButton("取消", null).create();
        dialog.setCancelable(false);
        dialog.show();
    }
}
