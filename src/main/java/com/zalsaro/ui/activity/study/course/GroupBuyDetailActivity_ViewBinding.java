/*
 * Fills the view fields of a GroupBuyDetailActivity from a layout root and later clears them. The
 * constructor looks up each required view by its id, checks its type and stores it directly in the
 * activity's field. unbind drops the activity reference first and then nulls every field, so the
 * views can be released along with the layout. The constructor has to run before unbind, and
 * unbind may run only once per instance.
 */
package com.zalsaro.ui.activity.study.course;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalsaro.R;
import com.zalsaro.widget.CircleImageView;
import com.zalsaro.widget.PriceView;
import com.zalsaro.widget.TimeTextView;
import com.makeramen.roundedimageview.RoundedImageView;

public class GroupBuyDetailActivity_ViewBinding implements Unbinder {
  /**
   * Set only between construction and unbind, and null afterwards; unbind uses that null to detect
   * a second call.
   */
  private GroupBuyDetailActivity target;

  /**
   * Every id is searched for under source. A lookup that finds no view, or finds a view of another
   * class, throws at once, and the quoted field name in each call goes into that error message. So
   * a layout change that drops one of these ids fails here, not later through a null field.
   */
  public GroupBuyDetailActivity_ViewBinding(GroupBuyDetailActivity target, View source) {
    this.target = target;

    target.mIvBackCommon = Utils.findRequiredViewAsType(source, R.id.iv_back_common, "field 'mIvBackCommon'", ImageView.class);
    target.mTvTitleCommon = Utils.findRequiredViewAsType(source, R.id.tv_title_common, "field 'mTvTitleCommon'", TextView.class);
    target.mTvMenuText = Utils.findRequiredViewAsType(source, R.id.tv_menu_text, "field 'mTvMenuText'", TextView.class);
    target.mIvMenuCommonTitle = Utils.findRequiredViewAsType(source, R.id.iv_menu_common_title, "field 'mIvMenuCommonTitle'", ImageView.class);
    target.mRvCourseHotList = Utils.findRequiredViewAsType(source, R.id.rv_course_hot_list, "field 'mRvCourseHotList'", RecyclerView.class);
    target.mCivHeadView = Utils.findRequiredViewAsType(source, R.id.civ_head_view, "field 'mCivHeadView'", CircleImageView.class);
    target.mTvCourseGroupMemberName = Utils.findRequiredViewAsType(source, R.id.tv_course_group_member_name, "field 'mTvCourseGroupMemberName'", TextView.class);
    target.mTvCourseGroupBookTime = Utils.findRequiredViewAsType(source, R.id.tv_course_group_book_time, "field 'mTvCourseGroupBookTime'", TextView.class);
    target.mIvSettingAvatar = Utils.findRequiredViewAsType(source, R.id.iv_setting_avatar, "field 'mIvSettingAvatar'", RoundedImageView.class);
    target.mTvCourseContent = Utils.findRequiredViewAsType(source, R.id.tv_course_content, "field 'mTvCourseContent'", TextView.class);
    target.mTvCourseRunning = Utils.findRequiredViewAsType(source, R.id.tv_course_running, "field 'mTvCourseRunning'", TextView.class);
    target.mPvOriginPrice = Utils.findRequiredViewAsType(source, R.id.pv_origin_price, "field 'mPvOriginPrice'", PriceView.class);
    target.mTvCourseCount = Utils.findRequiredViewAsType(source, R.id.tv_course_count, "field 'mTvCourseCount'", TextView.class);
    target.mTvCourseDiscount = Utils.findRequiredViewAsType(source, R.id.tv_course_discount, "field 'mTvCourseDiscount'", TextView.class);
    target.mTvCoursePrice = Utils.findRequiredViewAsType(source, R.id.tv_course_price, "field 'mTvCoursePrice'", TextView.class);
    target.mTimeText = Utils.findRequiredViewAsType(source, R.id.time_text, "field 'mTimeText'", TimeTextView.class);
    target.mRvGroupMemberList = Utils.findRequiredViewAsType(source, R.id.rv_group_member_list, "field 'mRvGroupMemberList'", RecyclerView.class);
    target.mBtnInvateFriend = Utils.findRequiredViewAsType(source, R.id.btn_invate_friend, "field 'mBtnInvateFriend'", Button.class);
    target.mTvGroupBookRestTxt = Utils.findRequiredViewAsType(source, R.id.tv_group_book_rest_txt, "field 'mTvGroupBookRestTxt'", TextView.class);
    // The layout id srl_refresh does not follow the field name, so renaming either side needs
    // matching care here and in unbind.
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.srl_refresh, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.mBtnQuitMoney = Utils.findRequiredViewAsType(source, R.id.btn_quit_money, "field 'mBtnQuitMoney'", Button.class);
  }

  @Override
  public void unbind() {
    GroupBuyDetailActivity target = this.target;
    // A second call throws instead of quietly doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so the binding no longer links to the activity. The fields are
    // still nulled through the local copy.
    this.target = null;

    // Each field set in the constructor is nulled here in the same order. A field added above must
    // also be added here, or the activity keeps holding that view.
    target.mIvBackCommon = null;
    target.mTvTitleCommon = null;
    target.mTvMenuText = null;
    target.mIvMenuCommonTitle = null;
    target.mRvCourseHotList = null;
    target.mCivHeadView = null;
    target.mTvCourseGroupMemberName = null;
    target.mTvCourseGroupBookTime = null;
    target.mIvSettingAvatar = null;
    target.mTvCourseContent = null;
    target.mTvCourseRunning = null;
    target.mPvOriginPrice = null;
    target.mTvCourseCount = null;
    target.mTvCourseDiscount = null;
    target.mTvCoursePrice = null;
    target.mTimeText = null;
    target.mRvGroupMemberList = null;
    target.mBtnInvateFriend = null;
    target.mTvGroupBookRestTxt = null;
    target.mSwipeRefreshLayout = null;
    target.mBtnQuitMoney = null;
  }
}
