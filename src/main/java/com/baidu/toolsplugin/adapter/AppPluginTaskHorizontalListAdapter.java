/*
 * Builds the rows of a horizontal task list from layouts and drawables packaged with the plugin.
 * On first use, getView inflates tools_tasklistitem_h through JarUtils and keeps its child views
 * in a ViewHolder stored as the view's tag. On every bind it applies the day or night card style,
 * the padding and the task text again, because rows are recycled. A FixedTask row shows its route,
 * release time and either a quick-action button or a progress or completion state chosen by
 * mStage. A button click passes the row position to the OnQuickActionListener.
 */
package com.baidu.toolsplugin.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.test.tools.data.BaseTaskInfo;
import com.baidu.test.tools.data.FixedTask;
import com.baidu.test.tools.ui.OnQuickActionListener;
import com.baidu.test.tools.utils.Utils;
import com.baidu.toolsplugin.R;
import com.baidu.toolsplugin.utils.JarUtils;

import java.util.List;

public class AppPluginTaskHorizontalListAdapter extends ArrayAdapter<BaseTaskInfo> {
    private Activity mContext;
    private OnQuickActionListener mListener;
    private boolean isDayStyle = true;

    public AppPluginTaskHorizontalListAdapter(Activity context, List<BaseTaskInfo> objects) {
        super(context, 0, objects);
        mContext = context;
    }

    /**
     * The listener may be null. Clicks then do nothing, because onClick checks it before calling.
     */
    public AppPluginTaskHorizontalListAdapter(Activity context, List<BaseTaskInfo> objects,
            OnQuickActionListener listener) {
        this(context, objects);
        mListener = listener;
    }

    public void setOnQuickActionListener(OnQuickActionListener listener) {
        mListener = listener;
    }
    
    /**
     * Only a flag that getView reads, so rows already on screen keep their old look until they are
     * bound again.
     */
    public void setStyle(boolean istDayStyle){
        this.isDayStyle = istDayStyle;
    }

    @SuppressLint("DefaultLocale")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = JarUtils.inflate(mContext, R.layout.tools_tasklistitem_h, null);
            holder.mContainer = convertView.findViewById(R.id.app_container);
            holder.mTitle = (TextView) convertView.findViewById(R.id.app_title);
            holder.mDesc = (TextView) convertView.findViewById(R.id.app_desc);
            holder.mState = (TextView) convertView.findViewById(R.id.app_state);
            holder.mAction = (Button) convertView.findViewById(R.id.app_action);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Applied on every bind because a recycled row may still carry the other mode's background
        // and title colour.
        if(isDayStyle){
            Drawable d = JarUtils.getResources().getDrawable(R.drawable.toolsplugin_card_selector);
            holder.mContainer.setBackgroundDrawable(d);
            holder.mTitle.setTextColor(Color.parseColor("#333333"));
        }else{
            Drawable d = JarUtils.getResources().getDrawable(R.drawable.toolsplugin_card_selector_night);
            holder.mContainer.setBackgroundDrawable(d);
            holder.mTitle.setTextColor(Color.parseColor("#b2bdc1"));
        }
       
        // Set after the background because setBackgroundDrawable can replace the view's padding
        // with the drawable's own.
        int padding = (int)JarUtils.getResources().getDimension(R.dimen.item_padding);
        holder.mContainer.setPadding(padding, padding, padding, padding);
        
        String title = "";
        String desc = "";
        String action = "";
        // A recycled view may still show another task's state; stages 3 to 5 set it again below.
        holder.mState.setText("");
        BaseTaskInfo info = getItem(position);
        // Items that are not a FixedTask keep empty title, description and action, so the button
        // is hidden.
        if (info instanceof FixedTask) {
            FixedTask task = (FixedTask) info;
            title = String.format("%s -> %s", Utils.format(task.mStartPoint.mName),
                    Utils.format(task.mEndPoint.mName));
            desc = String.format("%s", Utils.format(task.mReleaseTime));
            action = task.getAction();
            // Stages 3 and 4 show the share of finished data sessions instead of a button. Integer
            // division truncates: 3 of 8 finished gives 300 / 8 = 37, shown as "37%". Stage 5
            // shows a fixed upload-finished text.
            if (task.mStage == 3 || task.mStage == 4) {
                String currprogress = String.format("%d%%", task.getFinishCount() * 100
                        / task.mDataSessions.size());
                holder.mState.setText(Utils.format(currprogress));
                action = "";
            } else if (task.mStage == 5) {
                holder.mState.setText("上传完成");
                action = "";
            }
        }
        holder.mTitle.setText(title);
        holder.mDesc.setText(desc);
        // The click handler is replaced on each bind so the captured position belongs to this row.
        // Clearing it in the else branch stops a recycled row calling back for an old position. A
        // shown button also blanks the state text, so the two never appear together.
        if (Utils.isValid(action)) {
            holder.mAction.setVisibility(View.VISIBLE);
            holder.mAction.setText(action);
            holder.mAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.OnQuickAction(position);
                    }
                }
            });
            holder.mState.setText("");
        } else {
            holder.mAction.setVisibility(View.GONE);
            holder.mAction.setOnClickListener(null);
        }
        return convertView;
    }

    class ViewHolder {
        View mContainer;
        TextView mTitle;
        TextView mDesc;
        TextView mState;
        Button mAction;
    }
}
