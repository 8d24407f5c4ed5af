/*
 * Feeds a RecyclerView with effect items, each shown as an icon from a local resource plus a name.
 * A row is highlighted when highlightEnabled is set and either its position equals
 * selectedPosition or its item id equals pendingSelectionId. setSelectedPosition moves the
 * highlight by position, drops the id match and rebinds every row. Clicks reach the
 * ItemClickListener with the row's current layout position.
 */
package com.obsavel.videoeditor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.videoeditor.videomaker.photos.music.pictures.R;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.entity.EffectItem;
import com.obsavel.videoeditor.tool.DensityUtils;
import com.obsavel.videoeditor.util.ImageOptionsUtil;

import java.util.List;

public class VoiceChangeAdapter extends RecyclerView.Adapter<VoiceChangeAdapter.VoiceChangeViewHolder> {

    private LayoutInflater inflater;
    private Context context;
    private List<EffectItem> items;
    private ItemClickListener itemClickListener;
    private com.nostra13.universalimageloader.core.DisplayImageOptions imageOptions;
    private String searchText = "";
    /**
     * Starts at 0, so the first item is highlighted before any selection is made.
     */
    private int selectedPosition = 0;
    /**
     * A value of -1 matches no item unless some item's id is -1.
     */
    private int pendingSelectionId = -1;
    private boolean highlightEnabled = true;

    public class VoiceChangeViewHolder extends RecyclerView.ViewHolder{
        public LinearLayout itemLayout;
        public ImageView itemImage;
        public ImageView markerImage;
        public Material material;
        public TextView itemText;

        public VoiceChangeViewHolder(View itemView) {
            super(itemView);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.ll_item);
            itemImage = (ImageView) itemView.findViewById(R.id.itemImage);
            // FIT_XY stretches each icon to fill its image view regardless of the icon's aspect.
            itemImage.setScaleType(ImageView.ScaleType.FIT_XY);
            markerImage = (ImageView)itemView.findViewById(R.id.iv_marker);
            itemText = (TextView) itemView.findViewById(R.id.itemText);
        }
    }

    public interface ItemClickListener {
        void onItemClick(View view,int position);
    }

    public VoiceChangeAdapter(Context context, List<EffectItem> items) {
        this.context = context;
        this.items = items;
        imageOptions = ImageOptionsUtil.getDisplayImageOptions(
                R.drawable.ic_load_bg, true, true, true);
        inflater = LayoutInflater.from(context);
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public VoiceChangeAdapter.VoiceChangeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(VoiceChangeAdapter.VoiceChangeViewHolder holder, int position) {
        bindItem(holder, position);
    }

    public VoiceChangeViewHolder createItemHolder(ViewGroup parent, int viewType) {
        // With attachToRoot false, the view gets the parent's layout params but is added to the
        // list by the RecyclerView itself.
        View itemView = inflater.inflate(R.layout.voice_change_recycler_item, parent, false);
        VoiceChangeViewHolder viewHolder = new VoiceChangeViewHolder(itemView);
        itemView.setTag(viewHolder);
        return viewHolder;

    }

    public void bindItem(VoiceChangeViewHolder holder, int position) {
        final EffectItem item = items.get(position);
        holder.material = item.getMaterial();
        // These tags let handlers get the item from the text view and the holder from the image or
        // row view.
        holder.itemText.setTag(item);
        bindClickListener(holder, item);
        holder.itemImage.setTag(holder);
        holder.itemView.setTag(holder);
        holder.itemImage.setImageResource(item.iconResId);
        holder.itemText.setText(item.name);
        // The row and its label are switched together, and both are set false otherwise, because a
        // recycled holder keeps its old selected state.
        if (highlightEnabled && (selectedPosition == position || pendingSelectionId == item.id)) {
            holder.itemLayout.setSelected(true);
            holder.itemText.setSelected(true);
        } else {
            holder.itemLayout.setSelected(false);
            holder.itemText.setSelected(false);
        }
        holder.itemText.setVisibility(View.VISIBLE);
        // Reapplies a 1 dp padding on every side on each bind.
        holder.itemLayout.setPadding(DensityUtils.dip2px(context, 1.0F), DensityUtils.dip2px(context, 1.0F),
                DensityUtils.dip2px(context, 1.0F), DensityUtils.dip2px(context, 1.0F));
    }

    protected void bindClickListener(final VoiceChangeViewHolder holder, EffectItem effectAdapter) {
        // A click handler is attached only if a listener is already set when the row binds; rows
        // bound earlier get none until they are rebound.
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the position at click time, so a row that has moved since binding
                    // still reports where it is now.
                    int position = holder.getLayoutPosition();
                    itemClickListener.onItemClick(holder.itemView,position);
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }



    public void setSelectedPosition(int position) {
        // Clearing pendingSelectionId leaves position as the only highlight rule.
        selectedPosition = position;
        pendingSelectionId = -1;
        notifyDataSetChanged();
    }

}
