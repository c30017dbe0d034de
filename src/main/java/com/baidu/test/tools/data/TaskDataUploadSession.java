/*
 * Pairs a data file's path with its upload flag; being Serializable, it travels with its task when
 * the task is serialized.
 */
package com.baidu.test.tools.data;

import java.io.Serializable;

/** One data file of a task and whether it is on the server. */
public class TaskDataUploadSession implements Serializable
{
    private static final long serialVersionUID = 1L;

    public String mFile;
    public boolean mUploaded;

    public TaskDataUploadSession(String file)
    {
        mFile = file;
    }
}
