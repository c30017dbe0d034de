/*
 * Holds one recorded drive: its route ends, release time, folder and data file sessions, plus the
 * stage that chooses the action button. AppDataCollector fills and extends it, update moves it to
 * stage 2, and TaskUploadManager marks sessions uploaded and sets stage 3, 4 or 2. Observers hear
 * of a change only through notifyChanged.
 */
package com.baidu.test.tools.data;

import com.baidu.test.tools.utils.Utils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * A task recorded on one drive. Its stage: 1 recorded, not on the server; 2 has a server id, to
 * upload; 3 uploading; 4 uploaded, to close; 5 closed.
 */
@SuppressWarnings("deprecation")
public class FixedTask extends BaseTaskInfo
{
    private static final long serialVersionUID = 1L;

    public static class TaskPoint implements Serializable
    {
        private static final long serialVersionUID = 1L;

        public String mName;
        public double mLongitude;
        public double mLatitude;
    }

    public int mStage = 1;
    public TaskPoint mStartPoint = new TaskPoint();
    public TaskPoint mEndPoint = new TaskPoint();
    /** yyyy-MM-dd HH:mm:ss, so that text order is time order. */
    public String mReleaseTime;
    /** The folder that holds the task's data files. */
    public String mFolder;
    public List<TaskDataUploadSession> mDataSessions = new ArrayList<TaskDataUploadSession>();

    public int getFinishCount()
    {
        int count = 0;
        for (TaskDataUploadSession session : mDataSessions)
            if (session.mUploaded) count++;
        return count;
    }

    /** A task is valid when it has data files and every one of them still exists. */
    public boolean isValid()
    {
        for (TaskDataUploadSession session : mDataSessions)
            if (!new File(session.mFile).exists()) return false;
        // Example: three sessions with one file deleted answer false, and so does a task with no
        // sessions.
        return !mDataSessions.isEmpty();
    }

    /** Takes the task id of the server's reply to its creation. */
    public void update(JSONObject result)
    {
        // A reply without task_id leaves mID empty but still moves the task to stage 2.
        mID = result.optString("task_id");
        mStage = 2;
    }

    @Override
    public String getAction()
    {
        switch (mStage)
        {
        // Stage 5 and any other value fall to the default and get no action.
        case 1:
            return "关联";
        case 2:
            return "上传";
        case 3:
            return "取消上传";
        case 4:
            return "关闭";
        default:
            return "";
        }
    }

    @Override
    public String getDetails()
    {
        return String.format("起点：%s\n终点：%s\n时间：%s\n编号：%s\n阶段：%d\n文件：%d/%d",
                Utils.format(mStartPoint.mName), Utils.format(mEndPoint.mName), Utils.format(mReleaseTime),
                Utils.format(mID), mStage, getFinishCount(), mDataSessions.size());
    }

    /** Tells the observers that the task changed. */
    public void notifyChanged()
    {
        // setChanged must come first, or notifyObservers tells no one.
        setChanged();
        notifyObservers();
    }
}
