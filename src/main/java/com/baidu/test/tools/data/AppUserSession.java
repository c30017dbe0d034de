/*
 * Holds the volunteer's mBDUid, extra text and mChannel; create_task sends mBDUid and mChannel,
 * and the constructor leaves mChannel unset.
 */
package com.baidu.test.tools.data;

/** The volunteer that the server knows this device as. */
public class AppUserSession
{
    public String mBDUid;
    public String mExtra;
    public String mChannel;

    public AppUserSession(String bduid, String extra)
    {
        mBDUid = bduid;
        mExtra = extra;
    }
}
