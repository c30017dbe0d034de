/*
 * Walks one whole drive in the Robolectric host. A local TaskServer is set up as the HTTP proxy
 * and knows this device's serial as volunteer-1. The host starts, a route-plan event opens a task,
 * and location, data, end, orientation and style events follow. One tap on the row's action then
 * carries the task to stage 5. The first row is printed before and after the tap, and the host
 * window is saved as a PNG under target.
 */
package com.baidu.toolsplugin;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.os.Build;
import android.view.View;

import com.baidu.navi.pluginframework.datastruct.GPSLocationEventData;
import com.baidu.navi.pluginframework.datastruct.OrientationEventData;
import com.baidu.navi.pluginframework.datastruct.StyleEventData;
import com.baidu.test.tools.data.FixedTask;

import host.TaskServer;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: the host's part for one short drive. The host shows the plug-in, sends the events of
 * the drive, and the user taps the task's action, which takes it through the task server's stages.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HostExample extends HostTestBase
{
    @SuppressWarnings("deprecation")
    @Test
    public void shortDrive() throws Exception
    {
        // The map ties Build.SERIAL to a volunteer id; the stages test shows that with an empty
        // map the server refuses the device.
        TaskServer server = new TaskServer(Files.createTempDirectory("server").toFile(),
                Collections.singletonMap(Build.SERIAL, "volunteer-1"));
        server.useAsProxy();
        startHost();

        final FixedTask task = startTask("西直门", "中关村");
        // Each fix lies 0.001 east and 0.002 north of the last, so the track moves: i=2 gives
        // 116.352, 39.944.
        for (int i = 0; i < 3; i++)
        {
            GPSLocationEventData gps = new GPSLocationEventData();
            gps.mLocation = new Location("gps");
            gps.mLocation.setLongitude(116.35 + i * 0.001);
            gps.mLocation.setLatitude(39.94 + i * 0.002);
            send(10001, "navi.gps.location", gps);
        }
        sendDataEvents();
        // Type 20002, with no key and no data, ends the running task; the orientation and style
        // events after it only restyle the list.
        send(20002, null, null);
        OrientationEventData orientation = new OrientationEventData();
        orientation.mOrientation = Configuration.ORIENTATION_PORTRAIT;
        send(10010, "navi.orientation", orientation);
        StyleEventData style = new StyleEventData();
        style.mDayStyle = true;
        send(10011, "navi.style", style);
        System.out.println("task list: " + row(0));

        tapAction();
        // The upload runs off the main thread, so waitFor keeps idling the looper until the tap
        // has carried the task to stage 5, the upload-finished stage.
        waitFor(() -> task.mStage == 5);
        System.out.println("task list: " + row(0));

        View window = mHost.getWindow().getDecorView();
        // The NATIVE graphics mode on the class is what makes this draw produce real pixels; the
        // decor view has a size because setup laid it out.
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/host-window.png"))
        {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("host window: target/host-window.png");
        server.stop();
    }
}
