/*
 * Base class for the Robolectric tests: it builds the host activity, pumps the paused main looper
 * after every event, and reads the task list back through its adapter. Each helper idles the
 * looper after acting, so a test may assert right after a call. Work done on other threads needs
 * waitFor instead. After each test the data collector is reset with init(null).
 */
package com.baidu.toolsplugin;

import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.navi.pluginframework.IPluginAccessible;
import com.baidu.navi.pluginframework.datastruct.GPSLocationEventData;
import com.baidu.navi.pluginframework.datastruct.GPSStatusEventData;
import com.baidu.navi.pluginframework.datastruct.NavigatorEventData;
import com.baidu.navi.pluginframework.datastruct.NmeaEventData;
import com.baidu.navi.pluginframework.datastruct.RoutePlanEventData;
import com.baidu.navi.pluginframework.datastruct.SensorEventData;
import com.baidu.test.tools.AppDataCollector;
import com.baidu.test.tools.data.FixedTask;

import host.HostActivity;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Runs the plug-in in the host stand-in, as the host runs it. */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTestBase
{
    protected ActivityController<HostActivity> mController;
    protected HostActivity mHost;

    @After
    public void stopRecording()
    {
        // The collector is a process-wide singleton that every test reaches, so it is reset after
        // each one.
        AppDataCollector.getInstance().init(null);
    }

    protected HostActivity startHost()
    {
        // A second call takes the first activity through pause, stop and destroy before building a
        // fresh one; the cache test relies on this to restart the host over the same files.
        if (mController != null) mController.pause().stop().destroy();
        // setup() runs create, start, resume and visible, so the plug-in's view is attached by the
        // time this returns.
        mController = Robolectric.buildActivity(HostActivity.class).setup();
        mHost = mController.get();
        idle();
        return mHost;
    }

    protected static void idle()
    {
        // Runs every task queued on the paused main looper so far; tasks that other threads post
        // later stay queued until the next idle.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main thread until the condition holds, for work that runs off it. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception
    {
        // Polls every 10 ms for up to 10 seconds. The condition is checked before each idle, so a
        // condition that already holds returns at once without idling.
        for (long end = System.currentTimeMillis() + 10000; !condition.call(); Thread.sleep(10))
        {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            idle();
        }
    }

    protected boolean send(int type, String key, IPluginAccessible data)
    {
        // The result is the host's answer to whether it handed the event over; PluginHostTest
        // expects false for a type the plug-in did not register.
        boolean handed = mHost.sendEvent(type, key, data);
        idle();
        return handed;
    }

    /** One event of each kind that the running task records. */
    protected void sendDataEvents()
    {
        // Each event carries the least data its kind needs: one longitude, an NMEA prefix, three
        // sensor values and a road name. Types 10005 and 10006 are skipped; the media test and the
        // unregistered-event check use them.
        GPSLocationEventData gps = new GPSLocationEventData();
        gps.mLocation = new Location("gps");
        gps.mLocation.setLongitude(116.3);
        send(10001, "navi.gps.location", gps);
        send(10002, "navi.gps.status", new GPSStatusEventData());
        NmeaEventData nmea = new NmeaEventData();
        nmea.mNmea = "$GPGGA";
        send(10003, "navi.nmea", nmea);
        SensorEventData sensor = new SensorEventData();
        sensor.mValues = new float[] {1, 2, 3};
        send(10004, "navi.sensor", sensor);
        NavigatorEventData navigator = new NavigatorEventData();
        navigator.mRoadName = "Main Road";
        send(10007, "navi.navigator", navigator);
    }

    protected FixedTask startTask(String start, String end)
    {
        RoutePlanEventData route = new RoutePlanEventData();
        route.mStartName = start;
        route.mEndName = end;
        send(20001, "navi.routeplan.taskinfo", route);
        // Returns whichever task the collector is running after the event, which is the earlier
        // task when one was already in progress, as routePlanStartsOneTaskAtTheTop shows.
        return AppDataCollector.getInstance().getRunningTask();
    }

    /** A task that recorded one line of each kind: five data files. */
    protected FixedTask recordTask(String start, String end)
    {
        FixedTask task = startTask(start, end);
        sendDataEvents();
        // Ending the task keeps its five data files, each of which now has one line.
        send(20002, null, null);
        return task;
    }

    protected ListView list()
    {
        return (ListView) mHost.findViewById(R.id.app_task_listview);
    }

    /** Taps the action button of the first row. */
    protected void tapAction()
    {
        // getView builds a new row from the adapter instead of using the one on screen, so the
        // click reaches the listener the adapter sets on that row.
        list().getAdapter().getView(0, null, list()).findViewById(R.id.app_action).performClick();
        idle();
    }

    /** The row at a position as the screen shows it: title, description, state and action. */
    protected String row(int position)
    {
        View row = list().getAdapter().getView(position, null, list());
        View action = row.findViewById(R.id.app_action);
        // An action button that is not visible adds an empty last field, so a row with no action
        // ends in " | ".
        return text(row, R.id.app_title) + " | " + text(row, R.id.app_desc) + " | " + text(row, R.id.app_state)
                + " | " + (action.getVisibility() == View.VISIBLE ? text(row, R.id.app_action) : "");
    }

    private static String text(View row, int id)
    {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
