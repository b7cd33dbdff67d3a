/*
 * Shows shipment tracking details: courier name, tracking number with a copy button, courier phone
 * and a vertical list of tracking steps drawn with a step-node decoration. onCreate loads the DIN
 * font, configures the decoration builder and list adapter, then calls onVisibleChanged(true),
 * which requests the intent's "url" with this activity as listener. onSuccess forwards to
 * onDataLoaded, which fills the header, hands each step's deliverystatus to the decoration builder
 * and replaces the list. Phone numbers in step text and in the courier phone become clickable
 * spans that open a confirmation dialog before dialing.
 */
package com.zalsaro.ui.activity.topic;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zalsaro.HSApplication;
import com.zalsaro.R;
import com.zalsaro.common.CommonActivity;
import com.zalsaro.network.HttpHelper;
import com.zalsaro.network.JsonObject;
import com.zalsaro.network.UrlHelper;
import com.zalsaro.ui.itemDecoration.StepNodeItemDecoration;
import com.zalsaro.util.PhoneUtils;
import com.zalsaro.util.Utils;
import com.zalsaro.util.ViewUtils;
import com.zalsaro.widget.CustomDialog;

import java.util.ArrayList;
import java.util.List;

public class GoodsStepActivity extends CommonActivity implements HttpHelper.HttpListener {

    private Unbinder unbinder;

    @BindView(R.id.iv_back_common)
    ImageView mIvBackCommon;
    @BindView(R.id.tv_title_common)
    TextView mTvTitleCommon;
    @BindView(R.id.iv_menu_common_title)
    ImageView mIvMenuCommonTitle;
    @BindView(R.id.tv_menu_text)
    TextView mTvMenuText;
    @BindView(R.id.rv_step_content)
    RecyclerView mRvStepContent;
    @BindView(R.id.tv_mail_company)
    TextView tvMailCompany;
    @BindView(R.id.tv_mail_num)
    TextView tvMailNum;
    @BindView(R.id.ll_mail_num)
    LinearLayout llMailNum;
    @BindView(R.id.tv_mail_phone)
    TextView tvMailPhone;
    @BindView(R.id.tv_mail_num_copy)
    TextView tvMailNumCopy;

    /**
     * Empty view moves from the loading layout to a failure or empty layout depending on the
     * response.
     */
    private BaseQuickAdapter adapter;
    /**
     * Configured once in onCreate; onDataLoaded gives it new node states and builds a fresh
     * decoration for each response.
     */
    private StepNodeItemDecoration.Builder decorationBuilder;
    /**
     * Loaded before the adapter exists, since rows and header views use it.
     */
    private Typeface dinTypeface;

    @Override
    public int getLayoutId() {
        return R.layout.activity_goods_step;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        unbinder = ButterKnife.bind(this);

        initTitleBar();
        dinTypeface = Typeface.createFromAsset(getAssets(), "fonts/DIN-Medium.otf");

        // Colors, sizes and icons are fixed here; only the node states change per response.
        decorationBuilder = new StepNodeItemDecoration
                .Builder(getActivity())
                .setLineColor(Utils.getColor(R.color.color_e2e2e2))
                .setCenterX(Utils.dp2px(this, 25))
                .setLineOffset(Utils.dp2px(this, 10))
                .setFillColor(Utils.getColor(R.color.color_e2e2e2))
                .setCircleColor(Utils.getColor(R.color.color_05c0fd))
                .setLineWidth(Utils.dp2px(this, 1))
                .setRadius(Utils.dp2px(this, 4))
                .setStateThreeIcon(getResources().getDrawable(R.drawable.ic_success))
                .setStateFiveIcon(getResources().getDrawable(R.drawable.ic_mail_get))
                .setStateMinusFiveIcon(getResources().getDrawable(R.drawable.ic_mail_get_default))
                .setStateFourIcon(getResources().getDrawable(R.drawable.ic_mail_ques))
                .setStateOneIcon(getResources().getDrawable(R.drawable.ic_mail_post))
                .setAlignMode(0)
        ;

        mRvStepContent.setLayoutManager(new LinearLayoutManager(this));
        mRvStepContent.setNestedScrollingEnabled(false);

        adapter = new BaseQuickAdapter<JsonObject, BaseViewHolder>(R.layout.item_goods_step) {
            @Override
            protected void convert(BaseViewHolder helper, JsonObject item) {
                bindItem(helper, item);
            }

            protected void bindItem(BaseViewHolder helper, JsonObject item) {
                // setGone shows the time view only when "time" is non-empty.
                helper.setText(R.id.tv_goods_step_msg, item.get("status"))
                        .setText(R.id.tv_goods_step_msg_time, item.get("time"))
                        .setTypeface(R.id.tv_goods_step_msg_time, dinTypeface)
                        .setGone(R.id.tv_goods_step_msg_time, !TextUtils.isEmpty(item.get("time")))
                ;

                TextView view = helper.getView(R.id.tv_goods_step_msg);

                // A deliverystatus of 5 gets darker, larger text (px_28 versus px_26); any other
                // value gets the lighter, smaller style.
                if (item.getInt("deliverystatus") == 5) {
                    helper.setTextColor(R.id.tv_goods_step_msg, Utils.getColor(R.color.text_color_222222));
                    view.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.px_28));
                } else {
                    helper.setTextColor(R.id.tv_goods_step_msg, Utils.getColor(R.color.color_737373));
                    view.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.px_26));
                }

                // Reset because linkPhoneNumbers switches the view to the DIN font when it finds a
                // number; recycled rows would otherwise keep that font.
                view.setTypeface(Typeface.DEFAULT);
                linkPhoneNumbers(view, item.get("status"), false);
            }
        };
        mRvStepContent.setAdapter(adapter);
        adapter.bindToRecyclerView(mRvStepContent);

        adapter.setEmptyView(R.layout.view_loading_page);

        onVisibleChanged(true);
    }

    /**
     * Spans each number found by PhoneUtils.findPhoneNumbers at its first occurrence in text; an
     * 11-character number found at index 5 spans 5 to 16. Text, font and movement method change
     * only when a number is found, otherwise the plain text set by bindItem stays.
     */
    private void linkPhoneNumbers(TextView content, String text, boolean needWeek) {
        SpannableString s = new SpannableString(text);

        final List<String> phoneNumStrings = PhoneUtils.findPhoneNumbers(text);
        if (phoneNumStrings.size() > 0) {
            for (int i = 0; i < phoneNumStrings.size(); i++) {
                final int index = i;
                // indexOf finds the first occurrence, so a number repeated in the text is linked
                // only once.
                int start = text.indexOf(phoneNumStrings.get(i));
                int end = start + phoneNumStrings.get(i).length();
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        showCallDialog("即将拨打电话：" + phoneNumStrings.get(index), phoneNumStrings.get(index));
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        // Overriding without calling super gives the link color but no underline.
                        ds.setColor(ds.linkColor);
                    }
                };
                s.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                content.setText(s);
                content.setTypeface(dinTypeface);
                content.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
    }


    /**
     * Confirmation dialog: cancel closes it, the confirm button opens the dialer with phoneNumber
     * and closes it.
     */
    private void showCallDialog(String content, final String phoneNumber) {

        CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_account_set_tip, null, false);

        TextView tvCancel = (TextView) view.findViewById(R.id.tv_account_cancel);
        TextView tvEnterSave = (TextView) view.findViewById(R.id.tv_account_save);
        TextView tvTip = (TextView) view.findViewById(R.id.tv_account_dialog_tip);

        final CustomDialog customDialog = builder.create(view);
        customDialog.show();

        Window dialogWindow = customDialog.getWindow();
        if (dialogWindow != null) {
            // Width is three quarters of the screen, divided before multiplying: 1081 pixels gives
            // 1081 / 4 = 270, times 3 = 810.
            dialogWindow.setLayout(HSApplication.getScreenWidth() / 4 * 3, Utils.dp2px(GoodsStepActivity.this, 120));
        }

        tvTip.setText(content);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
            }
        });
        tvEnterSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the dialer with the number filled in rather than placing the call.
                com.blankj.utilcode.util.PhoneUtils.dial(phoneNumber);
                customDialog.dismiss();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbinder.unbind();
    }

    private void initTitleBar() {
        mTvTitleCommon.setText("物流详情");
        mIvBackCommon.setVisibility(View.VISIBLE);
        mIvMenuCommonTitle.setVisibility(View.GONE);
        mTvMenuText.setVisibility(View.GONE);

        mIvBackCommon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void onSuccess(JsonObject jsonObject, int rcode) {
        this.onDataLoaded(jsonObject);
    }

    @Override
    public boolean onFinish(int rcode) {
        hideLoading();
        return false;
    }

    @Override
    public boolean onError(JsonObject jsonObject, int rcode, boolean netError) {
        // Only rcode 2 switches to the failure layout; other errors leave the loading layout
        // showing.
        if (rcode == 2) {
            adapter.setEmptyView(R.layout.view_failed_page);
        }
        return false;
    }

    @Override
    public void onDataLoaded(JsonObject jsonObject) {
        super.onDataLoaded(jsonObject);


        tvMailCompany.setText(jsonObject.get("exp_name"));
        tvMailNum.setText(jsonObject.get("exp_num"));
        tvMailNum.setTypeface(dinTypeface);

        // exp_tel is the full text shown and express_tel the number linked inside it; if
        // express_tel is empty or absent from exp_tel the text stays plain. When express_tel has 5
        // characters starting at index 4, the span covers 4 to 9.
        final String phoneTel = jsonObject.get("exp_tel");
        final String expressTel = jsonObject.get("express_tel");
        int start = phoneTel.indexOf(expressTel);
        SpannableString spannableString = new SpannableString(phoneTel);
        if (start >= 0 && !TextUtils.isEmpty(expressTel)) {
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    showCallDialog("即将拨打电话：" + expressTel, expressTel);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(ds.linkColor);
                }
            };
            spannableString.setSpan(clickableSpan, start, start + expressTel.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tvMailPhone.setText(spannableString);
        tvMailPhone.setTypeface(dinTypeface);
        tvMailPhone.setMovementMethod(LinkMovementMethod.getInstance());

        // States are collected in list order so decoration node i matches row i.
        List<JsonObject> list = jsonObject.getList();
        List<Integer> stateList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            stateList.add(list.get(i).getInt("deliverystatus"));
        }
        decorationBuilder.setNodeStates(stateList);

        // Drops the decoration from the previous response so repeated loads don't stack them; this
        // class adds no other decoration.
        if (mRvStepContent.getItemDecorationCount() > 0) {
            mRvStepContent.removeItemDecorationAt(0);
        }

        // An empty step list shows the empty layout; otherwise a decoration built with the new
        // states is attached.
        if (list.size() <= 0) {
            adapter.setEmptyView(R.layout.view_empty_page);

            mRvStepContent.removeItemDecoration(decorationBuilder.build());
        } else {
            mRvStepContent.addItemDecoration(decorationBuilder.build());
        }
        adapter.setNewData(list);

        // The copy button is hidden when express_number is empty; its listener copies the value
        // from this response.
        final String copyContent = jsonObject.get("express_number");
        tvMailNumCopy.setVisibility(TextUtils.isEmpty(copyContent) ? View.GONE : View.VISIBLE);
        tvMailNumCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewUtils.copyToClipboard(getActivity(), copyContent);
            }
        });
    }

    /**
     * Every visibility change sends a new request; onCreate calls this directly for the first
     * load.
     */
    @Override
    public void onVisibleChanged(boolean isVisible) {
        super.onVisibleChanged(isVisible);

        String url = getIntent().getStringExtra("url");
        UrlHelper urlHelper = new UrlHelper(url);
        HttpHelper httpHelper = new HttpHelper(this);
        httpHelper.request(urlHelper, this);
    }
}
