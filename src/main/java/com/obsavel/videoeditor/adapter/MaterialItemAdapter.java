/*
 * Keeps an appendable list of Material entries and binds each one to a recycled card. Every bind
 * resets the card's tags, download button and pie, so whatever the activity showed on a reused
 * card lasts only until that card is rebound. A tap reads the material's is_new, save path and pro
 * flag at that moment. It records a newly seen material in the record store, then takes at most
 * one of three paths: use, ad click, or download. Subclasses only choose the store and the icon
 * shown on downloaded cards.
 */
package com.obsavel.videoeditor.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.obsavel.videoeditor.AppSettings;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.db.MaterialRecordStore;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.materialdownload.MaterialDownloadListener;
import com.obsavel.videoeditor.materialdownload.MaterialDownloadManager;
import com.obsavel.videoeditor.util.ImageOptionsUtil;
import com.obsavel.videoeditor.view.ProgressPieView;
import com.videoeditor.videomaker.photos.music.pictures.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Material cards (icon, name, download button and progress pie). A tap marks the material as seen;
 * on a material not yet on the device it starts the download, reported to the activity (a
 * MaterialDownloadListener), or, for a pro material the user has not unlocked, calls the ad click
 * listener; on a downloaded one it tells the use listener. The button is tagged "play" + id and the
 * pie "process" + id, so the activity finds them while downloading.
 */
public class MaterialItemAdapter extends RecyclerView.Adapter<MaterialItemAdapter.ViewHolder> {

    public interface OnMaterialUseListener {
        void onMaterialUse(Material material);
    }

    private final LayoutInflater inflater;
    private final Activity activity;
    private final MaterialRecordStore recordStore;
    private final View.OnClickListener adClickListener;
    private final int downloadedIconRes;
    /**
     * Backing list in display order; addMaterials appends to it and clear empties it without
     * notifying, so a caller that clears and then adds with notify true causes one refresh.
     */
    private final ArrayList<Material> materials = new ArrayList<Material>();
    /**
     * Built once per adapter and shared by every icon load, rather than rebuilt on each bind.
     */
    private final DisplayImageOptions iconOptions = ImageOptionsUtil.createOptions(R.drawable.ic_load_bg, true,
            true, true);
    /**
     * May stay null; a tap on a downloaded material then only clears its new mark.
     */
    private OnMaterialUseListener useListener;

    public MaterialItemAdapter(LayoutInflater inflater, Activity activity, MaterialRecordStore recordStore,
                               View.OnClickListener adClickListener, int downloadedIconRes) {
        this.inflater = inflater;
        this.activity = activity;
        this.recordStore = recordStore;
        this.adClickListener = adClickListener;
        this.downloadedIconRes = downloadedIconRes;
    }

    public void setOnMaterialUseListener(OnMaterialUseListener useListener) {
        this.useListener = useListener;
    }

    /**
     * New items go after the existing ones; with notify false the RecyclerView does not show them
     * until someone calls notifyDataSetChanged.
     */
    public void addMaterials(ArrayList<Material> list, boolean notify) {
        materials.addAll(list);
        if (notify) {
            notifyDataSetChanged();
        }
    }

    public void clear() {
        materials.clear();
    }

    @Override
    public int getItemCount() {
        return materials.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.adapter_material_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Material material = materials.get(position);
        holder.nameView.setText(material.getMaterial_name());
        VideoEditorApplication.getInstance().displayImage(material.getMaterial_icon(), holder.iconView,
                iconOptions);
        holder.newView.setVisibility(material.getIs_new() == 1 ? View.VISIBLE : View.GONE);
        // Tags are set on every bind because holders are recycled; a holder that showed id 7 and
        // now shows id 12 becomes play12 and process12, so a lookup by id finds only the current
        // card.
        holder.downloadView.setTag("play" + material.getId());
        holder.progressView.setTag("process" + material.getId());
        // The card goes back to its idle download look on each bind, so a recycled card that was
        // mid-download shows no leftover pie; progress for a running download has to be applied
        // again through the tag.
        holder.downloadView.setVisibility(View.VISIBLE);
        holder.downloadView.setImageResource(isDownloaded(material) ? downloadedIconRes
                : R.drawable.btn_download_material);
        holder.progressView.setVisibility(View.GONE);
        // The listener captures this bind's holder and material, and the next bind of the holder
        // replaces it.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMaterialClick(v, holder, material);
            }
        });
    }

    /**
     * The new mark is cleared before any branch runs. The downloaded check comes before the lock
     * check, so a downloaded pro material is usable without unlocking. If the activity is not a
     * MaterialDownloadListener, a locked-free, undownloaded tap only clears the mark.
     */
    private void onMaterialClick(View view, ViewHolder holder, Material material) {
        if (material.getIs_new() == 1) {
            recordStore.insert(material);
            material.setIs_new(0);
            holder.newView.setVisibility(View.GONE);
        }
        if (isDownloaded(material)) {
            if (useListener != null) {
                useListener.onMaterialUse(material);
            }
        } else if (isLocked(material)) {
            adClickListener.onClick(view);
        } else if (activity instanceof MaterialDownloadListener) {
            // The button is swapped for an empty pie before the download starts, so the manager's
            // first progress report fills a pie that starts at 0.
            holder.downloadView.setVisibility(View.GONE);
            holder.progressView.setProgress(0);
            holder.progressView.setVisibility(View.VISIBLE);
            MaterialDownloadManager.downloadMaterials((MaterialDownloadListener) activity,
                    Collections.singletonList(material));
        }
    }

    /** A pro material stays locked until the user is VIP or has unlocked pro materials. */
    private boolean isLocked(Material material) {
        return material.getIs_pro() == 1 && !AppSettings.isVip(activity)
                && !AppSettings.isMaterialAdInstalled(activity);
    }

    /**
     * A material needs both a save path and an existing file there; a recorded path whose file was
     * deleted counts as not downloaded, so the card offers the download again.
     */
    static boolean isDownloaded(Material material) {
        return material.getSave_path() != null && new File(material.getSave_path()).exists();
    }

    /**
     * Looks up the card's views once per inflated layout, so binds do not repeat findViewById.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView iconView;
        final TextView newView;
        final TextView nameView;
        final ImageView downloadView;
        final ProgressPieView progressView;

        ViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.iv_material_icon);
            newView = (TextView) itemView.findViewById(R.id.tv_material_new);
            nameView = (TextView) itemView.findViewById(R.id.tv_material_name);
            downloadView = (ImageView) itemView.findViewById(R.id.iv_material_download);
            progressView = (ProgressPieView) itemView.findViewById(R.id.pv_material_progress);
        }
    }
}
