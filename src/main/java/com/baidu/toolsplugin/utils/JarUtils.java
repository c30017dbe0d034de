/*
 * Holds one static Resources, taken from the host's parent context, and inflates layouts through a
 * context wrapper that answers with those resources. setAsJar must run before getResources or
 * inflate; until it does, both see null.
 */
package com.baidu.toolsplugin.utils;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.navi.pluginframework.base.PluginDownloadedContext;

/**
 * Keeps the plug-in's resources and inflates its layouts with them. The host gives the plug-in no
 * package file of its own, so the parent context's resources are the plug-in's.
 */
public class JarUtils
{
    private static Resources sResources;

    public static void setAsJar(PluginDownloadedContext context, Context parent)
    {
        // The plug-in context argument is ignored; only the parent's resources are kept.
        sResources = parent.getResources();
    }

    public static Resources getResources()
    {
        return sResources;
    }

    public static View inflate(Context context, int layout, ViewGroup root)
    {
        Context pluginContext = new ContextWrapper(context)
        {
            @Override
            public Resources getResources()
            {
                return sResources;
            }
        };
        // Cloning the inflater into the wrapper makes inflation resolve resource ids against
        // sResources rather than against the caller context's own resources.
        return LayoutInflater.from(context).cloneInContext(pluginContext).inflate(layout, root);
    }
}
