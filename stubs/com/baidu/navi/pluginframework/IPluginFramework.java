// Stand-in for the host navigation app's class of this name: what the host offers a plug-in.
package com.baidu.navi.pluginframework;

import android.content.Context;

import java.util.List;

public interface IPluginFramework
{
    Context getApplicationContext();

    /** The host hands the plug-in only the event types registered here. */
    void registerEvent(int pluginId, List<Integer> types);

    /** Counts a statistics id in the host's usage statistics. */
    void statistics(String id);
}
