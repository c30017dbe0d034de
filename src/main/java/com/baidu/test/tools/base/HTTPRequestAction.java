/*
 * Runs one server request on a new background thread and hands the outcome to the listener on the
 * main thread. Subclasses implement request, and excute starts it. isRunning stays true from the
 * call until just before the listener runs, which callers can check before starting again. A reply
 * without errno counts as -1 and is therefore a failure.
 */
package com.baidu.test.tools.base;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

/**
 * One request to the task server. It runs off the main thread and gives its listener the result
 * on the main thread: a reply whose errno is 0 is a success, no reply or any other errno a failure.
 */
public abstract class HTTPRequestAction
{
    public interface HTTPResponseListener
    {
        void onSuccess(JSONObject result);

        void onFailure(String errorstr);
    }

    private final HTTPResponseListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private volatile boolean mRunning;

    protected HTTPRequestAction(HTTPResponseListener listener)
    {
        mListener = listener;
    }

    /** Sends the request and answers the server's reply. */
    protected abstract JSONObject request() throws Exception;

    public boolean isRunning()
    {
        return mRunning;
    }

    public void excute()
    {
        mRunning = true;
        new Thread()
        {
            @Override
            public void run()
            {
                JSONObject result = null;
                String error;
                try
                {
                    result = request();
                    // Example: errno 0 is a success carrying the reply. errno 3 is a failure
                    // carrying errmsg, or empty text if errmsg is missing. An exception is a
                    // failure carrying its toString.
                    error = result.optInt("errno", -1) == 0 ? null : result.optString("errmsg");
                }
                catch (Exception e)
                {
                    error = e.toString();
                }
                final JSONObject reply = result;
                final String errorstr = error;
                mHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Cleared on the main thread before the listener runs, so a listener may
                        // call excute again.
                        mRunning = false;
                        if (errorstr == null)
                            mListener.onSuccess(reply);
                        else
                            mListener.onFailure(errorstr);
                    }
                });
            }
        }.start();
    }
}
