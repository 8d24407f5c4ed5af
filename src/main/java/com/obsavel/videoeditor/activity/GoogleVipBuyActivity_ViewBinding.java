/*
 * Binds the activity's layout views to its fields and sends clicks from four containers (back,
 * monthly purchase, year/week purchase and restore) to the activity's single onViewClicked method,
 * then undoes all of it in unbind. The constructor looks up each view by id in the source view and
 * casts it to the field's declared type. ButterKnife's required-view lookups throw if an id is
 * missing or the view has the wrong type. The four clickable views are also kept in private
 * fields, so unbind can detach their listeners after the activity's fields are cleared. unbind may
 * run only once.
 */
package com.obsavel.videoeditor.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.iwgang.countdownview.CountdownView;

import com.videoeditor.videomaker.photos.music.pictures.R;
import com.obsavel.videoeditor.view.AtuoPollRecyclerView.AutoPollRecyclerView;
import com.obsavel.videoeditor.view.RobotoBoldTextView;
import com.obsavel.videoeditor.view.RobotoRegularTextView;

import pl.droidsonroids.gif.GifImageView;

public class GoogleVipBuyActivity_ViewBinding implements Unbinder {
  /**
   * Holds the bound activity until unbind; a null value marks the bindings as already cleared.
   */
  private GoogleVipBuyActivity target;

  /**
   * Each of these four fields keeps a clickable view only so unbind can remove its listener later.
   */
  private View viewRlBack;

  private View viewRlPurchaseMonth;

  private View viewRlPurchaseYearWeek;

  private View viewRlVipRestore;

  public GoogleVipBuyActivity_ViewBinding(final GoogleVipBuyActivity target, View source) {
    this.target = target;

    // Reused for each clickable lookup: the view is found untyped first, so the same reference can
    // be cast into the activity field and also stored in a private field.
    View view;
    target.ivGoogleVip = Utils.findRequiredViewAsType(source, R.id.iv_google_vip, "field 'ivGoogleVip'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.rl_back, "field 'rlBack' and method 'onViewClicked'");
    target.rlBack = Utils.castView(view, R.id.rl_back, "field 'rlBack'", RelativeLayout.class);
    viewRlBack = view;
    // ButterKnife's debouncing listener ignores further clicks until its posted reset runs, so a
    // rapid double tap calls onViewClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // All four clickable views share this handler, so onViewClicked must tell them apart by
        // the id of v.
        target.onViewClicked(v);
      }
    });
    target.rlHomeTop = Utils.findRequiredViewAsType(source, R.id.rl_home_top, "field 'rlHomeTop'", RelativeLayout.class);
    target.tvVipTitle = Utils.findRequiredViewAsType(source, R.id.tv_vip_title, "field 'tvVipTitle'", RobotoBoldTextView.class);
    target.llEnVipSubhead = Utils.findRequiredViewAsType(source, R.id.ll_en_vip_subhead, "field 'llEnVipSubhead'", LinearLayout.class);
    target.tvVipSubhead = Utils.findRequiredViewAsType(source, R.id.tv_vip_subhead, "field 'tvVipSubhead'", TextView.class);
    target.tvVipContentTip = Utils.findRequiredViewAsType(source, R.id.tv_vip_content_tip, "field 'tvVipContentTip'", RobotoRegularTextView.class);
    target.rvVipAutoPoll = Utils.findRequiredViewAsType(source, R.id.rv_vip_auto_poll, "field 'rvVipAutoPoll'", AutoPollRecyclerView.class);
    target.tvGoogleFreeTrial = Utils.findRequiredViewAsType(source, R.id.tv_google_free_trial, "field 'tvGoogleFreeTrial'", RobotoBoldTextView.class);
    // Same pattern as rlBack: the monthly purchase container is bound, stored and given the shared
    // click handler.
    view = Utils.findRequiredView(source, R.id.rl_purchase_month, "field 'rlPurchaseMonth' and method 'onViewClicked'");
    target.rlPurchaseMonth = Utils.castView(view, R.id.rl_purchase_month, "field 'rlPurchaseMonth'", RelativeLayout.class);
    viewRlPurchaseMonth = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.tvYearWeekPrice = Utils.findRequiredViewAsType(source, R.id.tv_year_week_price, "field 'tvYearWeekPrice'", RobotoBoldTextView.class);
    target.tvVipTimeYearWeek = Utils.findRequiredViewAsType(source, R.id.tv_vip_time_year_week, "field 'tvVipTimeYearWeek'", RobotoRegularTextView.class);
    // The year/week purchase container is wired the same way as the monthly one.
    view = Utils.findRequiredView(source, R.id.rl_purchase_year_week, "field 'rlPurchaseYearWeek' and method 'onViewClicked'");
    target.rlPurchaseYearWeek = Utils.castView(view, R.id.rl_purchase_year_week, "field 'rlPurchaseYearWeek'", RelativeLayout.class);
    viewRlPurchaseYearWeek = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.llVipBuy = Utils.findRequiredViewAsType(source, R.id.ll_vip_buy, "field 'llVipBuy'", LinearLayout.class);
    target.tvVipBuySuccess = Utils.findRequiredViewAsType(source, R.id.tv_vip_buy_success, "field 'tvVipBuySuccess'", RobotoRegularTextView.class);
    target.gvMonthBg = Utils.findRequiredViewAsType(source, R.id.gv_month_bg, "field 'gvMonthBg'", GifImageView.class);
    target.cdvVipKeepTime = Utils.findRequiredViewAsType(source, R.id.cdv_vip_keep_time, "field 'cdvVipKeepTime'", CountdownView.class);
    // The restore container is the fourth and last clickable view, following the same pattern.
    view = Utils.findRequiredView(source, R.id.rl_vip_restore, "field 'rlVipRestore' and method 'onViewClicked'");
    target.rlVipRestore = Utils.castView(view, R.id.rl_vip_restore, "field 'rlVipRestore'", RelativeLayout.class);
    viewRlVipRestore = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    // Copying the field to a local and nulling it before the cleanup makes a second call hit the
    // exception rather than clear things twice.
    GoogleVipBuyActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Drops the activity's references to every bound view, including the four clickable ones.
    target.ivGoogleVip = null;
    target.rlBack = null;
    target.rlHomeTop = null;
    target.tvVipTitle = null;
    target.llEnVipSubhead = null;
    target.tvVipSubhead = null;
    target.tvVipContentTip = null;
    target.rvVipAutoPoll = null;
    target.tvGoogleFreeTrial = null;
    target.rlPurchaseMonth = null;
    target.tvYearWeekPrice = null;
    target.tvVipTimeYearWeek = null;
    target.rlPurchaseYearWeek = null;
    target.llVipBuy = null;
    target.tvVipBuySuccess = null;
    target.gvMonthBg = null;
    target.cdvVipKeepTime = null;
    target.rlVipRestore = null;

    // Clears each listener, because the anonymous listeners capture the activity, then releases
    // the stored view.
    viewRlBack.setOnClickListener(null);
    viewRlBack = null;
    viewRlPurchaseMonth.setOnClickListener(null);
    viewRlPurchaseMonth = null;
    viewRlPurchaseYearWeek.setOnClickListener(null);
    viewRlPurchaseYearWeek = null;
    viewRlVipRestore.setOnClickListener(null);
    viewRlVipRestore = null;
  }
}
