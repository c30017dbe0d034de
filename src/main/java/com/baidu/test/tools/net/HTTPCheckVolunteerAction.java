/*
 * Posts check_volunteer with the device serial as cuid and keeps the reply's bduid in mBDUid,
 * empty when the reply lacks it. mPostion carries the list position through the request, so the
 * listener knows which row to continue.
 */
package com.baidu.test.tools.net;

import android.os.Build;

import com.baidu.test.tools.AppHTTPManager;
import com.baidu.test.tools.base.HTTPRequestAction;

import org.json.JSONObject;

/** Asks the server whether this device is a volunteer's; on success mBDUid is the volunteer id. */
public class HTTPCheckVolunteerAction extends HTTPRequestAction
{
    /** The list position whose action waits for the check. */
    public int mPostion;
    public String mBDUid;

    public HTTPCheckVolunteerAction(int position, HTTPResponseListener listener)
    {
        super(listener);
        mPostion = position;
    }

    @SuppressWarnings("deprecation")
    @Override
    protected JSONObject request() throws Exception
    {
        JSONObject result = AppHTTPManager.getInstance().post("check_volunteer", null, "cuid", Build.SERIAL);
        mBDUid = result.optString("bduid");
        return result;
    }
}
