// Stand-in for the host navigation app's class of this name: marks the data that events carry.
package com.baidu.navi.pluginframework;

public interface IPluginAccessible
{
}
