/*
 * Builds every dialog of the app in code around one private builder, build, which lays out an
 * optional title, an optional message, an optional content view and a row holding the cancel and
 * ok buttons, then shows the dialog and returns it. Both buttons dismiss the dialog first and only
 * then call the caller's listener, so a listener that reads the dialog's views still finds them
 * but sees a closed dialog. The many public overloads and aliases funnel into build, into message
 * for ok-only notices, or into showRangeDialog for time ranges. Dialogs that return a choice do so
 * through the ok button's tag, set just before the caller's listener runs. Callers may hide
 * buttons or fill controls after the call, since the views keep fixed ids.
 */
package com.obsavel.videoeditor.util;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;
import com.obsavel.videoeditor.adapter.SpeedAdapter;
import com.obsavel.videoeditor.tool.BaseDialog;
import com.obsavel.videoeditor.tool.DensityUtils;
import com.obsavel.videoeditor.view.GBSlideBar;
import com.videoeditor.videomaker.photos.music.pictures.R;

import java.util.Locale;

/**
 * The app's dialogs, built in code: a title, a message or a few controls, and the buttons bt_dialog_ok and
 * bt_dialog_cancel, which run the listener the caller gave and close the dialog. Callers may look the buttons and
 * the controls up by their ids and change them. Every method shows the dialog it returns. Dialogs that hand a
 * choice back put it in the ok button's tag before calling the listener with that button.
 */
public class DialogUtil {

    /**
     * Ids for the first three radio buttons of a group: showSingleChoiceDialog uses them for its
     * first three items, and createBackgroundDialog indexes it for exactly three buttons, so
     * shortening this array would make that loop throw.
     */
    private static final int[] RADIO_IDS = {R.id.rb_0, R.id.rb_1, R.id.rb_2};

    // ---- building blocks

    private static int dp(Context context, int value) {
        // Turns a size in dp into pixels for this context through DensityUtils; all paddings, row
        // heights and fixed heights in this class pass through here.
        return DensityUtils.dip2px(context, value);
    }

    private static String text(Context context, int resId) {
        return context.getString(resId);
    }

    /**
     * A dialog with the given parts; title and message are left out when empty, the cancel button when
     * okOnly is set.
     */
    private static BaseDialog build(Context context, String title, String message, View content,
                                    String okText, String cancelText, boolean okOnly,
                                    final View.OnClickListener okListener,
                                    final View.OnClickListener cancelListener,
                                    DialogInterface.OnKeyListener keyListener, boolean cancelable) {
        // requestWindowFeature must come before setContentView, as Android throws if a window
        // feature is requested once content has been added; the order here keeps that.
        final BaseDialog dialog = new BaseDialog(context, R.style.fade_dialog_style);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        int padding = dp(context, 20);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // The bottom padding is half the others because the button row below adds its own top
        // padding of the same half amount.
        root.setPadding(padding, padding, padding, padding / 2);
        // Null and empty titles are treated alike, which is how the showTitle overloads drop a
        // title: they pass null instead of the text.
        if (title != null && title.length() > 0) {
            TextView titleView = new TextView(context);
            titleView.setText(title);
            titleView.setTextSize(18);
            titleView.setTypeface(Typeface.DEFAULT_BOLD);
            titleView.setPadding(0, 0, 0, padding / 2);
            root.addView(titleView);
        }
        if (message != null && message.length() > 0) {
            TextView messageView = new TextView(context);
            messageView.setText(message);
            messageView.setTextSize(16);
            root.addView(messageView);
        }
        if (content != null) {
            root.addView(content);
        }
        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        buttons.setPadding(0, padding / 2, 0, 0);
        // The cancel button is always created and given its id, even when okOnly hides it, so
        // findViewById(R.id.bt_dialog_cancel) never returns null for a dialog made here. It is
        // added before ok, so with END gravity the row reads cancel then ok from the left.
        Button cancelButton = new Button(context, null, android.R.attr.borderlessButtonStyle);
        cancelButton.setId(R.id.bt_dialog_cancel);
        // A null text falls back to the platform's cancel string; the overload taking button texts
        // maps an empty string to null so that it also falls back here.
        cancelButton.setText(cancelText != null ? cancelText : text(context, android.R.string.cancel));
        cancelButton.setVisibility(okOnly ? View.GONE : View.VISIBLE);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the caller's listener runs, so a listener that
                // opens another dialog or an activity does not have this one still showing on top
                // or behind.
                dialog.dismiss();
                if (cancelListener != null) {
                    cancelListener.onClick(v);
                }
            }
        });
        buttons.addView(cancelButton);
        Button okButton = new Button(context, null, android.R.attr.borderlessButtonStyle);
        okButton.setId(R.id.bt_dialog_ok);
        // Same fallback as for cancel, with the app's own ok string.
        okButton.setText(okText != null ? okText : text(context, R.string.ok));
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (okListener != null) {
                    okListener.onClick(v);
                }
            }
        });
        buttons.addView(okButton);
        root.addView(buttons);
        dialog.setContentView(root);
        // Cancelable decides whether back or a tap outside closes the dialog; the key listener,
        // when given, sees key presses before that default handling.
        dialog.setCancelable(cancelable);
        if (keyListener != null) {
            dialog.setOnKeyListener(keyListener);
        }
        // The dialog is already showing when build returns, so callers that hide the ok button or
        // set tags afterwards do so on a visible dialog; the change lands before the user can tap.
        dialog.show();
        return dialog;
    }

    /**
     * An ok-only, cancelable notice; the tag is put on the ok button after build, so it is there
     * before any tap and the ok listener can read it from the view it receives.
     */
    private static BaseDialog message(Context context, String title, String message, String tag,
                                      View.OnClickListener okListener, DialogInterface.OnKeyListener keyListener) {
        BaseDialog dialog = build(context, title, message, null, null, null, true, okListener, null, keyListener,
                true);
        dialog.findViewById(R.id.bt_dialog_ok).setTag(tag);
        return dialog;
    }

    private static LinearLayout column(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        return layout;
    }

    private static TextView label(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setPadding(0, dp(context, 8), 0, dp(context, 4));
        return view;
    }

    /** A row with an icon and a label; the ids are those the caller looks up (0 for none). */
    private static LinearLayout row(Context context, int rowId, int iconId, int textId, String text,
                                    View.OnClickListener listener) {
        // A row id of 0 is allowed for the row itself, but the icon and label only get ids when
        // nonzero, so rows built without them cannot be looked up by the caller.
        LinearLayout row = new LinearLayout(context);
        row.setId(rowId);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setMinimumHeight(dp(context, 48));
        // The row is made clickable even when the listener is null, as createVideoModeDialog
        // passes null and sets the listeners later through the row ids.
        row.setClickable(true);
        row.setOnClickListener(listener);
        ImageView icon = new ImageView(context);
        if (iconId != 0) {
            icon.setId(iconId);
        }
        row.addView(icon);
        TextView label = new TextView(context);
        if (textId != 0) {
            label.setId(textId);
        }
        label.setText(text);
        label.setTextSize(16);
        label.setPadding(dp(context, 8), 0, 0, 0);
        row.addView(label);
        return row;
    }

    private static String formatMillis(int millis) {
        // Formats milliseconds as minutes, seconds and tenths; for 83450: 83450/60000 is 1,
        // 83450/1000 is 83 and 83 % 60 is 23, 83450/100 is 834 and 834 % 10 is 4, giving
        // "01:23.4". Minutes are not wrapped, so 61 minutes print as 61.
        return String.format(Locale.US, "%02d:%02d.%d", millis / 60000, millis / 1000 % 60, millis / 100 % 10);
    }

    // ---- confirmations and messages

    public static BaseDialog showConfirmDialog(Context context, String message, View.OnClickListener okListener,
                                               View.OnClickListener cancelListener) {
        // No title, both buttons with their usual texts, cancelable.
        return build(context, null, message, null, null, null, false, okListener, cancelListener, null, true);
    }

    public static BaseDialog showConfirmDialog(Context context, String title, String message, boolean showTitle,
                                               View.OnClickListener okListener) {
        return showConfirmDialog(context, title, message, showTitle, okListener, null);
    }

    public static BaseDialog showConfirmDialog(Context context, String title, String message, boolean showTitle,
                                               View.OnClickListener okListener,
                                               View.OnClickListener cancelListener) {
        return showConfirmDialog(context, title, message, showTitle, false, okListener, cancelListener);
    }

    public static BaseDialog showConfirmDialog(Context context, String title, String message, boolean showTitle,
                                               boolean okOnly, View.OnClickListener okListener,
                                               View.OnClickListener cancelListener) {
        // Fills in no key listener and cancelable true before reaching the general form.
        return showConfirmDialog(context, title, message, showTitle, okOnly, okListener, cancelListener, null, true);
    }

    /**
     * The general confirmation: the title shows only with showTitle, okOnly hides the cancel button, the key
     * listener sees the dialog's key presses, and cancelable lets back close it.
     */
    public static BaseDialog showConfirmDialog(Context context, String title, String message, boolean showTitle,
                                               boolean okOnly, View.OnClickListener okListener,
                                               View.OnClickListener cancelListener,
                                               DialogInterface.OnKeyListener keyListener, boolean cancelable) {
        // The title is replaced by null unless showTitle is set, and build then leaves it out
        // entirely.
        return build(context, showTitle ? title : null, message, null, null, null, okOnly, okListener,
                cancelListener, keyListener, cancelable);
    }

    /** A confirmation whose buttons carry the given texts (null or empty: the usual ones). */
    public static BaseDialog showConfirmDialog(Context context, String title, String message, String okText,
                                               String cancelText, View.OnClickListener okListener,
                                               View.OnClickListener cancelListener,
                                               DialogInterface.OnKeyListener keyListener, boolean cancelable) {
        // Empty button texts become null so build uses the usual ok and cancel strings instead of
        // showing blank buttons.
        return build(context, title, message, null, okText == null || okText.length() == 0 ? null : okText,
                cancelText == null || cancelText.length() == 0 ? null : cancelText, false, okListener,
                cancelListener, keyListener, cancelable);
    }

    /**
     * Same dialog as the general showConfirmDialog with the same arguments; the alias only names
     * the caller's purpose, like the showOptionDialog, showSaveDialog and showTwoButtonDialog
     * forms below.
     */
    public static BaseDialog showDialog(Context context, String title, String message, boolean showTitle,
                                        boolean okOnly, View.OnClickListener okListener,
                                        View.OnClickListener cancelListener,
                                        DialogInterface.OnKeyListener keyListener, boolean cancelable) {
        return showConfirmDialog(context, title, message, showTitle, okOnly, okListener, cancelListener,
                keyListener, cancelable);
    }

    public static BaseDialog showDialog(Context context, String title, String message, boolean showTitle,
                                        boolean okOnly, View.OnClickListener okListener,
                                        View.OnClickListener cancelListener) {
        return showConfirmDialog(context, title, message, showTitle, okOnly, okListener, cancelListener);
    }

    public static BaseDialog showOptionDialog(Context context, String title, String message, boolean showTitle,
                                              boolean okOnly, View.OnClickListener okListener,
                                              View.OnClickListener cancelListener,
                                              DialogInterface.OnKeyListener keyListener, boolean cancelable) {
        return showConfirmDialog(context, title, message, showTitle, okOnly, okListener, cancelListener,
                keyListener, cancelable);
    }

    public static BaseDialog showSaveDialog(Context context, String title, String message, boolean showTitle,
                                            boolean okOnly, View.OnClickListener okListener,
                                            View.OnClickListener cancelListener,
                                            DialogInterface.OnKeyListener keyListener, boolean cancelable) {
        return showConfirmDialog(context, title, message, showTitle, okOnly, okListener, cancelListener,
                keyListener, cancelable);
    }

    public static BaseDialog showTwoButtonDialog(Context context, String title, String message, boolean showTitle,
                                                 boolean okOnly, View.OnClickListener okListener,
                                                 View.OnClickListener cancelListener,
                                                 DialogInterface.OnKeyListener keyListener, boolean cancelable) {
        return showConfirmDialog(context, title, message, showTitle, okOnly, okListener, cancelListener,
                keyListener, cancelable);
    }

    /**
     * A message with a single ok button; the title shows only with showTitle. The tag names where the dialog was
     * opened from and is kept on the ok button.
     */
    public static BaseDialog showDialog(Context context, String title, String message, boolean showTitle,
                                        boolean okOnly, String tag) {
        // The okOnly argument does not reach message, which always hides the cancel button, so
        // this notice has only ok whatever okOnly holds; tapping ok just closes it since no
        // listener is given.
        return message(context, showTitle ? title : null, message, tag, null, null);
    }

    public static BaseDialog showMessageDialog(Context context, String title, String message, boolean showTitle,
                                               boolean okOnly, String tag) {
        return showDialog(context, title, message, showTitle, okOnly, tag);
    }

    public static BaseDialog showTipDialog(Context context, String title, String message, boolean showTitle,
                                           boolean okOnly, String tag) {
        return showDialog(context, title, message, showTitle, okOnly, tag);
    }

    public static BaseDialog createDownloadSuccessDialog(Context context, String title, String message,
                                                         boolean showTitle, boolean okOnly, String tag) {
        return showDialog(context, title, message, showTitle, okOnly, tag);
    }

    public static BaseDialog createTipDialog(Context context, String title, String message, boolean showTitle,
                                             boolean okOnly, String tag) {
        return showDialog(context, title, message, showTitle, okOnly, tag);
    }

    public static BaseDialog showTipDialog(Context context, String title, String message, boolean showTitle,
                                           View.OnClickListener okListener) {
        return showConfirmDialog(context, title, message, showTitle, okListener);
    }

    public static BaseDialog showDialog(Context context, String message) {
        // A bare message with no title, no tag and an ok button that only closes it.
        return message(context, null, message, null, null, null);
    }

    public static void showInstallSuccessDialog(Context context, String message) {
        showDialog(context, message);
    }

    public static BaseDialog showMessageDialog(Context context, String message, View.OnClickListener okListener) {
        return message(context, null, message, null, okListener, null);
    }

    public static BaseDialog showMessageDialog(Context context, String message, boolean cancelable) {
        BaseDialog dialog = message(context, null, message, null, null, null);
        // Changing cancelable after the dialog is already shown still takes effect, as Dialog
        // reads the flag when back or an outside tap happens.
        dialog.setCancelable(cancelable);
        return dialog;
    }

    public static void showOkDialog(Context context, String message, View.OnClickListener okListener) {
        message(context, null, message, null, okListener, null);
    }

    public static void showMessage(Context context, String message, DialogInterface.OnKeyListener keyListener) {
        message(context, null, message, null, null, keyListener);
    }

    /** Asks the user to rate the app: the ok listener opens the store, the cancel one is "later". */
    public static void showRateDialog(Context context, View.OnClickListener laterListener,
                                      View.OnClickListener rateListener) {
        // The rate listener goes to the ok button and the later listener to cancel, the reverse of
        // the parameter order, so the first argument is the one that runs on cancel.
        build(context, null, text(context, R.string.dialog_util_rate_message), null,
                text(context, R.string.dialog_util_rate_ok), text(context, R.string.dialog_util_later), false,
                rateListener, laterListener, null, true);
    }

    /** Asks the user to rate the app or to send feedback. */
    public static void showEvaluateDialog(Context context, View.OnClickListener feedbackListener,
                                          View.OnClickListener rateListener) {
        // Here the cancel button carries the feedback text, so feedbackListener runs when the user
        // taps it and rateListener runs on ok.
        build(context, text(context, R.string.like_us), text(context, R.string.dialog_util_rate_message), null,
                text(context, R.string.dialog_util_rate_ok), text(context, R.string.dialog_util_feedback), false,
                rateListener, feedbackListener, null, true);
    }

    /** Facts about the device and the app, for testers. */
    public static void showTestDialog(Context context) {
        // Each fact sits on its own line after a label, all read through LocaleUtil; screen size
        // is width then height joined by an asterisk.
        String info = "package:" + LocaleUtil.getAppPackageName(context)
                + "\nversion:" + LocaleUtil.getAppVersion(context)
                + "\nmodel:" + LocaleUtil.getDeviceModel() + " (" + LocaleUtil.getBrand() + ")"
                + "\nAndroid:" + LocaleUtil.getOsVersion() + " (" + LocaleUtil.getSdkVersion() + ")"
                + "\nscreen:" + LocaleUtil.getScreenWidth(context) + "*" + LocaleUtil.getScreenHeight(context)
                + "\ncpu:" + LocaleUtil.getCpuName() + " x" + LocaleUtil.getCpuCoreCount()
                + "\nlocale:" + LocaleUtil.getLocale()
                + "\nnetwork:" + LocaleUtil.getNetworkType(context);
        // Shown as a titled ok-only notice with no tag, no listener and no key listener.
        message(context, text(context, R.string.dialog_util_test_title), info, null, null, null);
    }

    /** A small dialog showing that something is loading; not closed by back. */
    public static BaseDialog createDialog(Context context) {
        // Built without build, so it has no buttons at all; with cancelable false neither back nor
        // an outside tap closes it, and the caller must keep the returned dialog and dismiss it
        // itself.
        BaseDialog dialog = new BaseDialog(context, R.style.fade_dialog_style);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        int padding = dp(context, 20);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        layout.addView(label(context, text(context, R.string.loading)));
        dialog.setContentView(layout);
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    // ---- VIP

    /** Offers the VIP upgrade; ok goes on to buying, which the caller's listener starts. */
    public static BaseDialog createVipDialog(Context context, boolean cancelable, View.OnClickListener buyListener,
                                             View.OnClickListener cancelListener,
                                             DialogInterface.OnKeyListener keyListener) {
        // The ok button carries the purchase text and the cancel button its usual text; cancelable
        // and the key listener come straight from the caller, so a non-cancelable offer can still
        // watch key presses.
        return build(context, text(context, R.string.dialog_unlock_vip_title),
                text(context, R.string.buy_pro_tip_content_new), null, text(context, R.string.setting_purchase),
                null, false, buyListener, cancelListener, keyListener, cancelable);
    }

    public static BaseDialog createGooglePlayDialog(Context context, boolean cancelable,
                                                    View.OnClickListener buyListener,
                                                    View.OnClickListener cancelListener,
                                                    DialogInterface.OnKeyListener keyListener) {
        return createVipDialog(context, cancelable, buyListener, cancelListener, keyListener);
    }

    public static BaseDialog createPurchaseDialog(Context context, boolean cancelable,
                                                  View.OnClickListener buyListener,
                                                  View.OnClickListener cancelListener,
                                                  DialogInterface.OnKeyListener keyListener) {
        return createVipDialog(context, cancelable, buyListener, cancelListener, keyListener);
    }

    /**
     * Tells the user the VIP purchase went through. vipType is the product bought and page the VIP page it was
     * bought on; both are kept in the ok button's tag as {vipType, page}.
     */
    public static BaseDialog createSuccessDialog(Context context, int vipType, int page,
                                                 View.OnClickListener okListener) {
        // The success string is a format with one placeholder, filled with the app's name.
        String message = String.format(text(context, R.string.string_vip_for_three_success),
                text(context, R.string.app_name));
        BaseDialog dialog = message(context, null, message, null, okListener, null);
        // The tag set by message (null here) is replaced by a two-element int array, vipType
        // first, page second, which the ok listener reads back from the view it gets.
        dialog.findViewById(R.id.bt_dialog_ok).setTag(new int[]{vipType, page});
        return dialog;
    }

    public static BaseDialog createPurchaseSuccessDialog(Context context, int vipType, int page,
                                                         View.OnClickListener okListener) {
        return createSuccessDialog(context, vipType, page, okListener);
    }

    public static BaseDialog createSubscribeSuccessDialog(Context context, int vipType, int page,
                                                          View.OnClickListener okListener) {
        return createSuccessDialog(context, vipType, page, okListener);
    }

    // ---- text and number input

    /** A text field (dialog_edit); the caller reads it in its own ok handler. */
    public static BaseDialog showInputDialog(Context context, View.OnClickListener okListener,
                                             View.OnClickListener cancelListener) {
        EditText edit = new EditText(context);
        edit.setId(R.id.dialog_edit);
        // No title and no message, only the text field above the two buttons; the field is looked
        // up by R.id.dialog_edit from the ok handler.
        return build(context, null, null, edit, null, null, false, okListener, cancelListener, null, true);
    }

    /** A duration in seconds (dialog_edit) with minus and plus buttons (iv_minus, iv_plus) beside it. */
    public static BaseDialog createDurationInputDialog(Context context, View.OnClickListener okListener,
                                                       View.OnClickListener cancelListener) {
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        ImageView minus = new ImageView(context);
        minus.setId(R.id.iv_minus);
        minus.setImageResource(android.R.drawable.btn_minus);
        row.addView(minus);
        EditText edit = new EditText(context);
        edit.setId(R.id.dialog_edit);
        // Numeric input with a decimal point allowed, so fractions of a second can be typed; the
        // field does not check or clamp the value.
        edit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        edit.setGravity(Gravity.CENTER);
        // A width of 0 with weight 1 lets the field take all space left between the minus and plus
        // icons.
        row.addView(edit, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        ImageView plus = new ImageView(context);
        plus.setId(R.id.iv_plus);
        plus.setImageResource(android.R.drawable.btn_plus);
        row.addView(plus);
        return build(context, text(context, R.string.setting_clip_duration), null, row, null, null, false,
                okListener, cancelListener, null, true);
    }

    public static BaseDialog showDurationEditDialog(Context context, View.OnClickListener okListener,
                                                    View.OnClickListener cancelListener) {
        return createDurationInputDialog(context, okListener, cancelListener);
    }

    /** A duration slider (seekbar_duration_bottom) under its value (select_duration_textview). */
    public static BaseDialog showDurationDialog(Context context, View.OnClickListener okListener) {
        LinearLayout content = column(context);
        TextView value = label(context, "");
        value.setId(R.id.select_duration_textview);
        value.setGravity(Gravity.CENTER);
        content.addView(value);
        SeekBar seekBar = new SeekBar(context);
        seekBar.setId(R.id.seekbar_duration_bottom);
        content.addView(seekBar);
        // The cancel button shows but has no listener of its own, so it only closes the dialog;
        // the slider starts empty and the caller sets its range and value label.
        return build(context, text(context, R.string.setting_clip_duration), null, content, null, null, false,
                okListener, null, null, true);
    }

    /**
     * Edits the opening and closing titles of a theme: a text field and a "show" box for each title that is not
     * null. The ok button's tag is {opening text, closing text, opening shown, closing shown}.
     */
    public static void showThemeTitleEditDialog(Context context, final View.OnClickListener okListener,
                                                View.OnClickListener cancelListener, String startText,
                                                String endText, boolean startShown, boolean endShown) {
        // The four views are created here, before knowing whether they are added, so the ok
        // handler can always read them; for a null title they keep an empty text and the given
        // shown flag.
        LinearLayout content = column(context);
        final EditText startEdit = new EditText(context);
        final CheckBox startBox = new CheckBox(context);
        final EditText endEdit = new EditText(context);
        final CheckBox endBox = new CheckBox(context);
        addTitleEditor(context, content, R.string.dialog_util_theme_start_title, startText, startShown, startEdit,
                startBox);
        addTitleEditor(context, content, R.string.dialog_util_theme_end_title, endText, endShown, endEdit, endBox);
        build(context, null, null, content, null, null, false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Built when ok is tapped, so it reflects the final state: opening text, closing
                // text, then the two Boolean show flags, in that fixed order the caller indexes.
                v.setTag(new Object[]{startEdit.getText().toString(), endEdit.getText().toString(),
                        startBox.isChecked(), endBox.isChecked()});
                if (okListener != null) {
                    okListener.onClick(v);
                }
            }
        }, cancelListener, null, true);
    }

    private static void addTitleEditor(Context context, LinearLayout content, int labelId, String text,
                                       boolean shown, EditText edit, CheckBox box) {
        // The text and check are set before the null test so the tag still carries "" and the
        // given flag for a title that has no editor.
        edit.setText(text == null ? "" : text);
        box.setChecked(shown);
        if (text == null) {
            return;
        }
        content.addView(label(context, text(context, labelId)));
        content.addView(edit);
        box.setText(R.string.dialog_util_show);
        content.addView(box);
    }

    // ---- choices

    /**
     * One choice among items as radio buttons (the first three with the ids rb_0, rb_1, rb_2); the listener hears
     * the choice and the dialog closes.
     */
    public static void showSingleChoiceDialog(Context context, String title, String[] items, int checkedIndex,
                                              final RadioGroup.OnCheckedChangeListener listener) {
        RadioGroup group = new RadioGroup(context);
        for (int i = 0; i < items.length; i++) {
            RadioButton button = new RadioButton(context);
            // Items past the third get a generated id, which differs from one showing to the next,
            // so callers can only rely on ids for the first three.
            button.setId(i < RADIO_IDS.length ? RADIO_IDS[i] : View.generateViewId());
            button.setText(items[i]);
            button.setMinHeight(dp(context, 48));
            group.addView(button);
            // The group is checked before its listener is attached, so the initial selection does
            // not count as a choice and does not close the dialog. A checkedIndex outside the
            // items leaves nothing checked.
            if (i == checkedIndex) {
                group.check(button.getId());
            }
        }
        final BaseDialog dialog = build(context, title, null, group, null, null, false, null, null, null, true);
        // Hiding ok leaves only cancel, which closes without a choice; picking a radio button is
        // the only way to choose.
        dialog.findViewById(R.id.bt_dialog_ok).setVisibility(View.GONE);
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Dismissed before the caller hears the choice, matching the buttons in build.
                dialog.dismiss();
                if (listener != null) {
                    listener.onCheckedChanged(radioGroup, checkedId);
                }
            }
        });
    }

    public static void showOptionDialog(Context context, String title, String[] items, int checkedIndex,
                                        RadioGroup.OnCheckedChangeListener listener) {
        showSingleChoiceDialog(context, title, items, checkedIndex, listener);
    }

    /** A list of rows from the adapter; a tap goes to the listener. */
    public static BaseDialog showListDialog(Context context, String title, ListAdapter adapter,
                                            AdapterView.OnItemClickListener itemListener) {
        ListView list = new ListView(context);
        list.setAdapter(adapter);
        list.setOnItemClickListener(itemListener);
        // A fixed height of 360dp keeps a long list from pushing the ok button off the screen; the
        // list scrolls inside it.
        list.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                dp(context, 360)));
        // Ok-only with no listener, so ok just closes; a row tap does not close the dialog unless
        // the item listener does so.
        return build(context, title, null, list, null, null, true, null, null, null, true);
    }

    /** Further clip tools: speed (rv_edit_clip_ff) and rotate (rv_edit_clip_rotate); a tap goes to the listener. */
    public static void showClipMoreDialog(Context context, String title, final View.OnClickListener listener) {
        LinearLayout content = column(context);
        // The dialog is built before the rows so that the row listener can reference it to
        // dismiss; rows added afterwards still appear since the content view is already attached.
        final BaseDialog dialog = build(context, title, null, content, null, null, true, null, null, null, true);
        View.OnClickListener rowListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        };
        content.addView(row(context, R.id.rv_edit_clip_ff, 0, 0, text(context, R.string.dialog_util_fast_forward),
                rowListener));
        content.addView(row(context, R.id.rv_edit_clip_rotate, 0, 0, text(context, R.string.dialog_util_rotate),
                rowListener));
        // With okOnly already hiding cancel, hiding ok leaves no buttons: the dialog closes
        // through a row or through back.
        dialog.findViewById(R.id.bt_dialog_ok).setVisibility(View.GONE);
    }

    /**
     * The export qualities named in modes ("1080_pro", "fast", "hd"; an empty entry is skipped) as rows with the
     * ids ll_1080HD_mode_pro, ll_fast_mode and ll_HD_mode; a tap goes to the listener.
     */
    public static BaseDialog buildExportModeDialog(Context context, String[] modes, View.OnClickListener listener) {
        return buildExportModeAdDialog(context, modes, listener, null);
    }

    /** The export quality choice with an ad view under the rows (none when adView is null). */
    public static BaseDialog buildExportModeAdDialog(Context context, String[] modes, View.OnClickListener listener,
                                                     View adView) {
        LinearLayout content = column(context);
        // Rows follow the order of modes; an entry matching none of the three names, including an
        // empty one, adds no row.
        for (String mode : modes) {
            if ("1080_pro".equals(mode)) {
                content.addView(row(context, R.id.ll_1080HD_mode_pro, 0, 0, text(context, R.string.compress_p1080),
                        listener));
            } else if ("fast".equals(mode)) {
                content.addView(row(context, R.id.ll_fast_mode, 0, 0, text(context, R.string.export_mode_fast),
                        listener));
            } else if ("hd".equals(mode)) {
                content.addView(row(context, R.id.ll_HD_mode, 0, 0, text(context, R.string.export_mode_hd),
                        listener));
            }
        }
        // The gif row is added whatever modes holds, always after the quality rows and above the
        // ad view.
        content.addView(row(context, R.id.ll_gif_mode, 0, 0, text(context, R.string.editor_gif), listener));
        if (adView != null) {
            content.addView(adView);
        }
        BaseDialog dialog = build(context, text(context, R.string.export_video_mode_chooser_title_tips), null,
                content, null, null, true, null, null, null, true);
        // As in showClipMoreDialog, no buttons remain; unlike it, the rows do not dismiss the
        // dialog, so the caller's listener must.
        dialog.findViewById(R.id.bt_dialog_ok).setVisibility(View.GONE);
        return dialog;
    }

    /**
     * The preview shape: rows ll_settings_wide_mode, ll_settings_square_mode and ll_settings_vertical_mode (with
     * iv_/tv_settings_square_mode and iv_/tv_settings_vertical_mode inside); the caller selects and handles them.
     */
    public static BaseDialog createVideoModeDialog(Context context) {
        LinearLayout content = column(context);
        // The wide row gets no icon or label ids, unlike the other two, so callers can only mark
        // square and vertical through their icons and texts.
        content.addView(row(context, R.id.ll_settings_wide_mode, 0, 0, text(context, R.string.dialog_util_mode_wide),
                null));
        content.addView(row(context, R.id.ll_settings_square_mode, R.id.iv_settings_square_mode,
                R.id.tv_settings_square_mode, text(context, R.string.dialog_util_mode_square), null));
        content.addView(row(context, R.id.ll_settings_vertical_mode, R.id.iv_settings_vertical_mode,
                R.id.tv_settings_vertical_mode, text(context, R.string.dialog_util_mode_vertical), null));
        // All three rows have null listeners here; the caller finds the rows by id and attaches
        // its own handling after this returns.
        return build(context, text(context, R.string.setting_edit_mode), null, content, null, null, false, null,
                null, null, true);
    }

    /** The editor's music setting: a switch (sb_setting_music_fade) for fading music in and out. */
    public static BaseDialog createSettingsDialog(Context context) {
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.addView(label(context, text(context, R.string.dialog_util_music_fade)),
                new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        SwitchButton switchButton = new SwitchButton(context);
        switchButton.setId(R.id.sb_setting_music_fade);
        row.addView(switchButton);
        // Ok-only: the switch state is read or acted on by the caller, and ok just closes.
        return build(context, text(context, R.string.setting), null, row, null, null, true, null, null, null,
                true);
    }

    /**
     * The video background: blur, white or black (radio buttons rb_0, rb_1, rb_2 in rg_group, checked from
     * backgroundType 3, 1 or 2) or a colour from the adapter's grid. The ok button's tag is the id of the checked
     * radio button as text, or "-1" when a colour was tapped last.
     */
    public static BaseDialog createBackgroundDialog(Context context, int backgroundType, BaseAdapter adapter,
                                                    final AdapterView.OnItemClickListener itemListener,
                                                    RadioGroup.OnCheckedChangeListener checkedListener,
                                                    final View.OnClickListener okListener) {
        LinearLayout content = column(context);
        final RadioGroup group = new RadioGroup(context);
        group.setId(R.id.rg_group);
        group.setOrientation(RadioGroup.HORIZONTAL);
        int[] labels = {R.string.dialog_util_background_blur, R.string.setting_video_background_white,
                R.string.setting_video_background_black};
        for (int i = 0; i < labels.length; i++) {
            RadioButton button = new RadioButton(context);
            button.setId(RADIO_IDS[i]);
            button.setText(labels[i]);
            group.addView(button);
        }
        // backgroundType 3 checks blur, 1 white, 2 black; any other value, as for a colour
        // background, leaves all three unchecked.
        if (backgroundType == 3) {
            group.check(R.id.rb_0);
        } else if (backgroundType == 1) {
            group.check(R.id.rb_1);
        } else if (backgroundType == 2) {
            group.check(R.id.rb_2);
        }
        // Attached after the initial check, so the caller's checked listener does not hear the
        // starting selection.
        group.setOnCheckedChangeListener(checkedListener);
        content.addView(group);
        GridView grid = new GridView(context);
        grid.setNumColumns(5);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a colour clears the radio check, so the ok tag becomes "-1"; clearCheck
                // also notifies the checked listener, with -1 as the id.
                group.clearCheck();
                if (itemListener != null) {
                    itemListener.onItemClick(parent, view, position, id);
                }
            }
        });
        content.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                dp(context, 200)));
        return build(context, text(context, R.string.set_video_background), null, content, null, null, false,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The id is turned into text: the resource id of rb_0, rb_1 or rb_2 as a
                        // decimal string, or "-1" when none is checked.
                        v.setTag(String.valueOf(group.getCheckedRadioButtonId()));
                        if (okListener != null) {
                            okListener.onClick(v);
                        }
                    }
                }, null, null, true);
    }

    // ---- time ranges

    /**
     * Picks a start and an end time (milliseconds) between 0 and duration, starting from start and end. The ok
     * button's tag is {start, end}. type names the screen asking (trim, compress, reverse ...); the dialog is the
     * same for all.
     */
    public static void showDurationDialog(Context context, View.OnClickListener okListener,
                                          View.OnClickListener cancelListener, int duration, int position,
                                          int start, int end, int type) {
        // Maps to a range from 0 to duration with no fixed length (-1), so both start and end get
        // their own slider; position and type do not change the dialog.
        showRangeDialog(context, okListener, cancelListener, 0, duration, start, end, -1);
    }

    public static void showTrimDurationDialog(Context context, View.OnClickListener okListener,
                                              View.OnClickListener cancelListener, int duration, int position,
                                              int start, int end, int type) {
        showDurationDialog(context, okListener, cancelListener, duration, position, start, end, type);
    }

    public static void showPreciseTimeDialog(Context context, View.OnClickListener okListener,
                                             View.OnClickListener cancelListener, int duration, int position,
                                             int start, int end, int type) {
        showDurationDialog(context, okListener, cancelListener, duration, position, start, end, type);
    }

    public static void showTimePickerDialog(Context context, View.OnClickListener okListener,
                                            View.OnClickListener cancelListener, int duration, int position,
                                            int start, int end, int type) {
        showDurationDialog(context, okListener, cancelListener, duration, position, start, end, type);
    }

    /**
     * Picks where a sound of the given length starts, between rangeStart and rangeEnd (milliseconds); with
     * fixedLength the end follows the start at that length, otherwise start and end are picked apart. The ok
     * button's tag is {start, end}.
     */
    public static void showDurationDialog(Context context, View.OnClickListener okListener,
                                          View.OnClickListener cancelListener, int rangeStart, int rangeEnd,
                                          int position, int start, int end, boolean fixedLength, int length,
                                          int type) {
        // With fixedLength the upper bound becomes rangeEnd plus length, and the start slider's
        // max shrinks by length again; for rangeStart 0, rangeEnd 10000 and length 3000, span is
        // 13000, start goes from 0 to 10000 and end follows at start plus 3000.
        showRangeDialog(context, okListener, cancelListener, rangeStart, fixedLength ? rangeEnd + length : rangeEnd,
                start, end, fixedLength ? length : -1);
    }

    private static void showRangeDialog(Context context, final View.OnClickListener okListener,
                                        View.OnClickListener cancelListener, final int min, int max, int start,
                                        int end, final int fixedLength) {
        // A max below min gives a span of 0 rather than a negative slider maximum.
        final int span = Math.max(0, max - min);
        // A two-element array so the anonymous listeners can change start and end; both values are
        // first clamped into min..max, so clamp(-5, 0, 100) gives 0.
        final int[] range = {clamp(start, min, max), clamp(end, min, max)};
        LinearLayout content = column(context);
        final TextView startLabel = label(context, "");
        final TextView endLabel = label(context, "");
        final SeekBar startBar = new SeekBar(context);
        final SeekBar endBar = new SeekBar(context);
        final String startText = text(context, R.string.dialog_util_start_time) + " ";
        final String endText = text(context, R.string.dialog_util_end_time) + " ";
        // With a fixed length the start slider stops length short of the span, keeping the end at
        // most max; without one both sliders cover the whole span.
        startBar.setMax(fixedLength >= 0 ? span - fixedLength : span);
        endBar.setMax(span);
        // Progress values are offsets from min, and these are set before the listener is attached,
        // so the starting values do not trigger it.
        startBar.setProgress(range[0] - min);
        endBar.setProgress(range[1] - min);
        SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Moving start past end drags the end slider to the same place; that setProgress
                // re-enters this listener for endBar, which sets end equal to start and stops
                // since end is no longer below it. Moving end below start works the same the other
                // way.
                if (seekBar == startBar) {
                    range[0] = min + progress;
                    if (fixedLength >= 0) {
                        range[1] = range[0] + fixedLength;
                    } else if (range[1] < range[0]) {
                        endBar.setProgress(progress);
                    }
                } else {
                    range[1] = min + progress;
                    if (range[1] < range[0]) {
                        startBar.setProgress(progress);
                    }
                }
                // Labels are refreshed after every change from either slider, including the nested
                // calls, so they always show the current pair.
                startLabel.setText(startText + formatMillis(range[0]));
                endLabel.setText(endText + formatMillis(range[1]));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        startBar.setOnSeekBarChangeListener(listener);
        endBar.setOnSeekBarChangeListener(listener);
        // With a fixed length the end is derived from the clamped start, overriding the end that
        // was passed in.
        if (fixedLength >= 0) {
            range[1] = range[0] + fixedLength;
        }
        startLabel.setText(startText + formatMillis(range[0]));
        endLabel.setText(endText + formatMillis(range[1]));
        content.addView(startLabel);
        content.addView(startBar);
        content.addView(endLabel);
        // The end label always shows, but its slider only without a fixed length, since then the
        // end simply follows the start.
        if (fixedLength < 0) {
            content.addView(endBar);
        }
        build(context, text(context, R.string.set_precise_time), null, content, null, null, false,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Read when ok is tapped, so the tag holds the last start and end in
                        // milliseconds, start first.
                        v.setTag(new int[]{range[0], range[1]});
                        if (okListener != null) {
                            okListener.onClick(v);
                        }
                    }
                }, cancelListener, null, true);
    }

    private static int clamp(int value, int min, int max) {
        // Bounds value to min..max; if min exceeds max, min wins since it is applied last.
        return Math.max(min, Math.min(max, value));
    }

    // ---- clip speed

    /**
     * A slide bar with the adapter's stops (position chosen) above a preview and a sound button
     * (bt_export_speed_layout_icon_preview, bt_export_speed_layout_icon_volume). Those two, ok and cancel all
     * go to buttonListener.
     */
    public static BaseDialog showSpeedDialog(Context context, int position, SpeedAdapter adapter,
                                             GBSlideBar.PositionListener positionListener,
                                             View.OnClickListener buttonListener) {
        LinearLayout content = column(context);
        GBSlideBar slideBar = new GBSlideBar(context);
        slideBar.setAdapter(adapter);
        // The position is set after the adapter, so it selects one of the adapter's stops; the
        // listener is attached after that, so the starting position is not reported to it.
        slideBar.setPosition(position);
        slideBar.setPositionListener(positionListener);
        content.addView(slideBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(context, 80)));
        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.CENTER_VERTICAL);
        Button preview = new Button(context, null, android.R.attr.borderlessButtonStyle);
        preview.setId(R.id.bt_export_speed_layout_icon_preview);
        preview.setText(R.string.title_preview);
        preview.setOnClickListener(buttonListener);
        buttons.addView(preview);
        Button volume = new Button(context, null, android.R.attr.borderlessButtonStyle);
        volume.setId(R.id.bt_export_speed_layout_icon_volume);
        // The sound button starts with the muted icon; the caller swaps its background when it
        // toggles sound.
        volume.setBackgroundResource(R.drawable.ff_dialog_volume_icon_mute);
        volume.setOnClickListener(buttonListener);
        buttons.addView(volume, new LinearLayout.LayoutParams(dp(context, 36), dp(context, 36)));
        content.addView(buttons);
        // Ok and cancel both go to buttonListener after dismissing the dialog, while preview and
        // sound reach it without closing; the four views have distinct ids so the listener can
        // tell them apart.
        return build(context, null, null, content, null, null, false, buttonListener, buttonListener, null, true);
    }
}
