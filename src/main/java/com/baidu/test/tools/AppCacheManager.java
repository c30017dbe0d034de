/*
 * Stores and loads Java-serialized objects as files named by key under a cache folder on external
 * storage, and hands other code folders beside it. writeCache and readCache share one class lock,
 * so a read never meets a file half written by this class. Both log and swallow failures, so
 * callers see only a missing result. readCachedVolunteerTasks turns a missing or unreadable task
 * list into an empty one.
 */
package com.baidu.test.tools;

import android.os.Environment;
import android.util.Log;

import com.baidu.test.tools.data.BaseTaskInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Keeps serialized objects by key in the plug-in's cache folder on external storage. */
public class AppCacheManager
{
    private static final String TAG = "AppCacheManager";

    /** A folder of the plug-in on external storage, made if missing. */
    public static File getFolder(String name)
    {
        // The folder lies under toolsplugin on external storage. mkdirs also makes parent folders,
        // and its result is ignored, so the folder is returned whether or not it could be made.
        File folder = new File(Environment.getExternalStorageDirectory(), "toolsplugin/" + name);
        folder.mkdirs();
        return folder;
    }

    public static synchronized void writeCache(String key, Object obj)
    {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(getFolder("cache"), key))))
        {
            out.writeObject(obj);
        }
        catch (Exception e)
        {
            Log.w(TAG, "writeCache " + key, e);
        }
    }

    public static synchronized Object readCache(String key)
    {
        File file = new File(getFolder("cache"), key);
        // A missing entry answers null without logging; an entry that fails to read also answers
        // null, but logs.
        if (!file.exists()) return null;
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file)))
        {
            return in.readObject();
        }
        catch (Exception e)
        {
            Log.w(TAG, "readCache " + key, e);
            return null;
        }
    }

    /** The task list that writeCache("vtasklist", …) stored, or an empty list. */
    @SuppressWarnings("unchecked")
    public static List<BaseTaskInfo> readCachedVolunteerTasks()
    {
        Object tasks = readCache("vtasklist");
        // Only the List type is tested, not the type of its elements, so the cast is unchecked.
        return tasks instanceof List ? (List<BaseTaskInfo>) tasks : new ArrayList<BaseTaskInfo>();
    }
}
