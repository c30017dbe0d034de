// Stand-in for the host navigation app's class of this name: what the host knows of a loaded plug-in.
package com.baidu.navi.pluginframework.base;

public class PluginDownloadedContext
{
    public int mID;
}
