// Stand-in for the host navigation app's speech recogniser: it keeps only whether it is started.
package com.baidu.navisdk.comapi.voicecommand;

public class BNVoiceCommandController
{
    private static final BNVoiceCommandController sInstance = new BNVoiceCommandController();

    private boolean mStarted;

    public static BNVoiceCommandController getInstance()
    {
        return sInstance;
    }

    public boolean isStarted()
    {
        return mStarted;
    }

    public void startASR()
    {
        mStarted = true;
    }
}
