/*
 * Posts finish_task with only the task's server id, so the task needs an id from update; a null
 * mID is sent as an empty value.
 */
package com.baidu.test.tools.net;

import com.baidu.test.tools.AppHTTPManager;
import com.baidu.test.tools.base.HTTPRequestAction;
import com.baidu.test.tools.data.FixedTask;

import org.json.JSONObject;

/** Closes the uploaded task on the server. */
public class HTTPFinishTaskAction extends HTTPRequestAction
{
    public FixedTask mTask;

    public HTTPFinishTaskAction(FixedTask task, HTTPResponseListener listener)
    {
        super(listener);
        mTask = task;
    }

    @Override
    protected JSONObject request() throws Exception
    {
        return AppHTTPManager.getInstance().post("finish_task", null, "task_id", mTask.mID);
    }
}
