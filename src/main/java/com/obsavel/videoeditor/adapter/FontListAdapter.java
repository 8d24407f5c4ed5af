/*
 * Shows a list of font names as square grid cells, each drawing a sample in the font that
 * TextToken.getTypeface returns for its entry. The "more_font" entry swaps the sample for the
 * store button. setFontList and setSelectedIndex replace state and redraw all cells. Each bind
 * reattaches the tap listener, which passes the entry's string and its position at tap time.
 */
package com.obsavel.videoeditor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obsavel.videoeditor.tool.TextToken;
import com.videoeditor.videomaker.photos.music.pictures.R;

import java.util.List;

/**
 * Font grid of the subtitle screen: square cells of the given size, each showing a sample in its
 * font (a built-in index or the path of a font file); the "more_font" entry shows the store
 * button. The selected cell is highlighted; a tap reaches the OnFontClickListener with the cell's
 * position and font.
 */
public class FontListAdapter extends RecyclerView.Adapter<FontListAdapter.ViewHolder> {

    /**
     * A list entry with this value is drawn as the store button, not as a font.
     */
    private static final String MORE_FONT = "more_font";

    public interface OnFontClickListener {
        void onFontClick(int position, String font);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView sampleView;
        final ImageView moreView;

        ViewHolder(View itemView) {
            super(itemView);
            sampleView = (TextView) itemView.findViewById(R.id.tv_font_sample);
            moreView = (ImageView) itemView.findViewById(R.id.iv_font_more);
        }
    }

    private final LayoutInflater inflater;
    /**
     * Width and height in pixels of every cell.
     */
    private final int itemSize;
    private List<String> fontList;
    /**
     * -1 highlights no cell.
     */
    private int selectedIndex = -1;
    private OnFontClickListener onFontClickListener;

    public FontListAdapter(Context context, int itemSize, PopupWindow popupWindow) {
        this.inflater = LayoutInflater.from(context);
        this.itemSize = itemSize;
    }

    public void setFontList(List<String> fontList) {
        this.fontList = fontList;
        notifyDataSetChanged();
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    public void setOnFontClickListener(OnFontClickListener onFontClickListener) {
        this.onFontClickListener = onFontClickListener;
    }

    @Override
    public int getItemCount() {
        // A list not yet set shows no cells.
        return fontList == null ? 0 : fontList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.adapter_font_list_item, parent, false);
        // Overrides the layout file's size so every cell is an itemSize square.
        itemView.setLayoutParams(new RecyclerView.LayoutParams(itemSize, itemSize));
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final String font = fontList.get(position);
        // Comparing from the constant keeps a null entry from throwing here.
        boolean more = MORE_FONT.equals(font);
        holder.moreView.setVisibility(more ? View.VISIBLE : View.GONE);
        holder.sampleView.setVisibility(more ? View.GONE : View.VISIBLE);
        // The store cell keeps whatever typeface its reused view had, which is hidden anyway.
        if (!more) {
            holder.sampleView.setTypeface(TextToken.getTypeface(font));
        }
        holder.itemView.setSelected(position == selectedIndex);
        holder.sampleView.setSelected(position == selectedIndex);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onFontClickListener != null) {
                    // The font string is the one bound, while the position is read when tapped and
                    // may be NO_POSITION if the cell was removed.
                    onFontClickListener.onFontClick(holder.getAdapterPosition(), font);
                }
            }
        });
    }
}
