/*
 * Holds appended Material entries and one playingMaterialID shared by all rows. getView works out
 * each row's play or idle look from that id, and togglePlay is the only method that changes it.
 * Playback and downloads run outside the adapter: togglePlay sends intents to PlayService and
 * tells the listener which rows start or stop, while downloads go through MaterialDownloadManager
 * to the activity. The activity reaches row views by tag, so every getView tags the recycled row
 * again for its current material.
 */
package com.obsavel.videoeditor.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obsavel.videoeditor.AppSettings;
import com.obsavel.videoeditor.db.MusicRecordStore;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.materialdownload.MaterialDownloadListener;
import com.obsavel.videoeditor.materialdownload.MaterialDownloadManager;
import com.obsavel.videoeditor.music.PlayService;
import com.obsavel.videoeditor.view.ProgressPieView;
import com.videoeditor.videomaker.photos.music.pictures.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Rows of music materials. A tap on the sound icon plays the music's preview through PlayService
 * (from the device when downloaded, else from the material's address) or stops it; a tap on the
 * button downloads the music (a locked pro material calls the ad click listener instead) or, once
 * downloaded, selects it. The row's views carry tags of a prefix plus the material id, so the
 * activity finds them when PlayService or the download reports.
 */
public class MusicMaterialAdapter extends BaseAdapter {

    /**
     * Callbacks to the host; onMaterialSelected passes this adapter along with the chosen
     * material.
     */
    public interface MusicMaterialListener {

        void onMaterialSelected(MusicMaterialAdapter adapter, Material material);

        /** The row of this material is about to play: it goes back to its start. */
        void onMaterialPlayStarted(int materialID);

        void onMaterialPlayStopped(int materialID);
    }

    private final Activity activity;
    private final MusicMaterialListener listener;
    private final MusicRecordStore recordStore;
    private final View.OnClickListener adClickListener;
    private final ArrayList<Material> materials = new ArrayList<Material>();
    /**
     * -1 while nothing plays; only togglePlay sets or clears it.
     */
    private int playingMaterialID = -1;

    /**
     * fromEditor, categoryType, editorType and editorMode say where the list was opened from; the
     * rows behave the same either way.
     */
    public MusicMaterialAdapter(Activity activity, boolean fromEditor, int categoryType,
            MusicMaterialListener listener, MusicRecordStore recordStore, String editorType, String editorMode,
            View.OnClickListener adClickListener) {
        this.activity = activity;
        this.listener = listener;
        this.recordStore = recordStore;
        this.adClickListener = adClickListener;
    }

    public void addMaterials(ArrayList<Material> list, boolean notify) {
        materials.addAll(list);
        if (notify) {
            notifyDataSetChanged();
        }
    }

    public void clear() {
        materials.clear();
    }

    public Material getMaterial(int position) {
        return materials.get(position);
    }

    @Override
    public int getCount() {
        return materials.size();
    }

    @Override
    public Object getItem(int position) {
        return materials.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The item id is the material id, not the position.
        return materials.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = activity.getLayoutInflater().inflate(R.layout.adapter_music_material_item, parent, false);
        }
        final Material material = materials.get(position);
        int id = material.getId();
        final ImageView soundIcon = (ImageView) view.findViewById(R.id.iv_sound_icon);
        final ImageView soundPlayIcon = (ImageView) view.findViewById(R.id.iv_sound_play_icon);
        final TextView tagGroup = (TextView) view.findViewById(R.id.tv_tag_group);
        RelativeLayout timeLayout = (RelativeLayout) view.findViewById(R.id.rl_time);
        final ImageView downloadView = (ImageView) view.findViewById(R.id.iv_music_download);
        final ProgressPieView progressView = (ProgressPieView) view.findViewById(R.id.pv_music_progress);
        ((TextView) view.findViewById(R.id.tv_music_name)).setText(material.getMaterial_name());
        // A seen material gets empty text, but the tag view stays visible while its row is not
        // playing.
        tagGroup.setText(material.getIs_new() == 1 ? "NEW" : "");
        soundIcon.setTag("sound_icon" + id);
        soundPlayIcon.setTag("sound_play_icon" + id);
        tagGroup.setTag("tv_tag_group" + id);
        timeLayout.setTag("rl_time" + id);
        view.findViewById(R.id.tv_start).setTag("tv_start" + id);
        view.findViewById(R.id.tv_end).setTag("tv_end" + id);
        view.findViewById(R.id.tv_loading).setTag("tv_loading" + id);
        ((SeekBar) view.findViewById(R.id.seekbar)).setTag("seekbar" + id);
        downloadView.setTag("play" + id);
        progressView.setTag("process" + id);

        // Playing swaps the sound icon for the play icon and the NEW tag for the time row. With
        // playingMaterialID 5, the row of id 5 shows the play icon and time row, and every other
        // row shows the sound icon and tag.
        boolean playing = playingMaterialID == id;
        soundIcon.setVisibility(playing ? View.GONE : View.VISIBLE);
        soundPlayIcon.setVisibility(playing ? View.VISIBLE : View.GONE);
        tagGroup.setVisibility(playing ? View.GONE : View.VISIBLE);
        timeLayout.setVisibility(playing ? View.VISIBLE : View.GONE);
        // The download look is reset on each call, so a recycled row shows no leftover pie.
        downloadView.setVisibility(View.VISIBLE);
        downloadView.setImageResource(isDownloaded(material) ? R.drawable.ic_store_finish
                : R.drawable.btn_download_material);
        progressView.setVisibility(View.GONE);

        // Both icons share one listener, so either one toggles playback; the new mark is cleared
        // first.
        View.OnClickListener playClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                markSeen(material, tagGroup);
                togglePlay(material);
            }
        };
        soundIcon.setOnClickListener(playClick);
        soundPlayIcon.setOnClickListener(playClick);
        downloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                markSeen(material, tagGroup);
                // The downloaded check runs first, so a downloaded pro material is selected
                // without the lock check; the lock test is the same one MaterialItemAdapter uses.
                if (isDownloaded(material)) {
                    listener.onMaterialSelected(MusicMaterialAdapter.this, material);
                } else if (material.getIs_pro() == 1 && !AppSettings.isVip(activity)
                        && !AppSettings.isMaterialAdInstalled(activity)) {
                    adClickListener.onClick(v);
                } else if (activity instanceof MaterialDownloadListener) {
                    downloadView.setVisibility(View.GONE);
                    progressView.setProgress(0);
                    progressView.setVisibility(View.VISIBLE);
                    MaterialDownloadManager.downloadMaterials((MaterialDownloadListener) activity,
                            Collections.singletonList(material));
                }
            }
        });
        return view;
    }

    /**
     * Inserts into the record store only once; once is_new is 0, later taps skip this.
     */
    private void markSeen(Material material, TextView tagGroup) {
        if (material.getIs_new() == 1) {
            recordStore.insert(material);
            material.setIs_new(0);
            tagGroup.setText("");
        }
    }

    /**
     * A tap on the playing row stops it, and a tap on another row stops the old one and then
     * starts the new one. If 3 is playing and 8 is tapped: onMaterialPlayStopped(3),
     * playingMaterialID becomes 8, onMaterialPlayStarted(8), then a PLAY intent. Tapping 8 again
     * sets -1, sends STOP and calls onMaterialPlayStopped(8). Rows already drawn change only
     * through these callbacks, since togglePlay does not redraw the list.
     */
    private void togglePlay(Material material) {
        Intent intent = new Intent(activity, PlayService.class);
        if (playingMaterialID == material.getId()) {
            playingMaterialID = -1;
            intent.setAction(PlayService.ACTION_MEDIA_STOP_SERVICE);
            activity.startService(intent);
            listener.onMaterialPlayStopped(material.getId());
            return;
        }
        if (playingMaterialID != -1) {
            listener.onMaterialPlayStopped(playingMaterialID);
        }
        playingMaterialID = material.getId();
        listener.onMaterialPlayStarted(material.getId());
        // The local music file is used when it exists; otherwise the getMaterial_pic string is
        // handed to PlayService as the path.
        String path = new File(material.getMusicPath()).exists() ? material.getMusicPath()
                : material.getMaterial_pic();
        intent.setAction(PlayService.ACTION_MEDIA_PLAY);
        intent.putExtra("material_id", material.getId());
        intent.putExtra("music_path", path);
        activity.startService(intent);
    }

    private static boolean isDownloaded(Material material) {
        // Download state here rests only on the music path's file, not on a save path as in
        // MaterialItemAdapter.
        return new File(material.getMusicPath()).exists();
    }
}
