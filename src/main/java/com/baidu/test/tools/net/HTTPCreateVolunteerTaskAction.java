/*
 * Posts create_task with the volunteer from AppDataCenter and the task's route ends and release
 * time. Passing the reply to FixedTask.update gives the task its id.
 */
package com.baidu.test.tools.net;

import com.baidu.test.tools.AppDataCenter;
import com.baidu.test.tools.AppHTTPManager;
import com.baidu.test.tools.base.HTTPRequestAction;
import com.baidu.test.tools.data.AppUserSession;
import com.baidu.test.tools.data.FixedTask;

import org.json.JSONObject;

/** Creates the task on the server for the volunteer; the reply carries its task_id. */
public class HTTPCreateVolunteerTaskAction extends HTTPRequestAction
{
    public FixedTask mTask;

    public HTTPCreateVolunteerTaskAction(FixedTask task, HTTPResponseListener listener)
    {
        super(listener);
        mTask = task;
    }

    @Override
    protected JSONObject request() throws Exception
    {
        // Reads the session stored under app_user_session, so it must be put there before excute;
        // without it this line throws, and the listener gets the exception's text as a failure.
        AppUserSession session = (AppUserSession) AppDataCenter.get("app_user_session");
        return AppHTTPManager.getInstance().post("create_task", null, "bduid", session.mBDUid,
                "channel", session.mChannel, "start", mTask.mStartPoint.mName,
                "start_lng", String.valueOf(mTask.mStartPoint.mLongitude),
                "start_lat", String.valueOf(mTask.mStartPoint.mLatitude), "end", mTask.mEndPoint.mName,
                "end_lng", String.valueOf(mTask.mEndPoint.mLongitude),
                "end_lat", String.valueOf(mTask.mEndPoint.mLatitude), "release_time", mTask.mReleaseTime);
    }
}
