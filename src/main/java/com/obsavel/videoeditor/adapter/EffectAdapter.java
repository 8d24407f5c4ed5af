/*
 * Binds EffectItem rows to grid cells and remembers one selection, kept either as a position or as
 * an item id. Each setter clears the other field and rebinds everything. onBindViewHolder draws
 * the icon through EffectListAdapter.showIcon. It derives highlight, download mark, progress wheel
 * and lock mark from the item. It also reattaches the tap listeners on every bind, because
 * RecyclerView reuses holders across items. The download handler looks up a cell's views by the
 * tags written here, so those tags must follow the item id.
 */
package com.obsavel.videoeditor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obsavel.videoeditor.entity.EffectItem;
import com.videoeditor.videomaker.photos.music.pictures.R;

import java.util.List;

/**
 * Grid of text effects in the subtitle screen: icon, optional name, and, for a material still to
 * be unpacked or downloaded, a download mark and a progress wheel tagged "iv_down" + id and
 * "pb" + id so the download handler can find them. The selected cell (by position or id) is
 * highlighted; a pro material shows a lock mark whose tap goes to the listener given at
 * construction. Taps on a cell reach the OnItemClickListener with the cell's view, whose tag is
 * its ViewHolder.
 */
public class EffectAdapter extends RecyclerView.Adapter<EffectAdapter.ViewHolder> {

    /**
     * Receives the tapped cell's view and its adapter position at tap time.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        /** Its tag is the cell's EffectItem. */
        public ImageView iconView;
        public ImageView markView;
        public ImageView downloadView;
        public ProgressBar progressBar;
        public TextView nameView;

        public ViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.iv_effect_icon);
            markView = (ImageView) itemView.findViewById(R.id.iv_effect_mark);
            downloadView = (ImageView) itemView.findViewById(R.id.iv_effect_download);
            progressBar = (ProgressBar) itemView.findViewById(R.id.pb_effect_download);
            nameView = (TextView) itemView.findViewById(R.id.tv_effect_name);
            itemView.setTag(this);
        }
    }

    private final LayoutInflater inflater;
    private List<EffectItem> items;
    private final boolean showNames;
    private final View.OnClickListener proClickListener;
    private OnItemClickListener onItemClickListener;
    /**
     * -1 matches no position and Integer.MIN_VALUE means no id selection; at most one of the two
     * is in use.
     */
    private int selectedPosition = -1;
    private int selectedId = Integer.MIN_VALUE;

    public EffectAdapter(Context context, List<EffectItem> items, boolean showNames, int type,
                         View.OnClickListener proClickListener) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.showNames = showNames;
        this.proClickListener = proClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Takes the list as given and redraws every cell; a null list shows no cells.
     */
    public void setItems(List<EffectItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setList(List<EffectItem> items) {
        setItems(items);
    }

    /**
     * Resets the id so only the position rule highlights, e.g. after setSelectedId(7) then
     * setSelectedPosition(2) only cell 2 is selected.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        selectedId = Integer.MIN_VALUE;
        notifyDataSetChanged();
    }

    public void setSelectPosition(int position) {
        setSelectedPosition(position);
    }

    public void setSelectedIndex(int position) {
        setSelectedPosition(position);
    }

    /**
     * Resets the position so the item with this id stays highlighted wherever it sits after the
     * list changes.
     */
    public void setSelectedId(int id) {
        selectedId = id;
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.adapter_effect_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        EffectItem item = items.get(position);
        holder.iconView.setTag(item);
        // Also cancels any image still loading into this recycled view, so an old icon can't land
        // on the new item.
        EffectListAdapter.showIcon(holder.iconView, item);
        holder.nameView.setText(item.name);
        holder.nameView.setVisibility(showNames ? View.VISIBLE : View.GONE);
        // With selectedId 7, the cell whose item id is 7 is highlighted at any position.
        boolean selected = position == selectedPosition
                || (selectedId != Integer.MIN_VALUE && item.id == selectedId);
        holder.itemView.setSelected(selected);
        holder.nameView.setSelected(selected);

        // For downloadState 1, progress 0 shows the download mark and anything above 0 shows the
        // wheel; any other state hides both.
        boolean downloading = item.downloadState == 1;
        // Rewritten on each bind because the holder may have shown another item; item 12 gives
        // "iv_down12" and "pb12".
        holder.downloadView.setTag("iv_down" + item.id);
        holder.progressBar.setTag("pb" + item.id);
        holder.downloadView.setVisibility(downloading && item.downloadProgress == 0 ? View.VISIBLE : View.GONE);
        holder.progressBar.setVisibility(downloading && item.downloadProgress > 0 ? View.VISIBLE : View.GONE);

        // A reused holder may still carry a pro cell's listener, so it is cleared before the mark
        // is set up again.
        holder.markView.setOnClickListener(null);
        holder.markView.setClickable(false);
        if (item.isPro == 1) {
            holder.markView.setImageResource(R.drawable.ic_theme_unlock);
            holder.markView.setVisibility(View.VISIBLE);
            if (proClickListener != null) {
                holder.markView.setOnClickListener(proClickListener);
            }
        } else {
            holder.markView.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // Position is read at tap time, so it stays right after items move; it can be
                    // RecyclerView.NO_POSITION if the item was removed.
                    onItemClickListener.onItemClick(holder.itemView, holder.getAdapterPosition());
                }
            }
        });
    }
}
