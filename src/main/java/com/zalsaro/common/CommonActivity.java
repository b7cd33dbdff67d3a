package com.zalsaro.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalsaro.R;

import com.zalsaro.controller.BaseController;

/**
 * Base of the app's screens: sets the layout that getLayoutId() names, keeps the screen's
 * controller (attached to the screen when it is an IBaseView) and shows a loading dialog.
 */
public abstract class CommonActivity<P extends BaseController> extends AppCompatActivity {
    private BaseController controller;
    private Dialog loadingDialog;

    public abstract int getLayoutId();

    public Activity getActivity() {
        return this;
    }

    public Context getContext() {
        return this;
    }

    public Activity getHostActivity() {
        return this;
    }

    protected BaseController createController() {
        return null;
    }

    @SuppressWarnings("unchecked")
    public BaseController getController() {
        if (controller == null) {
            controller = createController();
            if (controller != null && this instanceof IBaseView) {
                controller.attach((IBaseView) this);
            }
        }
        return controller;
    }

    public void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new Dialog(this);
            loadingDialog.setContentView(new ProgressBar(this));
        }
        loadingDialog.show();
    }

    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        View back = findViewById(R.id.iv_back_common);
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    /** The title shows in the title bar of layouts that include one. */
    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        TextView titleView = (TextView) findViewById(R.id.tv_title_common);
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    @Override
    protected void onDestroy() {
        hideLoading();
        if (controller != null) {
            controller.detach();
        }
        super.onDestroy();
    }
}
