/*
 * Checks what the plug-in registers and shows right after it loads: its event list and the empty
 * state. It also checks the switch between the vertical list and the horizontal container on
 * orientation events, and the day and night colours on style events. Last, it checks the details
 * dialog that opens when a row is tapped.
 */
package com.baidu.toolsplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.res.Configuration;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.baidu.navi.pluginframework.datastruct.OrientationEventData;
import com.baidu.navi.pluginframework.datastruct.StyleEventData;

import host.HostActivity;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class PluginHostTest extends HostTestBase
{
    @Test
    public void loadsWithItsEventsAndShowsEmptyText()
    {
        startHost();
        // The types come back in exactly this order, so adding, removing or reordering a
        // registration in the plug-in changes this list.
        assertEquals(Arrays.asList(10002, 10001, 10004, 10003, 10007, 20005, 20003, 10005, 20001, 20002, 10009, 10010,
                10011), mHost.mFramework.getRegisteredEvents(HostActivity.PLUGIN_ID));
        // 10006 is not among the registered types, so the host does not hand it over and send
        // returns false.
        assertFalse(send(10006, "navi.other", null));
        assertEquals(View.VISIBLE, mHost.findViewById(R.id.app_empty_text).getVisibility());
        assertEquals(0, list().getCount());
    }

    @Test
    public void orientationSwitchesLists()
    {
        startHost();
        startTask("A", "B");
        View container = mHost.findViewById(R.id.app_horizontallistview_container);
        assertTrue(list().isShown());
        OrientationEventData orientation = new OrientationEventData();
        orientation.mOrientation = Configuration.ORIENTATION_LANDSCAPE;
        // Landscape shows the horizontal container and hides the vertical list, and portrait
        // reverses this; both views stay in the layout, and only whether they are shown changes.
        send(10010, "navi.orientation", orientation);
        assertTrue(container.isShown());
        assertFalse(list().isShown());
        orientation.mOrientation = Configuration.ORIENTATION_PORTRAIT;
        send(10010, "navi.orientation", orientation);
        assertFalse(container.isShown());
        assertTrue(list().isShown());
    }

    @Test
    public void styleSwitchesDayAndNight()
    {
        startHost();
        startTask("A", "B");
        TextView empty = (TextView) mHost.findViewById(R.id.app_empty_text);
        StyleEventData style = new StyleEventData();
        // A fresh StyleEventData has mDayStyle false, which gives the night colours.
        send(10011, "navi.style", style);
        assertEquals(Color.parseColor("#b2bdc1"), empty.getCurrentTextColor());
        // A newly built row is read so that the adapter's current style is seen, not a row drawn
        // before the switch.
        View row = list().getAdapter().getView(0, null, list());
        assertEquals(Color.parseColor("#b2bdc1"), ((TextView) row.findViewById(R.id.app_title)).getCurrentTextColor());
        style.mDayStyle = true;
        send(10011, "navi.style", style);
        assertEquals(Color.parseColor("#7d8487"), empty.getCurrentTextColor());
        row = list().getAdapter().getView(0, null, list());
        assertEquals(Color.parseColor("#333333"), ((TextView) row.findViewById(R.id.app_title)).getCurrentTextColor());
    }

    @Test
    public void tappingRowShowsDetailsWithAction()
    {
        startHost();
        startTask("A", "B");
        // Clicking position 0 opens the details dialog. Its message lists the start and end, and
        // its positive button carries the stage's action, which is 关联 for a new task.
        list().performItemClick(null, 0, 0);
        ShadowAlertDialog dialog = org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(dialog.getMessage().toString().contains("起点：A\n终点：B"));
        assertEquals("关联", ShadowAlertDialog.getLatestAlertDialog().getButton(-1).getText().toString());
    }
}
