/*
 * Shows the user's account balances from a server response and offers top-up, withdrawal,
 * payment-password setup and usage notes. Each onResume calls loadData, which requests the
 * intent's "url" extra and fills labels from the response's "data" node, using fixed fallback
 * labels when a text is empty. loadData also stores isPwdSet and pwdTip, which pollAccount reads
 * to choose between the password prompt and the withdrawal screen, and action/actionUrl, which
 * instructions passes to Utils.startAction. Top-up collects an amount in a dialog, then
 * createOrder requests "ordersnew/create" and hands the returned action to Utils.startAction
 * before closing this screen.
 */
package com.zalsaro.ui.activity.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.blankj.utilcode.util.SpanUtils;
import com.zalsaro.HSApplication;
import com.zalsaro.R;
import com.zalsaro.common.CommonActivity;
import com.zalsaro.network.HttpHelper;
import com.zalsaro.network.JsonObject;
import com.zalsaro.network.UrlHelper;
import com.zalsaro.util.CashFilter;
import com.zalsaro.util.Utils;
import com.zalsaro.widget.CustomDialog;
import com.zalsaro.widget.CustomToast;

/**
 * Views are injected by ButterKnife in onCreate and released in onDestroy; state fields such as
 * action, isPwdSet and pwdTip keep their defaults (null or false) until a load succeeds.
 */
public class MineAccountActivity extends CommonActivity {
    @BindView(R.id.iv_back_common)
    ImageView mIvBackCommon;
    @BindView(R.id.tv_menu_text)
    TextView mTvMenuText;
    @BindView(R.id.iv_menu_common_title)
    ImageView mIvMenuCommonTitle;
    @BindView(R.id.tv_title_common)
    TextView mTvTitleCommon;
    @BindView(R.id.tv_account_title)
    TextView mTvAccountTitle;
    @BindView(R.id.tv_account_num)
    TextView mTvAccountNum;
    @BindView(R.id.btn_account_put)
    Button mBtnAccountPut;
    @BindView(R.id.tv_account_mine_title)
    TextView mTvAccountMineTitleValid;
    @BindView(R.id.tv_account_mine_num)
    TextView mTvAccountNumValid;
    @BindView(R.id.btn_account_poll)
    Button mBtnAccountPoll;
    @BindView(R.id.tv_account_pay_password_set)
    TextView mTvAccountPayPasswordSet;
    @BindView(R.id.tv_account_detail_tip)
    TextView mTvAccountDetailTip;

    /**
     * Filled from the "explain" node in loadData and consumed only by instructions(); they stay
     * null if that node is absent.
     */
    private String action;
    private String actionUrl;
    /**
     * Set in createOrder's success callback just before being passed to Utils.startAction.
     */
    private String orderAction;
    private String orderActionUrl;
    @BindView(R.id.tv_account_total_num)
    TextView tvAccountTotalNum;
    @BindView(R.id.tv_account_total_mine_title)
    TextView tvAccountTotalMineTitle;
    @BindView(R.id.tv_account_sign_num)
    TextView tvAccountSignNum;
    @BindView(R.id.tv_account_mine_sign_title)
    TextView tvAccountMineSignTitle;

    /**
     * Holds the ButterKnife binding so onDestroy can release the view references.
     */
    private Unbinder unbinder;
    @Override
    public int getLayoutId() {
        return R.layout.activity_mine_account;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding must happen before initView, which dereferences the bound views.
        unbinder = ButterKnife.bind(this);

        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbinder.unbind();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate refreshes balances and the password state every
        // time the user returns, for example after setting a password or finishing a withdrawal.
        loadData();
    }

    private void initView() {
        mIvBackCommon.setVisibility(View.VISIBLE);
        mIvBackCommon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The menu text in the header doubles as the entry to the bill detail list.
        mTvMenuText.setText("账单明细");
        mTvMenuText.setVisibility(View.VISIBLE);

        mTvTitleCommon.setText("我的账户");

        mTvMenuText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //进入账户明细列表
                startActivity(new Intent(getActivity(), AccountDetailListActivity.class));
            }
        });

    }

    @Override
    public Activity getActivity() {
        return MineAccountActivity.this;
    }

    //充值
    @OnClick(R.id.btn_account_put)
    public void putAccount(Button button) {
        // A new dialog is built on every click. A blank trimmed amount shows a toast and keeps the
        // dialog open; otherwise the dialog closes and the trimmed string goes to createOrder
        // unchanged.
        CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
        builder.setCancelable(true);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_account_put, null);
        TextView tvNext = (TextView) view.findViewById(R.id.tv_account_pay_next);
        final EditText etAccountInput = (EditText) view.findViewById(R.id.et_account_money);
        // CashFilter is applied as the only input filter on the amount field.
        etAccountInput.setFilters(new InputFilter[]{new CashFilter()});
        final CustomDialog dialog = builder.create(view);
        dialog.show();

        tvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String strMoney = etAccountInput.getText().toString().trim();
                if (TextUtils.isEmpty(strMoney)) {
                    CustomToast.show("请输入金额");
                } else {
                    dialog.dismiss();
                    createOrder(strMoney);
                }
            }
        });
        // Window attributes are changed after show(), once the dialog has a window.
        final Window window = dialog.getWindow();
        DisplayMetrics displayMetrics = HSApplication.getInstance().getResources().getDisplayMetrics();

        if (window != null) {
            // Clearing FLAG_ALT_FOCUSABLE_IM and requesting an always-visible soft input lets the
            // keyboard open for the amount field as soon as the dialog appears.
            window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // 295 x 210 dp are converted to pixels with the app's display metrics; at density 2.0
            // the dialog becomes 590 x 420 px.
            layoutParams.width = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 295, displayMetrics);
            layoutParams.height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 210, displayMetrics);
            window.setAttributes(layoutParams);
        }
    }

    //提现
    @OnClick(R.id.btn_account_poll)
    public void pollAccount(Button button) {
        // isPwdSet is false until a load returns a "set_pwd" node saying otherwise, so the prompt
        // is shown instead of opening the withdrawal screen.
        if (!isPwdSet) {
            showSetPwdDialog(false, pwdTip);
            return;
        }
        //跳转到提现界面
        startActivity(new Intent(getActivity(), WithdrawalActivity.class));
    }
    //设置密码
    @OnClick(R.id.tv_account_pay_password_set)
    public void setPwd(TextView textView) {
        startActivity(new Intent(getActivity(), AccountPwdSetActivity.class));
    }
    //使用说明
    @OnClick(R.id.tv_account_detail_tip)
    public void instructions(TextView textView) {
        // Uses whatever action and URL the last successful load stored.
        Utils.startAction(getActivity(), action, actionUrl);
    }

    /**
     * Both are written only in loadData from the "set_pwd" node and read by pollAccount.
     */
    private String pwdTip;
    private boolean isPwdSet;
    private void loadData() {
        Intent intent = getIntent();
        if (null != intent) {
            // The page URL comes from the launching intent; without an intent nothing is
            // requested.
            String url = intent.getStringExtra("url");
            UrlHelper urlHelper = new UrlHelper(url);
            HttpHelper httpHelper = new HttpHelper(MineAccountActivity.this);
            // The matching hideLoading is in onFinish.
            showLoading();
            httpHelper.request(urlHelper, new HttpHelper.HttpListener() {
                @Override
                public void onSuccess(JsonObject data, int type) {
                    // The response payload is wrapped in a "data" node; without it only a toast is
                    // shown and no view changes.
                    JsonObject dataNode = data.getJsonObject("data");
                    if (dataNode == null) {
                        CustomToast.show("数据为空");
                        return;
                    }
                    //密码设置节点
                    JsonObject settingNode = dataNode.getJsonObject("set_pwd");
                    if (null != settingNode) {
                        // Since showSetPwdDialog shows nothing when isSet is true, every resume
                        // with no password set pops the prompt again.
                        isPwdSet = settingNode.getBool("set_pwd");
                        pwdTip = settingNode.get("text");
                        showSetPwdDialog(isPwdSet, pwdTip.isEmpty() ? "请设置账户密码" : pwdTip);
                    }

                    //充值账户节点
                    JsonObject balanceNode = dataNode.getJsonObject("balance");
                    if (balanceNode != null) {
                        String title = balanceNode.get("text");
                        mTvAccountTitle.setText(title.isEmpty() ? "充值余额" : title);
                        String moneyStr = balanceNode.get("value");
                        // An empty value becomes "￥" alone, whose index is 0, so it is shown as
                        // is. When ￥ sits after the start, the text before it is drawn at 10dp,
                        // the ￥ itself is dropped and the rest follows at normal size: "x￥12.50"
                        // shows "x" small then "12.50". At index 0 or when ￥ is absent (-1), the
                        // whole string is shown unchanged.
                        moneyStr = moneyStr.isEmpty() ? "￥" : moneyStr;
                        int index = moneyStr.indexOf("￥");
                        if (index > 0) {
                            SpanUtils.with(mTvAccountNum).append(moneyStr.substring(0, index))
                                    .setFontSize(10, true).append(moneyStr.substring(index + 1)).create();
                        } else {
                            mTvAccountNum.setText(moneyStr);
                        }
                    }
                    //总余额
                    JsonObject totalBalanceNode = dataNode.getJsonObject("total_balance");
                    if (totalBalanceNode != null) {
                        String totalTitle = totalBalanceNode.get("text");
                        tvAccountTotalMineTitle.setText(totalTitle.isEmpty() ? "我的余额" : totalTitle);
                        String totalMoneyStr = totalBalanceNode.get("value");
                        totalMoneyStr = totalMoneyStr.isEmpty() ? "￥" : totalMoneyStr;
                        int index = totalMoneyStr.indexOf("￥");
                        // Same split as the recharge balance, but the leading part is drawn at
                        // 15dp.
                        if (index > 0) {
                            SpanUtils.with(tvAccountTotalNum).append(totalMoneyStr.substring(0, index))
                                    .setFontSize(15, true).append(totalMoneyStr.substring(index + 1)).create();
                        } else {
                            tvAccountTotalNum.setText(totalMoneyStr);
                        }
                    }
                    //签到余额
                    JsonObject signBalanceNode = dataNode.getJsonObject("checkin_balance");
                    if (signBalanceNode != null) {
                        String signTitle = signBalanceNode.get("text");
                        tvAccountMineSignTitle.setText(signTitle.isEmpty() ? "签到余额" : signTitle);
                        String signMoneyStr = signBalanceNode.get("value");
                        signMoneyStr = signMoneyStr.isEmpty() ? "￥" : signMoneyStr;
                        int index = signMoneyStr.indexOf("￥");
                        // Same split as the recharge balance, with the leading part at 10dp.
                        if (index > 0) {
                            SpanUtils.with(tvAccountSignNum).append(signMoneyStr.substring(0, index))
                                    .setFontSize(10, true).append(signMoneyStr.substring(index + 1)).create();
                        } else {
                            tvAccountSignNum.setText(signMoneyStr);
                        }
                    }
                    //可提现余额
                    JsonObject validNode = dataNode.getJsonObject("valid_balance");
                    if (validNode != null) {
                        String validTitle = validNode.get("text");
                        mTvAccountMineTitleValid.setText(validTitle.isEmpty() ? "可提现余额" : validTitle);
                        String validMoneyStr = validNode.get("value");
                        // Unlike the other balances, an empty value is not replaced; it gives
                        // index -1 and the view is set to the empty string.
                        int index = validMoneyStr.indexOf("￥");
                        if (index > 0) {
                            SpanUtils.with(mTvAccountNumValid)
                                    .append(validMoneyStr.substring(0, index))
                                    .setFontSize(10, true)
                                    .append(validMoneyStr.substring(index + 1)).create();
                        } else {
                            mTvAccountNumValid.setText(validMoneyStr);
                        }
                    }
                    //充值节点
                    JsonObject putNode = dataNode.getJsonObject("recharge");
                    if (putNode != null) {
                        String putTitle = putNode.get("text");
                        // Only the button label comes from the server; its click still runs
                        // putAccount.
                        mBtnAccountPut.setText(putTitle.isEmpty() ? "充值" : putTitle);
                    }
                    //使用说明
                    JsonObject detailNode = dataNode.getJsonObject("explain");
                    if (null != detailNode) {
                        action = detailNode.get("action");
                        actionUrl = detailNode.get("action_url");
                        String text = detailNode.get("text");
                        // TextUtils.isEmpty treats a null text like an empty one here, unlike the
                        // isEmpty() calls above.
                        mTvAccountDetailTip.setText(TextUtils.isEmpty(text) ? "使用说明" : text);
                    }

                    //提现节点
                    JsonObject pollNode = dataNode.getJsonObject("draw");
                    if (pollNode != null) {
                        String pollTitle = pollNode.get("text");
                        mBtnAccountPoll.setText(pollTitle.isEmpty() ? "提现" : pollTitle);
                    }

                    //密码设置提示文字
                    JsonObject payCodeNode = dataNode.getJsonObject("paycode");
                    if (null != payCodeNode) {
                        // The text is applied as given, with no fallback label.
                        mTvAccountPayPasswordSet.setText(payCodeNode.get("text"));
                    }
                }

                @Override
                public boolean onFinish(int type) {
                    hideLoading();
                    // hideLoading here balances the showLoading issued before the request.
                    return false;
                }

                @Override
                public boolean onError(JsonObject data, int type, boolean netError) {
                    return false;
                }
            });
        }
    }

    /**
     * Builds the prompt on every call but shows it only when isSet is false; with isSet true the
     * dialog is created and never displayed. Cancel just dismisses; confirm opens
     * AccountPwdSetActivity and then dismisses.
     */
    private void showSetPwdDialog(boolean isSet, final String title) {
        CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_account_set_tip, null);
        TextView tvTipCancel = (TextView) view.findViewById(R.id.tv_account_cancel);
        TextView tvTipSure = (TextView) view.findViewById(R.id.tv_account_save);
        TextView tvTip = (TextView) view.findViewById(R.id.tv_account_dialog_tip);
        final CustomDialog dialog = builder.create(view);
        if (!isSet) {
            dialog.show();
            Window window = dialog.getWindow();
            DisplayMetrics displayMetrics = HSApplication.getInstance().getResources().getDisplayMetrics();
            if (window != null) {
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                layoutParams.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 295, displayMetrics);
                // 295 x 182 dp are converted to pixels the same way as the top-up dialog.
                layoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 182, displayMetrics);
                window.setAttributes(layoutParams);
            }
            // The fallback text includes literal quotation marks around the prompt.
            tvTip.setText(TextUtils.isEmpty(title) ? "\"请设置账户密码\"" : title);

            tvTipCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            tvTipSure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(MineAccountActivity.this.getActivity(), AccountPwdSetActivity.class));
                    dialog.dismiss();
                }
            });

        }
    }

    /**
     * Sends the amount as entered plus recharge=1. On success the top-level "action" and
     * "action_url" (not a nested "data" node) are launched and this screen finishes, so a later
     * return re-enters through whatever the action opened. On error the server's "msg" is toasted.
     */
    private void createOrder(String amount) {
        UrlHelper urlHelper = new UrlHelper("ordersnew/create");
        urlHelper.addParam("amount", amount);
        urlHelper.addParam("recharge", 1);
        HttpHelper httpHelper = new HttpHelper(MineAccountActivity.this);
        showLoading();
        httpHelper.request(urlHelper, new HttpHelper.HttpListener() {
            @Override
            public void onSuccess(JsonObject data, int errCode) {
                orderAction = data.get("action");
                orderActionUrl = data.get("action_url");
                Utils.startAction(getActivity(), orderAction, orderActionUrl);
                finish();
            }

            @Override
            public boolean onError(JsonObject data, int errCode, boolean isServerError) {
                CustomToast.show(data.get("msg"));
                return false;
            }

            @Override
            public boolean onFinish(int errCode) {
                hideLoading();
                return false;
            }
        });
    }
}
