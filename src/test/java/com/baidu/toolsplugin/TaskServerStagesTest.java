/*
 * Runs a task's action against a local TaskServer that is used as the HTTP proxy and knows devices
 * by Build.SERIAL. At stage 1 the tap checks the user session and relates the task, which gives it
 * an id. Stage 2 starts the upload, stage 3 lasts while files upload, stage 4 comes before the
 * close, and stage 5 follows it. Two tests hold the server's monitor to keep a request pending.
 * Every test must create the server through recordTaskWithServer, because stopServer stops it
 * unconditionally.
 */
package com.baidu.toolsplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Build;
import android.os.Looper;

import com.baidu.test.tools.AppDataCenter;
import com.baidu.test.tools.data.AppUserSession;
import com.baidu.test.tools.data.FixedTask;

import host.TaskServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@SuppressWarnings("deprecation")
public class TaskServerStagesTest extends HostTestBase
{
    private TaskServer mServer;

    private FixedTask recordTaskWithServer(Map<String, String> volunteers) throws Exception
    {
        // Each test gets a fresh temporary folder for the files the server stores.
        mServer = new TaskServer(Files.createTempDirectory("server").toFile(), volunteers);
        mServer.useAsProxy();
        startHost();
        return recordTask("A", "B");
    }

    @After
    public void stopServer()
    {
        mServer.stop();
        // Clearing the proxy properties keeps later tests from routing through a stopped server.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** Taps the action of the first row's details dialog, which every stage with an action has. */
    private void tapDetailsAction()
    {
        // Clicking the row opens its details dialog, whose positive button is the stage's action.
        list().performItemClick(null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void anUnknownDeviceGetsNoSession() throws Exception
    {
        final FixedTask task = recordTaskWithServer(Collections.<String, String>emptyMap());
        tapAction();
        // The server does not know the device in an empty map, so no session is stored and the
        // task stays at stage 1.
        waitFor(() -> ShadowToast.showedToast("您不是志愿者"));
        assertFalse(AppDataCenter.has("app_user_session"));
        assertEquals(1, task.mStage);
    }

    @Test
    public void oneTapChecksRelatesUploadsAndCloses() throws Exception
    {
        final FixedTask task = recordTaskWithServer(Collections.singletonMap(Build.SERIAL, "volunteer-1"));
        tapAction();
        waitFor(() -> task.mStage == 5);
        // The stored session holds the volunteer id that the server gave for this serial.
        assertEquals("volunteer-1", ((AppUserSession) AppDataCenter.get("app_user_session")).mBDUid);
        // The first task related on a fresh server gets id 1.
        assertEquals("1", task.mID);
        // One upload is counted once in the host's statistics.
        assertEquals(Integer.valueOf(1), mHost.mFramework.mStatistics.get(AppPluginMain.BSTATI_TEST_UPLOAD));
        // All five files arrive, because recordTask gave each of them a line.
        assertEquals(5, mServer.getTaskFolder("1").list().length);
        assertTrue(mServer.isFinished("1"));
        for (String message : new String[] {"任务已关联", "任务 1 开始上传", "gps.txt 上传成功", "route.txt 上传成功",
                "任务 1 上传完成", "任务已关闭"})
            assertTrue(message, ShadowToast.showedToast(message));
        assertEquals("A -> B | " + task.mReleaseTime + " | 上传完成 | ", row(0));
    }

    @Test
    public void cancelStopsAfterTheFileInProgressAndALaterUploadSendsTheRest() throws Exception
    {
        final FixedTask task = recordTaskWithServer(Collections.singletonMap(Build.SERIAL, "volunteer-1"));
        tapAction();
        // Runs main-looper tasks one at a time, so the loop stops as soon as the upload begins and
        // before the first file gets an answer.
        while (task.mStage != 3)
            if (shadowOf(Looper.getMainLooper()).isIdle())
                Thread.sleep(1);
            else
                shadowOf(Looper.getMainLooper()).runOneTask();
        // The server answers nothing while the test holds it, so the first file stays in progress.
        synchronized (mServer)
        {
            // At stage 3 the details action asks whether to cancel, and the second positive click
            // confirms it.
            tapDetailsAction();
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
            // Cancelling puts the task back to stage 2 at once.
            assertEquals(2, task.mStage);
            assertTrue(ShadowToast.showedToast("任务 1 已取消上传"));
        }
        // Once the monitor is released, the file that was in progress still finishes and counts as
        // one finished file.
        waitFor(() -> task.getFinishCount() == 1);
        // Gives any further file time to arrive; none does, so the server holds only that one
        // file.
        Thread.sleep(100);
        idle();
        assertEquals(1, mServer.getTaskFolder("1").list().length);
        // Deleting the server's copy of the finished file does not make the next upload send it
        // again: the later upload sends only the other four.
        new File(mServer.getTaskFolder("1"), new File(task.mDataSessions.get(0).mFile).getName()).delete();

        tapAction();
        waitFor(() -> task.mStage == 5);
        assertEquals(4, mServer.getTaskFolder("1").list().length);
    }

    @Test
    public void aSecondTapWhileTheCheckRunsIsRefused() throws Exception
    {
        final FixedTask task = recordTaskWithServer(Collections.singletonMap(Build.SERIAL, "volunteer-1"));
        // Holding the monitor keeps the identity check pending, so the second tap finds it still
        // running and is refused with a toast.
        synchronized (mServer)
        {
            tapAction();
            tapAction();
            assertEquals("正在验证身份，请稍候", ShadowToast.getTextOfLatestToast());
        }
        waitFor(() -> task.mStage == 5);
    }

    @Test
    public void aRefusedRelateKeepsTheTaskAtStageOne() throws Exception
    {
        FixedTask task = recordTaskWithServer(Collections.singletonMap(Build.SERIAL, "volunteer-1"));
        // A session the server does not know makes relating fail with a network-error toast, and
        // the task keeps no id.
        AppDataCenter.put("app_user_session", new AppUserSession("stranger", ""));
        tapAction();
        waitFor(() -> ShadowToast.showedToast("网络错误"));
        assertEquals(1, task.mStage);
        assertNull(task.mID);
    }

    @Test
    public void withoutServerUploadFailsAndCloseKeepsStageFour() throws Exception
    {
        final FixedTask task = recordTaskWithServer(Collections.singletonMap(Build.SERIAL, "volunteer-1"));
        AppDataCenter.put("app_user_session", new AppUserSession("volunteer-1", ""));
        // With the server stopped, every request fails; the task is set straight to stage 2 with
        // an id, so the tap goes to the upload.
        mServer.stop();
        task.mID = "9";
        task.mStage = 2;
        tapAction();
        waitFor(() -> ShadowToast.showedToast("route.txt 上传失败"));
        // A failed upload leaves the stage at 2 and counts no file as finished.
        assertEquals(2, task.mStage);
        assertEquals(0, task.getFinishCount());

        // Set straight to stage 4, the details action tries to close the task, and the failure
        // leaves it at 4.
        task.mStage = 4;
        tapDetailsAction();
        waitFor(() -> ShadowToast.showedToast("网络错误"));
        assertEquals(4, task.mStage);
    }
}
