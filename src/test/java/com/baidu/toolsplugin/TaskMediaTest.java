/*
 * Checks the three media events of a running task: 20003 records an audio note in a dialog, 20005
 * shows a camera preview, and 10005 captures the screen. The positive button saves the file into
 * the task folder, adds it as the last data session and toasts its name. The negative button saves
 * nothing. A started task holds five data sessions, one per data file, so counts of 5 or 6 show
 * whether a media file was added.
 */
package com.baidu.toolsplugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.SurfaceView;

import com.baidu.navisdk.comapi.voicecommand.BNVoiceCommandController;
import com.baidu.test.tools.data.FixedTask;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class TaskMediaTest extends HostTestBase
{
    private static AlertDialog dialog()
    {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void click(int button)
    {
        dialog().getButton(button).performClick();
        idle();
    }

    private static String lastFile(FixedTask task)
    {
        // Media files are appended, so the newest one is the last session.
        return task.mDataSessions.get(task.mDataSessions.size() - 1).mFile;
    }

    @Test
    public void audioNoteIsKeptOrDeletedAndSpeechRestarts()
    {
        startHost();
        send(20003, null, null);
        // With no running task, the audio event opens no dialog at all.
        assertNull(ShadowDialog.getLatestDialog());
        FixedTask task = startTask("A", "B");
        // Voice commands are off while the task has just begun, and they are on once a note has
        // been saved.
        assertFalse(BNVoiceCommandController.getInstance().isStarted());

        send(20003, null, null);
        assertTrue(dialog().isShowing());
        assertEquals("正在录音...", shadowOf(dialog()).getTitle().toString());
        // The recorder creates its audio_ file as soon as the dialog opens, before any button is
        // pressed.
        File[] audio = new File(task.mFolder).listFiles((dir, name) -> name.startsWith("audio_"));
        assertEquals(1, audio.length);
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals(audio[0].getPath(), lastFile(task));
        assertEquals(audio[0].getName() + "录音已保存", ShadowToast.getTextOfLatestToast());
        assertTrue(BNVoiceCommandController.getInstance().isStarted());

        send(20003, null, null);
        // The second recording is the audio_ file that is not the first one. Cancelling deletes
        // it, and the count stays at 6: five data files plus the kept note.
        String aborted = new File(task.mFolder).listFiles((dir, name) -> name.startsWith("audio_")
                && !name.equals(audio[0].getName()))[0].getPath();
        click(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(new File(aborted).exists());
        assertEquals(6, task.mDataSessions.size());

        // With the task folder moved away, the next recording cannot start, and a toast reports
        // this.
        new File(task.mFolder).renameTo(new File(task.mFolder + ".gone"));
        send(20003, null, null);
        assertEquals("录音初始化失败！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void photoIsSavedIntoTheTaskAndCancelAddsNothing()
    {
        startHost();
        FixedTask task = startTask("A", "B");
        send(20005, null, null);
        // The photo dialog's view is a SurfaceView, used for the camera preview.
        assertTrue(shadowOf(dialog()).getView() instanceof SurfaceView);
        click(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(5, task.mDataSessions.size());

        send(20005, null, null);
        click(AlertDialog.BUTTON_POSITIVE);
        // A photo goes straight into the task folder as photo_*.jpg, and the dialog closes once
        // the photo is saved.
        assertTrue(lastFile(task).startsWith(task.mFolder + "/photo_"));
        assertTrue(lastFile(task).endsWith(".jpg"));
        assertTrue(new File(lastFile(task)).exists());
        assertFalse(dialog().isShowing());
        assertEquals(new File(lastFile(task)).getName() + "照片已保存", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void screenCaptureIsSavedAsPngAndCancelAddsNothing() throws Exception
    {
        startHost();
        FixedTask task = startTask("A", "B");
        send(10005, null, null);
        click(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(5, task.mDataSessions.size());

        send(10005, null, null);
        click(AlertDialog.BUTTON_POSITIVE);
        byte[] png = Files.readAllBytes(new File(lastFile(task)).toPath());
        // The first four bytes are the PNG signature, so the capture is really encoded as PNG.
        assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(png, 4));
        assertEquals(new File(lastFile(task)).getName() + "截屏已保存", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTaskWithOnlyAPhotoStaysValid()
    {
        startHost();
        FixedTask task = startTask("A", "B");
        send(20005, null, null);
        click(AlertDialog.BUTTON_POSITIVE);
        send(20002, null, null);
        // Ending drops the five empty data files and leaves only the photo; a task with any
        // session left stays valid and listed.
        assertEquals(1, task.mDataSessions.size());
        assertTrue(task.isValid());
        assertEquals(1, list().getCount());
    }
}
