// Stand-in for the host navigation app's screen that shows a plug-in: it creates the plug-in,
// initialises it with the host framework, shows its view and forwards resume and pause.
package host;

import android.app.Activity;
import android.os.Bundle;

import com.baidu.navi.pluginframework.IPluginAccessible;
import com.baidu.navi.pluginframework.base.PluginDownloadedContext;
import com.baidu.toolsplugin.AppPluginMain;

public class HostActivity extends Activity
{
    public static final int PLUGIN_ID = 7;

    public HostFramework mFramework;
    public AppPluginMain mPlugin;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mFramework = new HostFramework(getApplicationContext());
        mPlugin = new AppPluginMain();
        PluginDownloadedContext context = new PluginDownloadedContext();
        context.mID = PLUGIN_ID;
        mPlugin.init(context, mFramework);
        mPlugin.onCreate(this);
        setContentView(mPlugin.getView());
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        mPlugin.onResume();
    }

    @Override
    protected void onPause()
    {
        mPlugin.onPause();
        super.onPause();
    }

    public boolean sendEvent(int type, String key, IPluginAccessible data)
    {
        return mFramework.sendEvent(PLUGIN_ID, mPlugin, type, key, data);
    }
}
