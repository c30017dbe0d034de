// Stand-in for the host navigation app's class of this name: the data of one host event.
package com.baidu.navi.pluginframework.datastruct;

import com.baidu.navi.pluginframework.IPluginAccessible;

public class NavigatorEventData implements IPluginAccessible
{
    public String mRoadName;
    public int mRemainDistance;
    public int mRemainTime;
}
