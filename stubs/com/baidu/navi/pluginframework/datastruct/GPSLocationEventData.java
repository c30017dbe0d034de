// Stand-in for the host navigation app's class of this name: the data of one host event.
package com.baidu.navi.pluginframework.datastruct;

import android.location.Location;

import com.baidu.navi.pluginframework.IPluginAccessible;

public class GPSLocationEventData implements IPluginAccessible
{
    public Location mLocation;
}
