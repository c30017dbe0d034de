// Stand-in for the host navigation app's horizontal list: a plain horizontal AdapterView.
package com.baidu.navi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

@SuppressWarnings("deprecation")
public class HorizontalListView extends Gallery
{
    public HorizontalListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
}
