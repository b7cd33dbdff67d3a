/*
 * Loads the withdrawable balance as soon as the screen is created, then on the button checks the
 * typed amount and password and posts them. Both requests report to this activity as listener. The
 * LOAD or POST code given to HttpHelper comes back as type, which onSuccess uses to tell the
 * balance answer from the withdrawal answer, and onFinish hides the loading view after either.
 */
package com.zalsaro.ui.activity.mine;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalsaro.R;
import com.zalsaro.common.CommonActivity;
import com.zalsaro.network.HttpHelper;
import com.zalsaro.network.JsonObject;
import com.zalsaro.network.UrlHelper;
import com.zalsaro.util.SystemUtils;
import com.zalsaro.widget.CustomToast;

/**
 * Wallet withdrawal (opened from the wallet once a payment password is set): shows the
 * withdrawable balance ("account/withdraw") and sends an amount with the payment password
 * ("account/withdrawPost"); the wallet reloads its balances when it resumes.
 */
public class WithdrawalActivity extends CommonActivity implements HttpHelper.HttpListener {
    /**
     * Request codes passed to HttpHelper and handed back as the type argument of every callback.
     */
    private static final int LOAD = 1;
    private static final int POST = 2;

    private TextView validView;
    private EditText amountEdit;
    private EditText payPwdEdit;

    @Override
    public int getLayoutId() {
        return R.layout.activity_withdrawal;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_withdrawal);
        validView = (TextView) findViewById(R.id.tv_withdraw_valid);
        amountEdit = (EditText) findViewById(R.id.et_withdraw_amount);
        payPwdEdit = (EditText) findViewById(R.id.et_withdraw_pay_pwd);
        findViewById(R.id.btn_withdraw).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                withdraw();
            }
        });
        new HttpHelper(LOAD, this).request(new UrlHelper("account/withdraw"), this);
    }

    private void withdraw() {
        String amount = amountEdit.getText().toString().trim();
        String payPwd = payPwdEdit.getText().toString().trim();
        // Because of the short-circuit, Float.valueOf only runs on text that SystemUtils.isNumeric
        // accepts. An amount such as "0" or a negative one is refused as well. Both inputs are
        // trimmed, so a password of only spaces counts as empty.
        if (!SystemUtils.isNumeric(amount) || Float.valueOf(amount) <= 0) {
            CustomToast.show("请输入正确的提现金额");
        } else if (TextUtils.isEmpty(payPwd)) {
            CustomToast.show("请输入支付密码");
        } else {
            UrlHelper url = new UrlHelper("account/withdrawPost");
            url.addParam("value", amount);
            url.addParam("pay_pwd", payPwd);
            // The loading view shown here is hidden again in onFinish once the POST ends.
            showLoading();
            new HttpHelper(POST, this).request(url, this);
        }
    }

    @Override
    public void onSuccess(JsonObject response, int type) {
        if (type == LOAD) {
            // valid_balance fills the placeholder of the withdrawal_valid string.
            validView.setText(getString(R.string.withdrawal_valid, response.get("valid_balance")));
        } else {
            // Any type other than LOAD is the withdrawal answer: its msg is shown, and RESULT_OK
            // is set for the caller before the screen closes.
            CustomToast.show(response.get("msg"));
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public boolean onFinish(int type) {
        hideLoading();
        return false;
    }

    @Override
    public boolean onError(JsonObject response, int type, boolean netError) {
        return false;
    }
}
