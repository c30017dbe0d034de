/*
 * Observable is not Serializable, so reading a cached row runs its no-arg constructor and the row
 * starts with no observers. Subclasses override getDetails and getAction to describe their own
 * state.
 */
package com.baidu.test.tools.data;

import com.baidu.test.tools.utils.Utils;

import java.io.Serializable;
import java.util.Observable;

/** A row of the task list; observers are not cached with it. */
@SuppressWarnings("deprecation")
public class BaseTaskInfo extends Observable implements Serializable
{
    private static final long serialVersionUID = 1L;

    /** The server's task id, empty until the task is related. */
    public String mID;
    /** "receiving" while uploading, "finished" once uploaded. */
    public String mState;

    public String getDetails()
    {
        return Utils.format(mID);
    }

    /** The word of the action button; "" when there is no action. */
    public String getAction()
    {
        return "";
    }
}
