/*
 * Prepares a single video clip for a speed-changed or reversed re-encode, and runs the bottom
 * progress dialog that lets the user stop that encode. Each prepare method works out the time
 * window from the clip's trim and the preview flag. It then builds a cache file name from that
 * window, skips all work when the file already exists, and otherwise sizes the output, checks free
 * space and records the paths. Results are left in shared fields such as sourcePath, outputPath,
 * the start and end times, outWidth, outHeight and imagePaths, while the int return only reports
 * the outcome. The stop controls in the dialog report back through stopEncoding, which posts a
 * message to the handler.
 */
package com.obsavel.videoeditor.activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.umeng.analytics.MobclickAgent;
import com.videoeditor.videomaker.photos.music.pictures.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.config.PathConfig;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.util.DateUtil;
import com.obsavel.videoeditor.util.FileUtil;
import com.obsavel.videoeditor.view.RobotoBoldButton;
import com.obsavel.videoeditor.view.StoryBoardView;

import java.util.ArrayList;
import org.xvideo.videoeditor.database.MediaClip;

/**
 * The activity registers itself as the click, item-click, clip-change and clip-move listener for
 * its views, so those callbacks arrive on this object.
 */
public class GifTrimActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener, StoryBoardView.ClipChangeListener,
        StoryBoardView.ClipMoveListener {

    /**
     * Static, so its value is shared by every instance of this activity and outlives any one of
     * them.
     */
    public static int currentIndex = 0;
    /**
     * Static flag read by the dialog's back-key handler: while it is true, pressing back does not
     * stop a reverse encode.
     */
    public static boolean isEditing = false;
    /**
     * Temp directory for the speed encode, set by prepareFfExport and changed to the chosen
     * storage when space runs short.
     */
    String clipPath;
    /**
     * Temp directory for the reverse encode; outputPath for a reverse job is built inside it.
     */
    String reverseTempDir;
    /**
     * Output frame size worked out by the prepare methods; it equals the real clip size unless the
     * longer side reaches 1280.
     */
    int outWidth;
    int outHeight;
    private Context context;
    private MediaClip currentClip;
    private boolean isProcessing;
    /**
     * Rebuilt on every prepare that does work, so it holds only the current clip's path.
     */
    ArrayList<String> imagePaths;
    /**
     * Only grows: non-preview prepares add the cache and timestamped paths once each and never
     * clear the list.
     */
    ArrayList<String> outputPaths;
    /**
     * Cache file whose name encodes the settings; when it already exists the prepare methods
     * return 1 and nothing is re-encoded.
     */
    String sourcePath;
    /**
     * Timestamped variant of sourcePath, so each run gets a distinct file name.
     */
    String outputPath;
    final int maxClips;
    public int glHeight;
    /**
     * Window for the speed encode in milliseconds, relative to the clip start; it is written by
     * prepareFfExport before any early return.
     */
    int ffStartTime;
    int ffEndTime;
    /**
     * Window for the reverse encode in milliseconds, written by prepareReverseExport.
     */
    int reverseStartTime;
    int reverseEndTime;
    /**
     * Set when the job covers only part of the clip, either from the clip's own trim or from the
     * 4-second preview cap.
     */
    boolean hasTrim;
    /**
     * True only when the longer side was scaled down to 1280.
     */
    boolean isResized;
    /**
     * Progress dialog built by showExportSpeedDialog; stopEncoding dismisses it and sets it back
     * to null for speed jobs only.
     */
    Dialog encodeDialog;
    ProgressBar encodeProgressBar;
    TextView encodeTitleView;
    TextView encodeProgressView;
    /**
     * Set by stopEncoding and never cleared in this class.
     */
    boolean encodeStopped;
    int pendingFlag;
    private boolean isPreview;
    private boolean isAudioEnabled;
    /**
     * Picks the playback rate in prepareFfExport: 0 gives 4x, 1 gives 2x, 2 gives 1/2, 3 gives
     * 1/4, and any other value gives 1. The index is also written into the cache file name.
     */
    private int speedIndex;
    final Handler handler;

    // Returns 5 when unsupported, 0 without a clip, 1 when the output already exists,
    // 2 when ready to encode, 3 when space is short and 4 when the result would be too short.
    private int prepareFfExport() {
        // Defaults to 0, which is the answer when currentClip is null.
        int result = 0;
        if (!Tools.isFfSupported) {
            result = 5;
        } else {

            MediaClip clipPic = null;

            clipPic = currentClip;


            if (clipPic != null) {
                int durationMs = clipPic.duration;
                hasTrim = false;
                // An endTime of 0 is read as "not trimmed", so the full duration is used.
                // Otherwise the trimmed length is endTime minus startTime.
                if (clipPic.endTime != 0) {
                    durationMs = clipPic.endTime - clipPic.startTime;
                    hasTrim = true;
                }
                String dirPath;
                if (isPreview) {
                    // a preview covers at most the first 4 seconds
                    if (durationMs >= 4000) {
                        if (hasTrim) {
                            ffStartTime = clipPic.startTime;
                            ffEndTime = ffStartTime + 4000;
                        } else {
                            ffStartTime = 0;
                            ffEndTime = 4000;
                            hasTrim = true;
                        }
                    } else {
                        if (hasTrim) {
                            ffStartTime = clipPic.startTime;
                            ffEndTime = clipPic.endTime;
                        } else {
                            ffStartTime = 0;
                            ffEndTime = clipPic.duration;
                        }
                    }
                    dirPath = PathConfig.getFfPreviewDir(3);
                } else {
                    // A full export always uses the clip's own trim, or 0 to duration, with no
                    // 4-second cap.
                    if (hasTrim) {
                        ffStartTime = clipPic.startTime;
                        ffEndTime = clipPic.endTime;
                    } else {
                        ffStartTime = 0;
                        ffEndTime = clipPic.duration;
                    }
                    dirPath = PathConfig.getFfExportDir(3);
                }

                FileUtil.makeDirs(dirPath);

                String clipName = FileUtil.getFileNameNoExtension(FileUtil.getFileName(clipPic.path));
                // The cache name combines the speed index, the window, and an audio flag that is 0
                // when audio is enabled and 1 when it is not. Changing any of these makes a new
                // file instead of reusing an old one.
                sourcePath = dirPath + clipName + "_ffvideo_" + speedIndex + "_" + ffStartTime + "_" + ffEndTime + "_" + (isAudioEnabled ? 0 : 1) + ".mp4";
                // Appends a formatted current time plus ".mp4" to the full cache path, so the name
                // ends in ".mp4_<time>.mp4".
                outputPath = sourcePath + "_" + DateUtil.formatTime(DateUtil.getCurrentTime(), false) + ".mp4";
                LogUtil.debug("FF", "outFilePath:" + sourcePath);
                LogUtil.debug("FF", "outFilePathTmp:" + outputPath);


                // When the cache file exists, all the sizing and space work below is skipped and
                // the method returns 1.
                if (!FileUtil.isFileExist(sourcePath)) {

                    int storage;

                    clipPath = PathConfig.getFfTempDir(3);

                    FileUtil.makeDirs(clipPath);
                    FileUtil.makeDirs(PathConfig.getTempRootDir());

                    int repeat;
                    float rate;
                    switch (speedIndex) {
                        case 0:
                            rate = 4f;
                            repeat = 0;
                            break;
                        case 1:
                            rate = 2f;
                            repeat = 0;
                            break;
                        case 2:
                            rate = 1f / 2f;
                            repeat = 1;
                            break;
                        case 3:
                            rate = 1f / 4f;
                            repeat = 1;
                            break;
                        default:
                            rate = 1f;
                            repeat = 0;
                    }
                    // Only the slow rates (indices 2 and 3) set repeat. Example at index 3: a 3000
                    // ms window times 0.25 gives 750, which is under 1000, so a toast is shown and
                    // 4 is returned before any directories for space are changed.
                    if (repeat != 0 && (ffEndTime - ffStartTime) * rate < 1000) {
                        String tip = String.format(getString(R.string.editor_clip_ff_less_1second_tip), 1 + "");
                        ToastUtil.show(tip, -1, 5000);
                        return 4;
                    }

                    // limit the longer side to 1280, keeping the other side a multiple of 8
                    isResized = false;
                    {
                        // outWidth briefly holds the longer side, so that one check at 1280 covers
                        // both landscape and portrait clips.
                        outWidth = Math.max(currentClip.video_h_real, currentClip.video_w_real);
                        outHeight = Math.min(currentClip.video_h_real, currentClip.video_w_real);
                        if (outWidth >= 1280) {
                            // If width and height are equal, the longer side counts as the width
                            // and this branch is taken.
                            if (outWidth == currentClip.video_w_real) {
                                outWidth = 1280;
                                // Example: a 1920x1080 clip gives 1280 and then 1080*1280/1920 =
                                // 720, and 720 % 8 = 0, so the result is 1280x720. A 1920x1088
                                // clip gives 725 after integer division, which rounds down to 720.
                                outHeight = currentClip.video_h_real * outWidth / currentClip.video_w_real;
                                outHeight = outHeight - outHeight % 8;
                            } else {
                                outHeight = 1280;
                                // Example: a 1080x1920 portrait clip gives outHeight 1280 and
                                // outWidth 1080*1280/1920 = 720.
                                outWidth = currentClip.video_w_real * outHeight / currentClip.video_h_real;
                                outWidth = outWidth - outWidth % 8;
                            }
                            isResized = true;
                        } else {
                            // Below 1280 the real width and height are kept in their original
                            // order, not the max/min order used above.
                            outWidth = currentClip.video_w_real;
                            outHeight = currentClip.video_h_real;
                        }
                    }
                    // estimated space in KB
                    long needSpace = (long) (((rate * (ffEndTime - ffStartTime)) / 1000f * (currentClip.video_w_real * currentClip.video_h_real)) * 2.0f / 3f) / 1024l;
                    // The storage index is 2 when VideoEditorApplication reports secondary storage
                    // and 1 otherwise. Tools.getAvailableSpace is queried by this index.
                    storage = VideoEditorApplication.isSecondaryStorage() ? 2 : 1;

                    long remainSpace = Tools.getAvailableSpace(storage);
                    // On a first shortfall the storage choice is set again, the directories are
                    // recreated and free space is measured once more before giving up.
                    if (needSpace > remainSpace) {
                        PathConfig.setStorage(storage);
                        FileUtil.makeDirs(dirPath);
                        clipPath = PathConfig.getFfTempDir(storage);
                        FileUtil.makeDirs(clipPath);
                        remainSpace = Tools.getAvailableSpace(storage);
                        FileUtil.makeDirs(PathConfig.getTempRootDir());
                    }

                    if (needSpace > remainSpace) {
                        // With a single card there is no other storage to try, so the method
                        // returns 3 after an analytics event and a toast.
                        if (!VideoEditorApplication.hasTwoSdCards) {

                            String text = "Only one sd card~" + getResources().getString(R.string.noenough_space_ex) +
                                    ", " + getResources().getString(R.string.noenough_space_ex_need) + " " + needSpace + " KB"
                                    + ", " + getResources().getString(R.string.noenough_space_ex_cur) + " " + remainSpace + " KB "
                                    ;
                            MobclickAgent.onEvent(this, "NOT_ENOUGHSPACE_EX_FF", "model:" + Build.MODEL + ":"
                                    + text
                            );
                            ToastUtil.show(text, -1, 5000);
                            return 3;
                        }

                        int titleId;
                        int configFlag;
                        long otherRemainSpace;
                        // With two cards, the other storage is checked; the title text and
                        // configFlag tell EditorActivity which way the switch goes.
                        if (storage == 1) {
                            otherRemainSpace = Tools.getAvailableSpace(2);
                            titleId = R.string.export_not_enough_space_change_config_tip_sd_udisk;
                            configFlag = 1;
                        } else {
                            otherRemainSpace = Tools.getAvailableSpace(1);
                            configFlag = 0;
                            titleId = R.string.export_not_enough_space_change_config_tip_udisk_sd;
                        }

                        // The other storage must have strictly more than the estimate, otherwise 3
                        // is returned.
                        if (needSpace >= otherRemainSpace) {

                            String text = "Have two sd card~" + getResources().getString(R.string.noenough_space_ex) +
                                    ", " + getResources().getString(R.string.noenough_space_ex_need) + " " + needSpace + " KB"
                                    + ", " + getResources().getString(R.string.noenough_space_ex_cur) + " " + otherRemainSpace + " KB "
                                    ;
                            MobclickAgent.onEvent(this, "NOT_ENOUGHSPACE_EX_FF", "model:" + Build.MODEL + ":"
                                    + text
                            );
                            ToastUtil.show(text, -1, 5000);
                            return 3;
                        }

                        PathConfig.setStorage(storage);

                        FileUtil.makeDirs(dirPath);
                        clipPath = PathConfig.getFfTempDir(storage);
                        FileUtil.makeDirs(clipPath);
                        FileUtil.makeDirs(PathConfig.getTempRootDir());

                        // This only opens EditorActivity; the method does not stop here and still
                        // returns 2 below.
                        EditorActivity.startEditorActivity(this, titleId, configFlag);
                    }

                    if (imagePaths != null) {
                        imagePaths.clear();
                    } else {
                        imagePaths = new ArrayList<String>();
                    }
                    imagePaths.add(currentClip.path);

                    // Previews are not added to outputPaths, so only full exports are recorded
                    // there.
                    if (!isPreview) {
                        if (outputPaths == null) {
                            outputPaths = new ArrayList<String>();
                        }
                        if (!outputPaths.contains(sourcePath)) {
                            outputPaths.add(sourcePath);
                        }
                        if (!outputPaths.contains(outputPath)) {
                            outputPaths.add(outputPath);
                        }
                    }
                    // 2 means the fields now describe a job that still needs encoding.
                    result = 2;
                } else {
                    result = 1;
                }
            } else {
                result = 0;
            }
        }
        return result;
    }

    // Same result codes as prepareFfExport(), without 4.
    private int prepareReverseExport() {
        int result = 0;
        // The reverse path has no speed choice, so there is no 1-second check and 4 is never
        // returned.
        if (!Tools.isReverseSupported) {
            result = 5;
        } else {

            MediaClip clipReverse = null;
            clipReverse = currentClip;


            if (clipReverse != null) {
                int durationMs = clipReverse.duration;
                hasTrim = false;
                if (clipReverse.endTime != 0) {
                    durationMs = clipReverse.endTime - clipReverse.startTime;
                    hasTrim = true;
                }
                String dirPath;
                if (isPreview) {
                    // a preview covers at most the first 4 seconds
                    if (durationMs >= 4000) {
                        if (hasTrim) {
                            reverseStartTime = clipReverse.startTime;
                            reverseEndTime = reverseStartTime + 4000;
                        } else {
                            reverseStartTime = 0;
                            reverseEndTime = 4000;
                            hasTrim = true;
                        }
                    } else {
                        if (hasTrim) {
                            reverseStartTime = clipReverse.startTime;
                            reverseEndTime = clipReverse.endTime;
                        } else {
                            reverseStartTime = 0;
                            reverseEndTime = clipReverse.duration;
                        }
                    }
                    // A preview is written into the reverse temp directory, while a full export
                    // goes to the reverse export directory.
                    dirPath = PathConfig.getReverseTempDir(3);
                } else {
                    if (hasTrim) {
                        reverseStartTime = clipReverse.startTime;
                        reverseEndTime = clipReverse.endTime;
                    } else {
                        reverseStartTime = 0;
                        reverseEndTime = clipReverse.duration;
                    }
                    dirPath = PathConfig.getReverseExportDir(3);
                }

                // These directories are created before the cache check, so they exist even when
                // the method returns 1.
                FileUtil.makeDirs(PathConfig.getTempRootDir());
                FileUtil.makeDirs(dirPath);
                reverseTempDir = PathConfig.getReverseTempDir(3);
                FileUtil.makeDirs(reverseTempDir);

                String clipName = FileUtil.getFileNameNoExtension(FileUtil.getFileName(clipReverse.path));
                // The cache name uses the clip's full duration and a fixed 0 where the speed name
                // has the speed index and audio flag.
                sourcePath = dirPath + clipName + "_reversevideo_" + clipReverse.duration + "_" + reverseStartTime + "_" + reverseEndTime + "_" + 0 + ".mp4";

                // Unlike the speed path, the timestamped output sits in reverseTempDir and not
                // next to sourcePath.
                outputPath = reverseTempDir + clipName + "_reversevideo_" + clipReverse.duration + "_" + reverseStartTime + "_" + reverseEndTime + "_" + 0 + ".mp4_" + DateUtil.formatTime(DateUtil.getCurrentTime(), false) + ".mp4";
                LogUtil.debug("REVERSE", "outFilePath:" + sourcePath);
                LogUtil.debug("REVERSE", "outFilePathTmp:" + outputPath);
                LogUtil.debug("REVERSE", "reverseTempDir:" + reverseTempDir);

                if (!FileUtil.isFileExist(sourcePath)) {
                    // limit the longer side to 1280, keeping the other side a multiple of 8
                    isResized = false;

                    {
                        // Same 1280 cap and rounding down to a multiple of 8 as in
                        // prepareFfExport, with the same worked sizes.
                        outWidth = Math.max(currentClip.video_h_real, currentClip.video_w_real);
                        outHeight = Math.min(currentClip.video_h_real, currentClip.video_w_real);
                        if (outWidth >= 1280) {
                            if (outWidth == currentClip.video_w_real) {
                                outWidth = 1280;
                                outHeight = currentClip.video_h_real * outWidth / currentClip.video_w_real;
                                outHeight = outHeight - outHeight % 8;
                            } else {
                                outHeight = 1280;
                                outWidth = currentClip.video_w_real * outHeight / currentClip.video_h_real;
                                outWidth = outWidth - outWidth % 8;
                            }
                            isResized = true;
                        } else {
                            outWidth = currentClip.video_w_real;
                            outHeight = currentClip.video_h_real;
                        }
                    }
                    // estimated space in KB
                    float rate = 1f;
                    int w = currentClip.video_w_real;
                    int h = currentClip.video_h_real;
                    int frame_size = w * h;
                    float video_len = rate * (reverseEndTime - reverseStartTime) / 1000.0f;
                    long needSpace = (long) (video_len * frame_size * 2.0f / 3f) / 1024l;
                    int storage = VideoEditorApplication.isSecondaryStorage() ? 2 : 1;
                    long remainSpace = Tools.getAvailableSpace(storage);
                    // No second free-space reading is made here: one shortfall goes straight to
                    // the one-card or two-card handling.
                    if (needSpace > remainSpace) {
                        if (!VideoEditorApplication.hasTwoSdCards) {
                            String text = "Only one sd card~" + getResources().getString(R.string.noenough_space_ex) +
                                    ", " + getResources().getString(R.string.noenough_space_ex_need) + " " + needSpace + " KB"
                                    + ", " + getResources().getString(R.string.noenough_space_ex_cur) + " " + remainSpace + " KB "
                                    ;
                            MobclickAgent.onEvent(this, "NOT_ENOUGHSPACE_EX_REVERSE", "model:" + Build.MODEL + ":"
                                    + text
                            );
                            ToastUtil.show(text, -1, 5000);
                            return 3;
                        }

                        int titleId;
                        int configFlag;
                        long otherRemainSpace;
                        if (storage == 1) {
                            otherRemainSpace = Tools.getAvailableSpace(2);
                            titleId = R.string.export_not_enough_space_change_config_tip_sd_udisk;
                            configFlag = 1;
                        } else {
                            otherRemainSpace = Tools.getAvailableSpace(1);
                            configFlag = 0;
                            titleId = R.string.export_not_enough_space_change_config_tip_udisk_sd;
                        }

                        if (needSpace >= otherRemainSpace) {

                            String text = "Have two sd card~" + getResources().getString(R.string.noenough_space_ex) +
                                    ", " + getResources().getString(R.string.noenough_space_ex_need) + " " + needSpace + " KB"
                                    + ", " + getResources().getString(R.string.noenough_space_ex_cur) + " " + otherRemainSpace + " KB "
                                    ;
                            MobclickAgent.onEvent(this, "NOT_ENOUGHSPACE_EX_REVERSE", "model:" + Build.MODEL + ":"
                                    + text
                            );
                            ToastUtil.show(text, -1, 5000);
                            return 3;
                        }

                        // The storage choice in PathConfig is not changed on this path; only the
                        // reverse temp directory is fetched for the new storage index.
                        reverseTempDir = PathConfig.getReverseTempDir(storage);
                        FileUtil.makeDirs(reverseTempDir);
                        FileUtil.makeDirs(PathConfig.getTempRootDir());

                        EditorActivity.startEditorActivity(this, titleId, configFlag);
                    }

                    if (imagePaths != null) {
                        imagePaths.clear();
                    } else {
                        imagePaths = new ArrayList<String>();
                    }
                    imagePaths.add(currentClip.path);

                    if (!isPreview) {
                        if (outputPaths == null) {
                            outputPaths = new ArrayList<String>();
                        }
                        if (!outputPaths.contains(sourcePath)) {
                            outputPaths.add(sourcePath);
                        }
                        if (!outputPaths.contains(outputPath)) {
                            outputPaths.add(outputPath);
                        }
                    }
                    result = 2;
                } else {
                    result = 1;
                }
            } else {
                result = 0;
            }
        }
        return result;
    }

    /**
     * Sets encodeStopped, logs an analytics event for reverse, speed preview or speed export, and
     * then tells the handler only if the dialog is showing and the handler is not null. For a
     * reverse job the dialog stays open with its title changed to the stop text while message 8 is
     * sent. For a speed job message 3 is sent and the dialog is dismissed at once and cleared.
     * encodeTitleView is assigned in showExportSpeedDialog, which is where encodeDialog is built.
     */
    private void stopEncoding(boolean isReverse) {
        encodeStopped = true;
        if (isReverse) {
            MobclickAgent.onEvent(context, "REVERSE_CLIP_EDIT_STOP_ENCODING");
        } else {
            if (isPreview) {
                MobclickAgent.onEvent(context, "FF_PREVIEW_ABORT_ENCODING");
            } else {
                MobclickAgent.onEvent(context, "FF_ENCODE_ABORT_ENCODING");
            }
        }

        if (encodeDialog != null && encodeDialog.isShowing()) {
            if (handler != null) {
                if (isReverse) {
                    encodeTitleView.setText(getString(R.string.editor_clip_ff_stop_encode_tip) + "...");
                    handler.sendEmptyMessage(8);
                } else {
                    handler.sendEmptyMessage(3);
                    encodeDialog.dismiss();
                    encodeDialog = null;
                }
            }
        }
    }

    /**
     * Builds a new dialog only when none is showing, so repeated calls during one encode reuse the
     * open dialog. The dialog is full width and anchored to the bottom, its progress runs from 0
     * to 100, and touching outside or the framework's cancel does not close it. Both stopping
     * routes go through stopEncoding with the same isReverse value passed in here.
     */
    private void showExportSpeedDialog(final boolean isReverse) {
        if (encodeDialog == null || !encodeDialog.isShowing()) {
            LayoutInflater inflater = (LayoutInflater) this
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View exportSpeedTranscodingView = inflater.inflate(
                    R.layout.dialog_export_ff_speed_transcoding, null);
            encodeDialog = null;
            encodeDialog = new Dialog(this, R.style.fade_dialog_style);
            encodeDialog.setContentView(exportSpeedTranscodingView);
            Window dialogWindow = encodeDialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = WindowManager.LayoutParams.FILL_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.BOTTOM;
            dialogWindow.setAttributes(lp);
            dialogWindow.setWindowAnimations(R.style.sticker_popup_animation);
            encodeProgressBar = (ProgressBar) exportSpeedTranscodingView
                    .findViewById(R.id.progressBar1);
            // The progress bar is display only, so it cannot be clicked, enabled or focused.
            encodeProgressBar.setClickable(false);
            encodeProgressBar.setEnabled(false);
            encodeDialog.setCanceledOnTouchOutside(false);
            encodeProgressBar.setFocusableInTouchMode(false);
            encodeTitleView = (TextView) exportSpeedTranscodingView.findViewById(R.id.tv_export_speed_transcoding_title);
            encodeProgressBar.setMax(100);
            encodeProgressBar.setProgress(0);
            encodeProgressView = (TextView) exportSpeedTranscodingView
                    .findViewById(R.id.tv_export_speed_transcoding_progress);
            encodeProgressView.setText(0 + "%");
            final Button cancelButton = (RobotoBoldButton) exportSpeedTranscodingView.findViewById(R.id.bt_dialog_cancel);
            cancelButton.setText(R.string.editor_clip_ff_stop_encode_tip);
            cancelButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    LogUtil.debug("FForReverse", "showExportSpeedOrReverseDialog() stop_encode_tip 1");
                    // The cancel button disables itself on the first accepted tap, so stopEncoding
                    // runs at most once from it. Taps for which
                    // VideoEditorApplication.isFastClick() returns true are ignored.
                    if (!VideoEditorApplication.isFastClick()) {
                        cancelButton.setEnabled(false);
                        stopEncoding(isReverse);
                    }
                }
            });
            encodeDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Only the first release of back counts; held-down repeats and key-down events
                    // are ignored.
                    if (keyCode == KeyEvent.KEYCODE_BACK
                            && event.getRepeatCount() == 0
                            && event.getAction() == KeyEvent.ACTION_UP) {
                        LogUtil.debug("FForReverse", "showExportSpeedOrReverseDialog() stop_encode_tip 2");
                        if (!VideoEditorApplication.isFastClick()) {
                            cancelButton.setEnabled(false);
                            if (isReverse) {
                                // A reverse encode cannot be stopped with back while the static
                                // isEditing flag is set. The cancel button is still disabled in
                                // that case.
                                if (!isEditing) {
                                    stopEncoding(isReverse);
                                }
                            } else {
                                stopEncoding(isReverse);
                            }
                        }
                    }
                    // Returning false leaves the key unconsumed, but setCancelable(false) below
                    // still keeps back from dismissing the dialog.
                    return false;
                }
            });
            encodeDialog.setCancelable(false);
            encodeDialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        // While isProcessing is set, back opens the save dialog instead of closing the screen.
        if (!isProcessing) {
            VideoEditorApplication.finishActivity(this);
        } else {
            showSaveDialog();
        }
    }
}
