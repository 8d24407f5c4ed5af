/*
 * Lists four task rows, showing each title with a completion check read from VideoEditorPrefs. The
 * preference consulted is chosen by the row's position, not by the item. The item list must
 * therefore be in the same order as the position cases in getView, and rows are recycled through a
 * tagged holder.
 */
package com.obsavel.videoeditor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.videoeditor.videomaker.photos.music.pictures.R;
import com.obsavel.videoeditor.model.ProTaskItem;
import com.obsavel.videoeditor.tool.VideoEditorPrefs;

import java.util.List;

public class ProTaskAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private final Context context;
    private List<ProTaskItem> items;

    public ProTaskAdapter(Context context, List<ProTaskItem> items) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.items = items;
    }

    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int i) {
        return getItemAt(i);
    }

    public ProTaskItem getItemAt(int i) {
        // Only null-checks the list; the position must be within range.
        return items == null ? null : items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ProTaskViewHolder holder;

        if (convertView == null) {
            holder = new ProTaskViewHolder();
            convertView = inflater.inflate(R.layout.adapter_be_pro_task, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.accessor = (ImageView) convertView.findViewById(R.id.iv_accessor);

            // Hidden once at inflation; recycled rows keep it hidden, so binding never has to
            // touch it.
            holder.icon.setVisibility(View.GONE);
            convertView.setTag(holder);
        } else {
            holder = (ProTaskViewHolder) convertView.getTag();
        }

        // Bind data
        ProTaskItem item = getItemAt(position);
        holder.title.setText(item.getTitle());

        boolean completed = false;
        // Maps positions 0 to 3 to their task flags; any later position stays marked as not
        // completed.
        switch (position) {
            case 0:
                completed = VideoEditorPrefs.isBeproLearnEditingSkillTask(context);
                break;

            case 1:
                completed = VideoEditorPrefs.isBeproSharedToFriendTask(context);
                break;

            case 2:
                completed = VideoEditorPrefs.isBeproFollowFacebookTask(context);
                break;

            case 3:
                completed = VideoEditorPrefs.isBeproWatchVideoAdsTask(context);
                break;
        }
        if (completed) {
            holder.accessor.setImageResource(R.drawable.ic_be_pro_complete);
        } else {
            // Clearing the image is needed because a recycled row may still show the check from
            // the task it displayed before.
            holder.accessor.setImageDrawable(null);
        }

        return convertView;
    }

    public class ProTaskViewHolder {
        ImageView icon;
        TextView title;
        ImageView accessor;
    }
}
