/*
 * Runs a video export from this share screen and handles its result. startExport reads the
 * serialized edit data from the launching intent, builds a Tools exporter in a Runnable posted to
 * the activity's handler, and either starts the export or shows a failure toast and closes. On
 * completion the callback shows a thumbnail, logs analytics events and finishes the editor
 * activity. It then either returns the output path to a waiting caller, or shows the output info,
 * hands the file to MediaScanner, saves the project as a draft on a background thread and asks for
 * a rating. dismissProgressDialog closes the export dialog once settings report the export
 * finished.
 */
package com.obsavel.videoeditor.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import com.umeng.analytics.MobclickAgent;
import com.videoeditor.videomaker.photos.music.pictures.R;
import com.obsavel.VsCommunity.Api.VSApiInterFace;
import com.obsavel.videoeditor.AppSettings;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.control.MediaScanner;
import com.obsavel.videoeditor.util.ExportNotifier;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ToastUtil;

import java.io.File;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.SerializeEditData;

public class ShareActivity extends BaseActivity implements VSApiInterFace {
	private View contentView;
	private ImageView thumbnailView;
	private FrameLayout frameLayout;
	public static boolean isExporting = false;
	public static boolean exportActive = false;
	public static boolean facebookAuthPending = false;
	Tools tools;
	/**
	 * Stays 0 until an export completes with no waiting result target, when the callback sets it
	 * to 1.
	 */
	int editMode = 0;

	public String outputPath;

	String youtubeUrl = VideoEditorApplication.playStoreUrl + "apps/details?id=com.google.android.youtube";
	String lineUrl = VideoEditorApplication.playStoreUrl + "apps/details?id=jp.naver.line.android";

	Dialog confirmDialog = null;
	Dialog exportDialog = null;
	private Context context;
	private Handler handler = new Handler();

	private String extraText = "";
	private String editorType = "";
	/**
	 * The value -1 means there is nothing to export, so startExport hides the export layout
	 * instead of building Tools.
	 */
	private int exportMode = -1;


	/**
	 * 开始编辑输出
	 */
	protected void startExport(){
		LinearLayout ln_share_ex = (LinearLayout) findViewById(R.id.ln_share_ex);
		if (exportMode != -1) {
			// The Handler was created on the thread that built the activity, so the exporter is
			// built and started in a later message on that thread, not inside this call.
			handler.post(new Runnable() {
				@Override
				public void run() {
					// The edit data travels in the intent under the key "date"; it is passed to
					// Tools as given.
					SerializeEditData data = (SerializeEditData) getIntent().getSerializableExtra("date");
					tools = new Tools(ShareActivity.this, exportMode, null,
								data, editorType);
						// Trim screens are closed only when the exporter is ready; otherwise the
						// user sees the failure toast and this screen closes.
						if (tools.isReady) {
							closeTrimActivities();
							tools.startExport(ShareActivity.this);
						} else {
							ToastUtil.show(context.getResources().getString(R.string.export_output_faild), -1, 1);
							finish();
						}
						tools.setExportCallback(new Tools.ExportCallback() {
                            @Override
                            public void onExportComplete(String outPath, final MediaDatabase mDatabase) {
                                // Kind 1 requests a mini thumbnail; when no frame can be decoded
                                // the result is null and the view keeps its current image.
                                Bitmap thumb_nail = ThumbnailUtils.createVideoThumbnail(outPath, 1);
                                if (thumb_nail !=null){
                                    thumbnailView.setImageBitmap(thumb_nail);
                                }
                                reportExportSuccess();
                                MobclickAgent.onEvent(
                                        ShareActivity.this,
                                        "EXPORT_VIDEO_SUCCESS");
                                LogUtil.d(
                                        "ShareActivity",
                                        "EXPORT_VIDEO_SUCCESS---4");

                                MobclickAgent
                                        .onEvent(ShareActivity.this,
                                                "EXPORT_VIDEO_SUCCESS_NEW_NORMAL");

                                LogUtil.d(
                                        "ShareActivity",
                                        "EXPORT_VIDEO_SUCCESS_NEW_NORMAL TOOLS QUICK EXPORT");
                                // The static reference is cleared after finishing so no later code
                                // reaches the closed editor through it.
                                if (EditorActivity.instance != null) {
                                    EditorActivity.instance.finish();
                                    EditorActivity.instance = null;
                                }
                                outputPath = outPath;
                                // A non-null target means another caller waits for the file: it
                                // gets the path with status 1 and this screen closes, skipping
                                // draft saving and the rating prompt.
                                if (VideoEditorApplication.getInstance().exportResultTarget != null) {
                                    ExportNotifier.sendResult(
                                            ShareActivity.this,outputPath, 1,
                                            "video export ok");
                                    ShareActivity.this.finish();
                                    ExportNotifier.clear(context);
                                } else {
                                    editMode = 1;
                                    showOutputInfo();
                                    new MediaScanner(
                                            context, new File(outputPath));
                                    MainActivity.sFirstLaunch = true;
                                    // 结束编辑保存草稿
                                    if (mDatabase != null) {
                                        // Projects marked as drafts keep their isComplete value;
                                        // every other project is marked complete before it is
                                        // saved.
                                        if (!mDatabase.isDraft){
                                            mDatabase.isComplete = true;
                                        }
                                        // Saving runs on its own thread so the draft write does
                                        // not block the UI callback.
                                        new Thread(){
                                            @Override
                                            public void run() {
                                                VideoEditorApplication.getInstance().getDraftManager().saveDraft(mDatabase);
                                            }
                                        }.start();

                                    }

                                    showFiveStarDialog();
                                }
                            }
                        });
					}
			});
		} else {
			ln_share_ex.setVisibility(View.GONE);
		}
	}

	private void dismissProgressDialog() {
		// Nothing happens until settings report the export finished, so an early call leaves the
		// dialog showing.
		if (AppSettings.isExportFinished(context)) {
			if (exportDialog != null) {
				if (exportDialog.isShowing()) {
					exportDialog.dismiss();
				}
				// Clearing the field means a repeated call skips the dismiss step.
				exportDialog = null;
			}

			// The share flag is written only when it is not already set.
			if(!AppSettings.isShareFlagSet(context)){
				AppSettings.setShareFlag(context, true);
			}
		}
	}

}
