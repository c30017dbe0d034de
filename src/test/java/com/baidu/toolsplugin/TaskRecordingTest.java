/*
 * Checks how a task records and how the list keeps tasks. One route plan gives one task, and data
 * events add one line each only while that task runs. Ending keeps the files that have lines and
 * drops a task that has none. The cache restores the list on the next host start. The order of
 * rows and each stage's row text are checked too. Data files are read back as kind.txt in the task
 * folder.
 */
package com.baidu.toolsplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.location.Location;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import com.baidu.navi.pluginframework.datastruct.GPSLocationEventData;
import com.baidu.test.tools.AppCacheManager;
import com.baidu.test.tools.AppDataCollector;
import com.baidu.test.tools.data.BaseTaskInfo;
import com.baidu.test.tools.data.FixedTask;
import com.baidu.test.tools.data.TaskBundle;
import com.baidu.test.tools.data.TaskDataUploadSession;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class TaskRecordingTest extends HostTestBase
{
    private static List<String> lines(FixedTask task, String kind) throws Exception
    {
        return Files.readAllLines(new File(task.mFolder, kind + ".txt").toPath());
    }

    @Test
    public void routePlanStartsOneTaskAtTheTop()
    {
        startHost();
        FixedTask task = startTask("Start", "End");
        // A new row shows "start -> end", the release time, an empty state and the stage-1 action
        // 关联.
        assertEquals("Start -> End | " + task.mReleaseTime + " |  | 关联", row(0));
        // The release time has the form yyyy-MM-dd HH:mm:ss.
        assertTrue(task.mReleaseTime.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        // A second route plan while a task runs returns the same task and adds no row.
        assertSame(task, startTask("Other", "Route"));
        assertEquals(1, list().getCount());
    }

    @Test
    public void dataEventsRecordOneLineEachWhileTheTaskRuns() throws Exception
    {
        startHost();
        // Events sent before the start and after the end are dropped, so the two rounds sent while
        // the task runs give two lines per file.
        sendDataEvents();
        FixedTask task = startTask("A", "B");
        sendDataEvents();
        sendDataEvents();
        send(20002, null, null);
        sendDataEvents();
        for (String kind : new String[] {"gps", "gpsstatus", "nmea", "sensor", "route"})
            assertEquals(kind, 2, lines(task, kind).size());
        String gps = lines(task, "gps").get(0);
        // A gps line starts with a 13-digit time, followed by the longitude as it was sent.
        assertTrue(gps, gps.matches("\\d{13},116\\.3,.*"));
        // The route line ends with the road name and then two zeros, the unset remaining fields.
        assertTrue(lines(task, "route").get(1).endsWith(",Main Road,0,0"));
        assertEquals(5, task.mDataSessions.size());
    }

    @Test
    public void endingKeepsTheFilesWithRecordsAndDropsAnEmptyTask()
    {
        startHost();
        FixedTask task = startTask("A", "B");
        // A location that has only its provider set still writes one gps line.
        send(10001, "navi.gps.location", new GPSLocationEventData()
        {
            {
                mLocation = new Location("gps");
            }
        });
        send(20002, null, null);
        // Ending stops the collector, so no task is running afterwards.
        assertFalse(AppDataCollector.getInstance().isInit());
        assertEquals(1, task.mDataSessions.size());
        // Only the gps file had a line, so it is the one session kept.
        assertTrue(task.mDataSessions.get(0).mFile.endsWith("gps.txt"));
        assertTrue(task.isValid());

        startTask("C", "D");
        assertEquals(2, list().getCount());
        // Ending a task that has no lines removes it from the list, which leaves A -> B as the
        // only row.
        send(20002, null, null);
        assertEquals(1, list().getCount());
        assertEquals("A -> B", row(0).split(" \\| ")[0]);
    }

    @Test
    public void cacheKeepsTheListAndResumeDropsInvalidAndFinishedTasks()
    {
        startHost();
        FixedTask deleted = recordTask("Deleted", "Files");
        FixedTask finished = recordTask("Finished", "Upload");
        FixedTask kept = recordTask("Kept", "Task");
        // The three recorded tasks are each changed a different way: deleted loses a data file,
        // finished is marked finished, and kept gets an id at stage 3. An empty task is then ended
        // as well.
        new File(deleted.mDataSessions.get(0).mFile).delete();
        finished.mState = "finished";
        kept.mID = "42";
        kept.mStage = 3;
        startTask("Empty", "Task");
        send(20002, null, null);

        // This second startHost destroys and rebuilds the host, so the list is rebuilt from the
        // cache.
        startHost();
        assertEquals(1, list().getCount());
        FixedTask restored = (FixedTask) list().getAdapter().getItem(0);
        assertEquals("42", restored.mID);
        // A task cached at stage 3 comes back at stage 2 with its id, so its row offers 上传 again.
        assertEquals(2, restored.mStage);
        assertEquals("Kept -> Task | " + kept.mReleaseTime + " |  | 上传", row(0));
    }

    @Test
    public void listIsSortedNewestFirstWithBundlesLast() throws Exception
    {
        // One real file is shared by all three cached tasks, so each of them has an existing data
        // file.
        File file = File.createTempFile("gps", ".txt");
        List<BaseTaskInfo> cached = new ArrayList<BaseTaskInfo>();
        TaskBundle bundle = new TaskBundle();
        bundle.mID = "b";
        cached.add(bundle);
        for (String time : new String[] {"2014-01-02 08:00:00", "2014-11-02 08:00:00", "2014-03-02 08:00:00"})
        {
            FixedTask task = new FixedTask();
            task.mReleaseTime = time;
            task.mDataSessions.add(new TaskDataUploadSession(file.getPath()));
            cached.add(task);
        }
        // This is written before the host starts, so it is what the plug-in loads under the key
        // vtasklist.
        AppCacheManager.writeCache("vtasklist", cached);
        startHost();
        FixedTask now = startTask("A", "B");
        List<Object> order = new ArrayList<Object>();
        for (int i = 0; i < list().getCount(); i++)
        {
            Object item = list().getAdapter().getItem(i);
            order.add(item instanceof FixedTask ? ((FixedTask) item).mReleaseTime : ((BaseTaskInfo) item).mID);
        }
        // The running task comes first, cached tasks follow by release time with the newest first,
        // and the bundle comes last even though it was written first.
        assertEquals(Arrays.asList(now.mReleaseTime, "2014-11-02 08:00:00", "2014-03-02 08:00:00",
                "2014-01-02 08:00:00", "b"), order);

        // A row or card that showed the finished label, rebound to the bundle, shows no state.
        now.mStage = 5;
        for (Adapter adapter : new Adapter[] {list().getAdapter(),
                ((AdapterView<?>) mHost.findViewById(R.id.app_task_horiontallistview)).getAdapter()})
        {
            // Row 0 is built first and then passed as the convertView for row 4, the bundle, in
            // both the vertical and the horizontal adapter; the assertion shows that rebinding
            // clears the state text.
            View row = adapter.getView(4, adapter.getView(0, null, list()), list());
            assertEquals("", ((TextView) row.findViewById(R.id.app_state)).getText().toString());
        }
    }

    @Test
    public void rowsShowTheActionOfTheStageOrTheProgress()
    {
        startHost();
        FixedTask task = startTask("A", "B");
        // With one of the five files marked uploaded, stages 3 and 4 show 1 of 5, which is 20%.
        task.mDataSessions.get(0).mUploaded = true;
        // Index 0 is unused. Stage 1 shows 关联, stage 2 shows 上传, stages 3 and 4 show progress with
        // no action, and stage 5 shows 上传完成.
        String[] expected = {"", " | 关联", " | 上传", "20% | ", "20% | ", "上传完成 | "};
        for (int stage = 1; stage <= 5; stage++)
        {
            task.mStage = stage;
            assertTrue(row(0), row(0).endsWith(" | " + expected[stage]));
        }
    }
}
