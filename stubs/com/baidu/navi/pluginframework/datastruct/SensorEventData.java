// Stand-in for the host navigation app's class of this name: the data of one host event.
package com.baidu.navi.pluginframework.datastruct;

import com.baidu.navi.pluginframework.IPluginAccessible;

public class SensorEventData implements IPluginAccessible
{
    public long mTime;
    public int mSensorType;
    public float[] mValues;
}
