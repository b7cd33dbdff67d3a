/*
 * A withdrawal form. At creation it loads the URL from the "url" extra and fills the amount field
 * with the maximum that may be withdrawn. It also shows the hint and, when can_edit is false,
 * fills in and locks the name and account fields. Pressing the button shows the stored pop dialog
 * if the load response included one. Otherwise it validates the name, account and amount, with the
 * amount positive and no more than the maximum, and posts them to distribute/withdrawPost. A pop
 * in that reply shows a dialog that sets RESULT_OK and finishes.
 */
package com.zalsaro.ui.activity.mine;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.zalsaro.R;
import com.zalsaro.common.CommonActivity;
import com.zalsaro.network.HttpHelper;
import com.zalsaro.network.JsonObject;
import com.zalsaro.network.UrlHelper;
import com.zalsaro.util.CashFilter;
import com.zalsaro.util.SystemUtils;
import com.zalsaro.util.Utils;
import com.zalsaro.widget.CustomDialog;
import com.zalsaro.widget.CustomToast;

import java.text.DecimalFormat;

/**
 * The withdrawal form. Request code 2 loads the form and code 1 submits it, and onSuccess
 * branches on that code.
 */
public class DistributionWithdrawActivity extends CommonActivity implements HttpHelper.HttpListener {
    /**
     * Set by ButterKnife.bind in onCreate and released in onDestroy; the bound views are used only
     * between the two.
     */
    Unbinder unbinder;
    @BindView(R.id.tv_title_common)
    TextView mTvTitleCommon;
    @BindView(R.id.iv_back_common)
    ImageView mIvBackCommon;
    @BindView(R.id.et_real_name)
    EditText mEtRealName;
    @BindView(R.id.et_alipay_account)
    EditText mEtAlipayAccount;
    @BindView(R.id.et_withdraw_amount)
    EditText mEtWithdrawAmount;
    @BindView(R.id.tv_distribution_withdraw_notice)
    TextView mTvDistributionWithdrawNotice;
    @BindView(R.id.btn_withdraw)
    Button mBtnWithdraw;

    private String alipayAccount;
    private String realName;
    /**
     * Taken from the load response; when false, the name and account come from the server and
     * their fields are disabled.
     */
    private boolean canEdit;

    /**
     * Set by both the load response and the submit response; while it is non-null, the withdraw
     * button shows its dialog instead of submitting.
     */
    private JsonObject popInfo;
    private String url;
    /**
     * Stays 0 until the load response arrives, so before then every positive amount fails the
     * upper-limit check.
     */
    private float maxAmount;

    private void initTitle() {
        mTvTitleCommon.setText("输入提现信息");
    }

    private void initFilters() {
        // setFilters replaces any filters already on the amount field with CashFilter alone.
        InputFilter[] filters = {new CashFilter()};
        mEtWithdrawAmount.setFilters(filters);
    }

    private void initData() {
        // The URL must be read before loadData, which builds its request from this field.
        url = getIntent().getStringExtra("url");
        loadData(true);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_distribution_withdraw;
    }

    @Override
    public boolean onFinish(int id) {
        // Hides the loading indicator that loadData or withdraw showed when the request started.
        hideLoading();
        return false;
    }

    @Override
    public void onSuccess(JsonObject jo, int requestCode) {
        if (requestCode == 1) {
            // A submit reply without "pop" shows nothing further; the screen stays open.
            popInfo = jo.getJsonObject("pop");
            if (popInfo != null) {
                final View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_distribute_withdraw, null);
                TextView tvMessage = (TextView) dialogView.findViewById(R.id.tv_message);
                TextView tvSure = (TextView) dialogView.findViewById(R.id.tv_sure);

                tvMessage.setText(popInfo.get("content"));
                tvSure.setText(popInfo.get("btn_text"));
                tvSure.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tells the calling screen that the withdrawal was submitted before
                        // closing.
                        setResult(RESULT_OK);
                        finish();
                    }
                });
                new CustomDialog.Builder(this).create(dialogView).show();
            }
        } else {
            onDataLoaded(jo);
        }
    }


    @Override
    public boolean onError(JsonObject jo, int requestCode, boolean networkError) {

        // Network failures show no toast here; server-side errors show the reply's "msg" text.
        if (!networkError) {
            CustomToast.show(jo.get("msg"));
        }
        return false;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void onDataLoaded(JsonObject jo) {
        super.onDataLoaded(jo);
        maxAmount = jo.getFloat("value");
        // Float.toString always adds a fraction: 100 becomes "100.0" and 12.5 stays "12.5". The
        // cursor is then placed at the end of that text.
        String maxCount = Float.toString(maxAmount);
        mEtWithdrawAmount.setText(maxCount);
        mEtWithdrawAmount.setSelection(maxCount.length());
        mTvDistributionWithdrawNotice.setText(jo.getHtml("hint"));
        // When the load response has "pop", pressing the button later shows it instead of
        // submitting.
        popInfo = jo.getJsonObject("pop");

        canEdit = jo.getBool("can_edit");

        // When editing is allowed, both fields are left empty and editable for the user to fill
        // in.
        if (!canEdit) {
            realName = jo.get("real_name");
            mEtRealName.setText(realName);
            mEtRealName.setEnabled(false);
            alipayAccount = jo.get("ali_account");
            mEtAlipayAccount.setText(alipayAccount);
            mEtAlipayAccount.setEnabled(false);
        }

    }

    @OnClick(R.id.iv_back_common)
    void backToPreviousPage() {
        finish();
    }

    @Override
    public void loadData(boolean force) {
        super.loadData(force);
        showLoading();
        UrlHelper helper = new UrlHelper(url);
        // Code 2 sends the response to onDataLoaded.
        HttpHelper httpHelper = new HttpHelper(2, this);
        httpHelper.request(helper, this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        unbinder = ButterKnife.bind(this);
        initTitle();
        initFilters();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbinder.unbind();
    }

    @OnClick(R.id.btn_withdraw)
    public void withdraw() {
        if (popInfo != null) {
            String content = popInfo.get("content");
            final View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_distribute_withdraw, null);
            TextView tvMessage = (TextView) dialogView.findViewById(R.id.tv_message);
            TextView tvSure = (TextView) dialogView.findViewById(R.id.tv_sure);
            // Each '|' in the content becomes a line break, so "a|b" is shown as two lines.
            tvMessage.setText(content.replace('|', '\n'));
            tvMessage.setGravity(Gravity.CENTER_HORIZONTAL);
            tvSure.setText(popInfo.get("btn_text"));
            tvSure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The pop's action and action_url are handed to Utils.startAction, and the
                    // form then closes without submitting.
                    Utils.startAction(DistributionWithdrawActivity.this, popInfo.get("action"), popInfo.get
                            ("action_url"));
                    finish();
                }
            });
            new CustomDialog.Builder(this).create(dialogView).show();
            return;
        }
        // Checks run in order (name, account, amount text, numeric form, sign, limit); the first
        // one that fails shows its message and returns.
        realName = mEtRealName.getText().toString().trim();
        if (TextUtils.isEmpty(realName)) {
            CustomToast.show("请输入真实姓名");
            return;
        }

        alipayAccount = mEtAlipayAccount.getText().toString().trim();
        if (TextUtils.isEmpty(alipayAccount)) {
            CustomToast.show("请输入支付宝账号");
            return;
        }

        String amount = mEtWithdrawAmount.getText().toString().trim();
        if (TextUtils.isEmpty(amount)) {
            CustomToast.show("请输入提现金额");
            return;
        }
        if (!SystemUtils.isNumeric(amount)) {
            CustomToast.show("请输入正确的提现金额");
            return;
        }
        float value = Float.valueOf(amount);
        // Zero and negative amounts are rejected with the same message as non-numeric input.
        if (value <= 0) {
            CustomToast.show("请输入正确的提现金额");
            return;
        }

        // With maxAmount 50 and an entry of 60, a dialog reports the limit as ¥50, formatted with
        // at most two decimals, and nothing is sent.
        if (value > maxAmount) {
            final View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_distribute_withdraw, null);
            TextView tvMessage = (TextView) dialogView.findViewById(R.id.tv_message);
            TextView tvSure = (TextView) dialogView.findViewById(R.id.tv_sure);
            tvMessage.setText("当前可提现金额最高为¥" + new DecimalFormat("#########.##").format(maxAmount) +
                    "，请核对。");
            tvMessage.setGravity(Gravity.CENTER_HORIZONTAL);
            tvSure.setText(R.string.yes);
            // The dialog is created before the click listener is set, so the listener can dismiss
            // it.
            final CustomDialog customDialog = new CustomDialog.Builder(this).create(dialogView);
            tvSure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    customDialog.dismiss();
                }
            });
            customDialog.show();
            return;
        }

        showLoading();
        UrlHelper urlHelper = new UrlHelper("distribute/withdrawPost");
        urlHelper.addParam("real_name", realName);
        urlHelper.addParam("ali_account", alipayAccount);
        // The amount is sent with at most two decimals and no trailing zeros: 20.0 is sent as "20"
        // and 12.5 as "12.5".
        urlHelper.addParam("value", new DecimalFormat("#########.##").format(value));
        // Code 1 sends the response to the pop branch in onSuccess.
        HttpHelper httpHelper = new HttpHelper(1, this);
        httpHelper.request(urlHelper, this);
    }
}
