// Stand-in for the host navigation app's plug-in framework: it keeps the event types that each
// plug-in registers, hands a plug-in only those, and counts statistics ids.
package host;

import android.content.Context;

import com.baidu.navi.pluginframework.IPluginAccessible;
import com.baidu.navi.pluginframework.IPluginFramework;
import com.baidu.navi.pluginframework.base.IPlugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HostFramework implements IPluginFramework
{
    private final Context mContext;
    private final Map<Integer, List<Integer>> mRegistered = new HashMap<Integer, List<Integer>>();
    public final Map<String, Integer> mStatistics = new HashMap<String, Integer>();

    public HostFramework(Context context)
    {
        mContext = context;
    }

    @Override
    public Context getApplicationContext()
    {
        return mContext;
    }

    @Override
    public void registerEvent(int pluginId, List<Integer> types)
    {
        mRegistered.put(pluginId, new ArrayList<Integer>(types));
    }

    @Override
    public void statistics(String id)
    {
        mStatistics.merge(id, 1, Integer::sum);
    }

    public List<Integer> getRegisteredEvents(int pluginId)
    {
        List<Integer> types = mRegistered.get(pluginId);
        return types == null ? Collections.<Integer>emptyList() : types;
    }

    /** Hands the event to the plug-in if it registered the type; answers whether it did. */
    public boolean sendEvent(int pluginId, IPlugin plugin, int type, String key, IPluginAccessible data)
    {
        if (!getRegisteredEvents(pluginId).contains(type)) return false;
        plugin.onEvent(type, Collections.singletonMap(key, data));
        return true;
    }
}
