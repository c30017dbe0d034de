// Stand-in for the host navigation app's class of this name: the data of one host event.
package com.baidu.navi.pluginframework.datastruct;

import com.baidu.navi.pluginframework.IPluginAccessible;

public class RoutePlanEventData implements IPluginAccessible
{
    public String mStartName;
    public double mStartLongitude;
    public double mStartLatitude;
    public String mEndName;
    public double mEndLongitude;
    public double mEndLatitude;
}
