// Stand-in for the host navigation app's class of this name: the plug-in as the host drives it.
package com.baidu.navi.pluginframework.base;

import android.app.Activity;
import android.view.View;

import com.baidu.navi.pluginframework.IPluginAccessible;
import com.baidu.navi.pluginframework.IPluginFramework;

import java.util.Map;

public interface IPlugin
{
    void init(PluginDownloadedContext context, IPluginFramework controller);

    void onCreate(Activity activity);

    View getView();

    void onResume();

    void onPause();

    boolean onDestroy();

    void exit();

    void onEvent(int type, Map<String, IPluginAccessible> dataMaps);
}
