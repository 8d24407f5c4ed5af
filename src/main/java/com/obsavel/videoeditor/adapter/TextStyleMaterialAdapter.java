package com.obsavel.videoeditor.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.obsavel.videoeditor.db.TextStyleRecordStore;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.gsonentity.SiteInfoBean;
import com.obsavel.videoeditor.materialdownload.MaterialDownloadListener;
import com.obsavel.videoeditor.materialdownload.MaterialDownloadManager;
import com.videoeditor.videomaker.photos.music.pictures.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Strip of the text styles the server offers on the operation page: icon, name and, for a style
 * not on the device yet, a download mark (a wheel while it downloads). A pro style shows a lock
 * and a tap on it goes to the ad listener given at construction; a tap on another style not on
 * the device downloads it.
 */
public class TextStyleMaterialAdapter extends RecyclerView.Adapter<EffectAdapter.ViewHolder>
        implements MaterialDownloadListener {

    private final LayoutInflater inflater;
    private final Activity activity;
    private final TextStyleRecordStore recordStore;
    private final View.OnClickListener adClickListener;
    private final ArrayList<Material> materials = new ArrayList<Material>();
    private final Set<Integer> downloading = new HashSet<Integer>();

    public TextStyleMaterialAdapter(LayoutInflater inflater, Activity activity,
                                    TextStyleRecordStore recordStore, View.OnClickListener adClickListener) {
        this.inflater = inflater;
        this.activity = activity;
        this.recordStore = recordStore;
        this.adClickListener = adClickListener;
    }

    public void clear() {
        materials.clear();
        notifyDataSetChanged();
    }

    public void addMaterials(ArrayList<Material> list, boolean notify) {
        materials.addAll(list);
        if (notify) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return materials.size();
    }

    @Override
    public EffectAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new EffectAdapter.ViewHolder(inflater.inflate(R.layout.adapter_effect_item, parent, false));
    }

    @Override
    public void onBindViewHolder(EffectAdapter.ViewHolder holder, int position) {
        final Material material = materials.get(position);
        ImageLoader loader = ImageLoader.getInstance();
        if (!loader.isInited()) {
            loader.init(ImageLoaderConfiguration.createDefault(activity));
        }
        loader.displayImage(material.getMaterial_icon(), holder.iconView);
        holder.nameView.setText(material.getMaterial_name());
        boolean pro = material.getIs_pro() == 1;
        holder.markView.setImageResource(R.drawable.ic_theme_unlock);
        holder.markView.setVisibility(pro ? View.VISIBLE : View.GONE);
        final boolean onDevice = recordStore.find(material.getId()) != null;
        boolean inProgress = downloading.contains(material.getId());
        holder.downloadView.setVisibility(!onDevice && !inProgress ? View.VISIBLE : View.GONE);
        holder.progressBar.setVisibility(inProgress ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(pro ? adClickListener : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!onDevice && downloading.add(material.getId())) {
                    notifyDataSetChanged();
                    MaterialDownloadManager.downloadMaterials(TextStyleMaterialAdapter.this,
                            Collections.singletonList(material));
                }
            }
        });
    }

    @Override
    public void onDownloadProgress(Object item) {
    }

    @Override
    public void onDownloadFailed(Exception exception, String message, Object item) {
        onDownloadFinished(item);
    }

    @Override
    public void onDownloadFinished(final Object item) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                downloading.remove(Integer.valueOf(((SiteInfoBean) item).materialID));
                notifyDataSetChanged();
            }
        });
    }
}
