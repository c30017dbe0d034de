/*
 * Records one drive task at a time. createTask builds the task and its folder. init opens one
 * appending text file per kind and registers each file as a data session of the task. The collect
 * methods append timestamped comma-separated lines, and commite closes the files and keeps only
 * those that got data. Photos, captures and audio notes become further files and sessions of the
 * running task. One lazily made instance holds this state, guarded by its own lock.
 */
package com.baidu.test.tools;

import android.location.Location;
import android.media.MediaRecorder;
import android.util.Log;

import com.baidu.navi.pluginframework.datastruct.GPSLocationEventData;
import com.baidu.navi.pluginframework.datastruct.GPSStatusEventData;
import com.baidu.navi.pluginframework.datastruct.NavigatorEventData;
import com.baidu.navi.pluginframework.datastruct.NmeaEventData;
import com.baidu.navi.pluginframework.datastruct.RoutePlanEventData;
import com.baidu.navi.pluginframework.datastruct.SensorEventData;
import com.baidu.test.tools.data.FixedTask;
import com.baidu.test.tools.data.TaskDataUploadSession;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Records the running task: one text file for each kind of host data, one line per event with the
 * time first, and the audio notes, photos and captures taken during the task.
 */
public class AppDataCollector
{
    private static final String TAG = "AppDataCollector";
    /**
     * Each kind names both its record file, kind + ".txt", and the key of its writer in mWriters;
     * record drops any kind not listed here.
     */
    private static final String[] KINDS = {"gps", "gpsstatus", "nmea", "sensor", "route"};

    private static AppDataCollector sInstance;

    private FixedTask mRunningTask;
    private final Map<String, PrintWriter> mWriters = new HashMap<String, PrintWriter>();
    /**
     * The sessions of the record files opened by init, kept apart from the task's own list so that
     * commite checks only these and never photos or audio.
     */
    private final List<TaskDataUploadSession> mRecordSessions = new ArrayList<TaskDataUploadSession>();
    private MediaRecorder mRecorder;

    public static synchronized AppDataCollector getInstance()
    {
        if (sInstance == null) sInstance = new AppDataCollector();
        return sInstance;
    }

    /** A stage-1 task for the planned route, released now, with a data folder of its own. */
    public FixedTask createTask(RoutePlanEventData data)
    {
        FixedTask task = new FixedTask();
        task.mStartPoint.mName = data.mStartName;
        task.mStartPoint.mLongitude = data.mStartLongitude;
        task.mStartPoint.mLatitude = data.mStartLatitude;
        task.mEndPoint.mName = data.mEndName;
        task.mEndPoint.mLongitude = data.mEndLongitude;
        task.mEndPoint.mLatitude = data.mEndLatitude;
        // The pattern puts the largest field first, so the text sorts by time; Locale.US keeps the
        // digits ASCII whatever the device locale.
        task.mReleaseTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        File folder = new File(AppCacheManager.getFolder("tasks"), UUID.randomUUID().toString());
        folder.mkdirs();
        task.mFolder = folder.getPath();
        return task;
    }

    /** Starts recording the task, opening one record file for each kind; null stops recording. */
    public synchronized void init(FixedTask task)
    {
        // The previous task's files are closed and its sessions forgotten first, so a repeated
        // init, or init with null, never leaves old writers open.
        closeWriters();
        mRecordSessions.clear();
        mRunningTask = task;
        if (task == null) return;
        for (String kind : KINDS)
        {
            File file = new File(task.mFolder, kind + ".txt");
            try
            {
                // Appending rather than truncating keeps earlier lines if the same folder is
                // opened again. A file that cannot be opened is logged and skipped: that kind gets
                // no writer and no session, and the other kinds still record.
                mWriters.put(kind, new PrintWriter(new FileWriter(file, true)));
                TaskDataUploadSession session = new TaskDataUploadSession(file.getPath());
                mRecordSessions.add(session);
                task.mDataSessions.add(session);
            }
            catch (IOException e)
            {
                Log.w(TAG, "init " + file, e);
            }
        }
    }

    public synchronized boolean isInit()
    {
        return mRunningTask != null;
    }

    public synchronized FixedTask getRunningTask()
    {
        return mRunningTask;
    }

    private synchronized void record(String kind, Object... fields)
    {
        PrintWriter writer = mWriters.get(kind);
        // Without a writer the event is dropped: before init, after commite, or for a file that
        // failed to open.
        if (writer == null) return;
        // Example: a gpsstatus event with 8 satellites in view and 5 in fix gives the current
        // millis followed by ,8,5.
        StringBuilder line = new StringBuilder().append(System.currentTimeMillis());
        for (Object field : fields)
            line.append(',').append(field);
        writer.println(line);
    }

    public void collectGPSRecord(GPSLocationEventData data)
    {
        Location l = data.mLocation;
        record("gps", l.getLongitude(), l.getLatitude(), l.getAltitude(), l.getSpeed(), l.getBearing(),
                l.getAccuracy(), l.getTime());
    }

    public void collectGPSStatusRecord(GPSStatusEventData data)
    {
        record("gpsstatus", data.mSatellitesInView, data.mSatellitesInFix);
    }

    public void collectNmeaRecord(NmeaEventData data)
    {
        record("nmea", data.mTime, data.mNmea);
    }

    public void collectSensorRecord(SensorEventData data)
    {
        // Arrays.toString writes the values in brackets, separated by a comma and a space, and
        // that bracketed text is the last field of the line.
        record("sensor", data.mTime, data.mSensorType, Arrays.toString(data.mValues));
    }

    public void collectRouteRecord(NavigatorEventData data)
    {
        record("route", data.mRoadName, data.mRemainDistance, data.mRemainTime);
    }

    /** Closes the record files, drops the sessions of those that got no line and tells the task's observers. */
    public void commite()
    {
        FixedTask task;
        synchronized (this)
        {
            // Closing flushes the buffered writers, so the file lengths checked below are final.
            closeWriters();
            task = mRunningTask;
            for (TaskDataUploadSession session : mRecordSessions)
            {
                File file = new File(session.mFile);
                // A file leaves the task only if it is empty and its delete succeeds; an empty
                // file that cannot be deleted stays listed.
                if (file.length() == 0 && file.delete()) task.mDataSessions.remove(session);
            }
        }
        task.notifyChanged();
    }

    private void closeWriters()
    {
        for (PrintWriter writer : mWriters.values())
            writer.close();
        mWriters.clear();
    }

    /** A new file in the running task's folder, or null when no task runs. */
    private synchronized File newDataFile(String prefix, String suffix)
    {
        if (mRunningTask == null) return null;
        return new File(mRunningTask.mFolder, prefix + System.currentTimeMillis() + suffix);
    }

    /** Saves a photo or capture into a new file of the running task and adds it; answers its path, or null. */
    public String saveDataFile(String prefix, String suffix, byte[] data)
    {
        File file = newDataFile(prefix, suffix);
        if (file == null) return null;
        try (FileOutputStream out = new FileOutputStream(file))
        {
            out.write(data);
        }
        catch (IOException e)
        {
            Log.w(TAG, "saveDataFile " + file, e);
            return null;
        }
        // The session is added only after all the bytes are written, so a failed write leaves the
        // task's list unchanged.
        addDataFile(file.getPath());
        return file.getPath();
    }

    /** Adds a file to the running task as a data session. */
    private void addDataFile(String path)
    {
        FixedTask task = getRunningTask();
        if (task == null) return;
        synchronized (this)
        {
            task.mDataSessions.add(new TaskDataUploadSession(path));
        }
        task.notifyChanged();
    }

    /** Starts recording audio into a new file of the running task; answers its path, or null. */
    public synchronized String prepareAudioRecord()
    {
        File file = newDataFile("audio_", ".amr");
        if (file == null) return null;
        try
        {
            file.createNewFile();
            mRecorder = new MediaRecorder();
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mRecorder.setOutputFile(file.getPath());
            // MediaRecorder needs its source, output format, encoder and output file set in this
            // order before prepare and start.
            mRecorder.prepare();
            mRecorder.start();
            return file.getPath();
        }
        catch (Exception e)
        {
            Log.w(TAG, "prepareAudioRecord", e);
            stopAudioRecord();
            file.delete();
            return null;
        }
    }

    private synchronized void stopAudioRecord()
    {
        if (mRecorder == null) return;
        try
        {
            // stop throws when nothing was recorded, as after a failed start; the recorder is
            // released either way.
            mRecorder.stop();
        }
        catch (RuntimeException e)
        {
            Log.w(TAG, "stopAudioRecord", e);
        }
        mRecorder.release();
        mRecorder = null;
    }

    public void commitAudioRecord(String path)
    {
        // The recorder is stopped before the file joins the task, so the new session points at a
        // finished file.
        stopAudioRecord();
        addDataFile(path);
    }

    public void abortAudioRecord(String path)
    {
        stopAudioRecord();
        // Discarding a note deletes its file, which was never added to the task.
        new File(path).delete();
    }
}
