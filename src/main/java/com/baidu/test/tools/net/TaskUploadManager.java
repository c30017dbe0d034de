/*
 * Uploads each task's unsent data files one at a time on a single worker thread, so submissions of
 * several tasks queue behind each other. submit sets stage 3 and stores a fresh token in
 * mSubmissions. The worker checks the token before each file, so abort or a later submit of the
 * same task ends the earlier run after its current file. Results reach the listener on the main
 * thread, and the last file of a run sets the final stage. A listener must be registered before
 * submit.
 */
package com.baidu.test.tools.net;

import android.os.Handler;
import android.os.Looper;

import com.baidu.test.tools.AppHTTPManager;
import com.baidu.test.tools.data.FixedTask;
import com.baidu.test.tools.data.TaskDataUploadSession;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Uploads the data files of tasks, one file at a time off the main thread, and tells its listener
 * on the main thread how the upload goes.
 */
public class TaskUploadManager
{
    public interface OnTaskUploadStatusUpdate
    {
        void notifyTaskStart(FixedTask task);

        void notifySessionFinish(TaskDataUploadSession session);

        void notifySessionFail(TaskDataUploadSession session, String errorstr);

        void notifyTaskFinish(FixedTask task);

        void notifyTaskCancel(FixedTask task);
    }

    private OnTaskUploadStatusUpdate mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    /** The submission that each uploading task belongs to; abort removes it. */
    private final Map<FixedTask, Object> mSubmissions = new ConcurrentHashMap<FixedTask, Object>();

    public void registerOnTaskStatusUpdate(OnTaskUploadStatusUpdate listener)
    {
        mListener = listener;
    }

    /** Uploads the task's files not yet on the server: stage 3, then 4 when all are, else 2. */
    public void submit(final FixedTask task)
    {
        // A new object each time, compared by identity, tells this run apart from older runs of
        // the same task.
        final Object submission = new Object();
        mSubmissions.put(task, submission);
        task.mStage = 3;
        mListener.notifyTaskStart(task);
        mExecutor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                List<TaskDataUploadSession> pending = new ArrayList<TaskDataUploadSession>();
                // The list is copied first, so sessions added during the upload do not disturb the
                // loop; they wait for the next submit.
                for (TaskDataUploadSession session : new ArrayList<TaskDataUploadSession>(task.mDataSessions))
                    if (!session.mUploaded) pending.add(session);
                for (int i = 0; i < pending.size() && mSubmissions.get(task) == submission; i++)
                {
                    TaskDataUploadSession session = pending.get(i);
                    // The last pending file reports with last set to true, even when it failed.
                    report(task, submission, session, upload(task, session), i == pending.size() - 1);
                }
                // With nothing pending, the run still reports once as last, so a fully uploaded
                // task reaches stage 4.
                if (pending.isEmpty()) report(task, submission, null, null, true);
            }
        });
    }

    /** Stops the task's upload after the file in progress: stage 2. */
    public void abort(FixedTask task)
    {
        mSubmissions.remove(task);
        task.mStage = 2;
        mListener.notifyTaskCancel(task);
    }

    private String upload(FixedTask task, TaskDataUploadSession session)
    {
        try
        {
            File file = new File(session.mFile);
            JSONObject result = AppHTTPManager.getInstance().post("upload", file, "task_id", task.mID, "file",
                    file.getName());
            if (result.optInt("errno", -1) != 0) return result.optString("errmsg");
            session.mUploaded = true;
            return null;
        }
        catch (Exception e)
        {
            return e.toString();
        }
    }

    /**
     * Tells the listener how the session went. After the last file of a submission that was not
     * aborted, the task takes its final stage first, so that the list shows it with the message.
     */
    private void report(final FixedTask task, Object submission, final TaskDataUploadSession session,
            final String error, boolean last)
    {
        // The remove succeeds only if this run's token is still the current one; after abort or a
        // newer submit, the stage stays as they set it. Example: 4 of 5 sessions uploaded gives
        // stage 2, and 5 of 5 gives 4.
        if (last && mSubmissions.remove(task, submission))
            task.mStage = task.getFinishCount() == task.mDataSessions.size() ? 4 : 2;
        // done is computed on the worker before posting, so notifyTaskFinish fires only for the
        // last report of a run that ended at stage 4.
        final boolean done = last && task.mStage == 4;
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (session != null && error == null)
                    mListener.notifySessionFinish(session);
                else if (session != null)
                    mListener.notifySessionFail(session, error);
                if (done) mListener.notifyTaskFinish(task);
            }
        });
    }
}
