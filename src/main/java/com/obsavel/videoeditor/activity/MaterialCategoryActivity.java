/*
 * Fetches one kind of material from the server, shows it as a three-column grid of cards, and
 * tracks their downloads. onCreate settles the category index, builds the adapter and sends the
 * list request. The answer arrives in VideoShowActionApiCallBake, which refreshes download states
 * before filling the grid. Download callbacks are posted to the main thread, where they update a
 * progress pie or redraw the cards. Using a card returns a result only when the screen was started
 * for one.
 */
package com.obsavel.videoeditor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obsavel.VsCommunity.Api.VSApiInterFace;
import com.obsavel.VsCommunity.Api.VSCommunityRequest;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.adapter.MaterialItemAdapter;
import com.obsavel.videoeditor.bean.MaterialListRequestParam;
import com.obsavel.videoeditor.db.MaterialRecordStore;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.gsonentity.MaterialListResult;
import com.obsavel.videoeditor.gsonentity.SiteInfoBean;
import com.obsavel.videoeditor.materialdownload.MaterialDownloadListener;
import com.obsavel.videoeditor.materialdownload.MaterialDownloadManager;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.util.MaterialApplyTask;
import com.obsavel.videoeditor.view.ProgressPieView;
import com.videoeditor.videomaker.photos.music.pictures.R;

import java.io.File;
import java.util.ArrayList;

/**
 * The server's materials of one kind ("categoryIndex": 0 theme, 1 music, 2 fx, 3 text style, 4 gif,
 * 5 sticker, 6 sound, 7 font; "category_type" the server's category), as cards to download. When a
 * screen asked for a result, a downloaded material is handed back to it: a theme as
 * "apply_new_theme_id", a music as the sound of MaterialApplyTask (result 1), a sound as the path of
 * its file in "extra_data" (result 1), a text style (result 11) and the others as
 * "apply_new_material_id".
 */
public class MaterialCategoryActivity extends BaseActivity implements VSApiInterFace, MaterialDownloadListener,
        MaterialItemAdapter.OnMaterialUseListener {

    /**
     * Serves both as the request's action id and as the key that sendRequest sends.
     */
    private static final String ACTION_ID = "/materialClient/getMaterialList.htm";
    /** The server's material_type of each categoryIndex; 0 where the server has none. */
    private static final int[] MATERIAL_TYPES = {5, 7, 10, 8, 0, 0, 4, 0};
    /** The seen-material records of each categoryIndex, shared with the operation page. */
    private static final String[] RECORD_KINDS = {"theme", "music", "effect", "text_style", "gif", "sticker",
            "sound", "font"};

    /**
     * Bound to the main looper so that download callbacks touch views only on the UI thread,
     * whatever thread calls them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int categoryIndex;
    private RecyclerView listView;
    private TextView emptyView;
    private MaterialItemAdapter adapter;

    /** The kind shown when the intent names none. */
    protected int getDefaultCategoryIndex() {
        // Subclasses can override this. It also replaces any index outside 0..7.
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_material_list);
        categoryIndex = getIntent().getIntExtra("categoryIndex", getDefaultCategoryIndex());
        // Keeps the index valid for MATERIAL_TYPES and RECORD_KINDS, which share its range. For
        // example, an extra of 9 or -1 becomes the default, which is 0 here.
        if (categoryIndex < 0 || categoryIndex >= MATERIAL_TYPES.length) {
            categoryIndex = getDefaultCategoryIndex();
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getIntent().getStringExtra("categoryTitle"));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        emptyView = (TextView) findViewById(R.id.tv_material_empty);
        listView = (RecyclerView) findViewById(R.id.rv_material_list);
        listView.setLayoutManager(new GridLayoutManager(this, 3));
        // The record store is keyed by the kind's record name, e.g. categoryIndex 3 uses
        // "text_style". The click listener opens the pro purchase with the source "material_pro".
        adapter = new MaterialItemAdapter(getLayoutInflater(), this,
                new MaterialRecordStore(this, RECORD_KINDS[categoryIndex]), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VideoEditorApplication.openProPurchase(MaterialCategoryActivity.this, "material_pro");
                    }
                }, R.drawable.ic_store_finish);
        adapter.setOnMaterialUseListener(this);
        listView.setAdapter(adapter);
        requestMaterials();
    }

    private void requestMaterials() {
        MaterialListRequestParam param = new MaterialListRequestParam();
        param.setActionId(ACTION_ID);
        // For example, categoryIndex 2 sends material type 10, while gif, sticker and font send 0.
        param.setMaterialType(MATERIAL_TYPES[categoryIndex]);
        // A missing category_type extra sends 0.
        param.setCategoryType(getIntent().getIntExtra("category_type", 0));
        param.setLang(VideoEditorApplication.language);
        VSCommunityRequest request = VSCommunityRequest.getInstance();
        // This screen is passed twice, and the answer comes back to VideoShowActionApiCallBake.
        request.putParam(param, this, this);
        request.sendRequest(ACTION_ID);
    }

    @Override
    public void VideoShowActionApiCallBake(String actionId, int code, String result) {
        ArrayList<Material> materials = null;
        // Code 1 means an answer to parse. A body that fails to parse only prints its stack trace,
        // and any other code shows the network toast.
        if (code == 1) {
            try {
                materials = new Gson().fromJson(result, MaterialListResult.class).getMateriallist();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ToastUtil.show(R.string.network_bad);
        }
        // A failed request or parse ends here as an empty list, so the grid is cleared and the
        // empty text shown rather than old cards kept.
        if (materials == null) {
            materials = new ArrayList<Material>();
        }
        // Download states are refreshed before the cards are added, so the cards are built with
        // the current states.
        MaterialDownloadManager.refreshDownloadStates(this, materials);
        adapter.clear();
        adapter.addMaterials(materials, true);
        emptyView.setVisibility(materials.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDownloadProgress(final Object item) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                SiteInfoBean bean = (SiteInfoBean) item;
                // Finds the card's pie by its tag, e.g. "process42" for material 42. A card not
                // currently in the grid yields null and is skipped.
                ProgressPieView progressView = (ProgressPieView) listView.findViewWithTag("process" + bean.materialID);
                if (progressView != null) {
                    // Integer division by ten: a bean progress of 555 shows as 55.
                    progressView.setProgress(bean.getProgress() / 10);
                }
            }
        });
    }

    @Override
    public void onDownloadFailed(Exception exception, String message, Object item) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The whole grid is redrawn from the adapter's data, then the network toast is
                // shown.
                adapter.notifyDataSetChanged();
                ToastUtil.show(R.string.network_bad);
            }
        });
    }

    @Override
    public void onDownloadFinished(Object item) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onMaterialUse(Material material) {
        // With no calling activity, as when MaterialActivity starts this screen with
        // startActivity, using a material does nothing.
        if (getCallingActivity() == null) {
            return;
        }
        Intent data = new Intent();
        int resultCode = RESULT_OK;
        if (categoryIndex == 0) {
            data.putExtra("apply_new_theme_id", material.getId());
        } else if (categoryIndex == 1) {
            // The task builds the music result itself. Its listener sets result 1 and finishes,
            // and the return skips the shared setResult below.
            new MaterialApplyTask(this, material, new MaterialApplyTask.MaterialApplyListener() {
                @Override
                public void onApplied(Intent intent) {
                    setResult(1, intent);
                    finish();
                }
            }, "editor_mode_pro").apply();
            return;
        } else if (categoryIndex == 6) {
            // listFiles returns null when the save path is not a directory. Then, as with an empty
            // folder, nothing is returned and the screen stays open.
            File[] files = new File(material.getSave_path()).listFiles();
            if (files == null || files.length == 0) {
                return;
            }
            resultCode = 1;
            data.putExtra("extra_data", files[0].getAbsolutePath());
        } else {
            // Text styles use result 11; fx, gif, sticker and font keep RESULT_OK, all with the
            // material id.
            if (categoryIndex == 3) {
                resultCode = 11;
            }
            data.putExtra("apply_new_material_id", material.getId());
        }
        setResult(resultCode, data);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes without setting a result.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
