/*
 * Connects each annotated view field of ProxyShareActivity to its view in the layout, and later
 * clears them. The constructor looks up every id in the source view with findRequiredViewAsType,
 * which throws an exception naming the field when a view is missing or has the wrong type. unbind
 * drops the target and nulls the same twelve fields.
 */
package com.zalsaro.ui.activity;

import android.support.constraint.Guideline;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalsaro.R;

public class ProxyShareActivity_ViewBinding implements Unbinder {
  /**
   * Non-null only between construction and the first unbind; null marks the binding as cleared.
   */
  private ProxyShareActivity target;

  public ProxyShareActivity_ViewBinding(ProxyShareActivity target, View source) {
    this.target = target;

    // The activity's fields are written directly, so they must stay non-private for this class in
    // the same package to reach them.
    target.ivBackCommon = Utils.findRequiredViewAsType(source, R.id.iv_back_common, "field 'ivBackCommon'", ImageView.class);
    target.tvTitleCommon = Utils.findRequiredViewAsType(source, R.id.tv_title_common, "field 'tvTitleCommon'", TextView.class);
    target.tvMenuText = Utils.findRequiredViewAsType(source, R.id.tv_menu_text, "field 'tvMenuText'", TextView.class);
    target.ivMenuCommonTitle = Utils.findRequiredViewAsType(source, R.id.iv_menu_common_title, "field 'ivMenuCommonTitle'", ImageView.class);
    target.ivMenuSecondCommonTitle = Utils.findRequiredViewAsType(source, R.id.iv_menu_second_common_title, "field 'ivMenuSecondCommonTitle'", ImageView.class);
    target.tvInviteGuide = Utils.findRequiredViewAsType(source, R.id.tv_invite_guide, "field 'tvInviteGuide'", TextView.class);
    target.tvSaveImg = Utils.findRequiredViewAsType(source, R.id.tv_save_img, "field 'tvSaveImg'", TextView.class);
    target.guideLine = Utils.findRequiredViewAsType(source, R.id.guide_line, "field 'guideLine'", Guideline.class);
    target.ivShareImg = Utils.findRequiredViewAsType(source, R.id.iv_share_img, "field 'ivShareImg'", ImageView.class);
    target.cardView = Utils.findRequiredViewAsType(source, R.id.card_view, "field 'cardView'", CardView.class);
    target.tvTipCard = Utils.findRequiredViewAsType(source, R.id.tv_tip_card, "field 'tvTipCard'", TextView.class);
    target.tvInviteFriend = Utils.findRequiredViewAsType(source, R.id.tv_invite_friend, "field 'tvInviteFriend'", TextView.class);
  }

  @Override
  public void unbind() {
    // The target is copied to a local and the field cleared before the views are nulled, so a
    // second unbind throws IllegalStateException instead of running again.
    ProxyShareActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBackCommon = null;
    target.tvTitleCommon = null;
    target.tvMenuText = null;
    target.ivMenuCommonTitle = null;
    target.ivMenuSecondCommonTitle = null;
    target.tvInviteGuide = null;
    target.tvSaveImg = null;
    target.guideLine = null;
    target.ivShareImg = null;
    target.cardView = null;
    target.tvTipCard = null;
    target.tvInviteFriend = null;
  }
}
