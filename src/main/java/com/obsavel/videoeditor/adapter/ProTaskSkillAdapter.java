/*
 * Lists sub-steps with their titles and a check mark when VideoEditorPrefs records that sub-step
 * as done. The flag is looked up by row position, so the item order must match the indexes the
 * preferences are stored under. Rows reuse recycled views through a tagged holder.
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
import com.obsavel.videoeditor.model.ProTaskSkillItem;
import com.obsavel.videoeditor.tool.VideoEditorPrefs;

import java.util.List;

public class ProTaskSkillAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private final Context context;
    private List<ProTaskSkillItem> items;

    public ProTaskSkillAdapter(Context context, List<ProTaskSkillItem> items) {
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

    public ProTaskSkillItem getItemAt(int i) {
        // Only null-checks the list; the position must be within range.
        return items == null ? null : items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ProTaskSkillViewHolder holder;

        if (convertView == null) {
            holder = new ProTaskSkillViewHolder();
            convertView = inflater.inflate(R.layout.adapter_be_pro_task_skill, null);
            holder.title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.accessor = (ImageView) convertView.findViewById(R.id.iv_accessor);

            convertView.setTag(holder);
        } else {
            holder = (ProTaskSkillViewHolder) convertView.getTag();
        }

        // Bind data
        ProTaskSkillItem item = getItemAt(position);
        holder.title.setText(item.getTitle());

        // The row position is passed as the sub-step index, e.g. row 2 reads the flag for index 2.
        if (VideoEditorPrefs.isBeproLearnEditingSkillSubtask(context, position)) {
            holder.accessor.setImageResource(R.drawable.ic_be_pro_complete);
        } else {
            // Cleared explicitly so a recycled row does not keep the check of the row it last
            // showed.
            holder.accessor.setImageDrawable(null);
        }

        return convertView;
    }

    public class ProTaskSkillViewHolder {
        TextView title;
        ImageView accessor;
    }
}
