package com.zalsaro.ui.activity.mine;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalsaro.HSApplication;
import com.zalsaro.R;
import com.zalsaro.common.CommonActivity;
import com.zalsaro.network.HttpHelper;
import com.zalsaro.network.JsonObject;
import com.zalsaro.network.UrlHelper;
import com.zalsaro.util.PrefHelper;
import com.zalsaro.util.Utils;
import com.zalsaro.widget.CustomToast;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class AboutUsActivity extends CommonActivity implements HttpHelper.HttpListener {

    /**
     * Kept as a field because loadData(boolean) adds a parameter to this same instance, so that
     * parameter stays on every later request made through it.
     */
    private UrlHelper aboutUsUrl;

    private LinearLayout container;
    private TextView contentView;
    private TextView copyRightView;
    private View parentView;
    private String userId;
    private TextView versionView;


    @Override
    public int getLayoutId() {
        return R.layout.activity_aboutus;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_about_us);
        this.initViews();
        this.aboutUsUrl = new UrlHelper("config/aboutUs", 300);
        loadData(this.aboutUsUrl);
    }

    private void initViews() {
        this.parentView = findViewById(R.id.ll_parent_view);
        // The share button is added only when the stored flag is true, and the flag defaults to
        // false when it was never set.
        if (PrefHelper.getBoolean("show_share_about", false)) {
            setRightButton(R.string.share, v -> {
                    // Request code 7 routes the reply to the share dialog in onSuccess.
                    new HttpHelper(7, AboutUsActivity.this).request(new UrlHelper("share/shareInfo"), AboutUsActivity.this);
                
            });
        }

        this.versionView = (TextView) findViewById(R.id.version
        );
        this.contentView = (TextView) findViewById(R.id.content
        );
        // Without this movement method, links inside the HTML content would be drawn but would not
        // respond to taps.
        this.contentView.setMovementMethod(LinkMovementMethod.getInstance());
        this.container = (LinearLayout) findViewById(R.id.container
        );
        this.copyRightView = (TextView) findViewById(R.id.copy_right
        );
        showVersion();
    }

    private void showVersion() {
        this.versionView.setText("当前版本：" + HSApplication.getVersionName());
    }

    @Override
    public void onSuccess(JsonObject response, int requestCode) {
        // 7 matches the code given to the share request in initViews; any code other than 7 and
        // the report type is treated as the about data load.
        if (requestCode == 7) {
            Utils.showShareDialog(getActivity(), this.parentView, response, this, "app", this.userId);
        } else if (requestCode == Utils.TYPE_SHARE_REPORT) {
            CustomToast.show(response.get("msg"));
        } else {
            this.onDataLoaded(response);
        }
    }

    @Override
    public boolean onFinish(int type) {
        // Runs after every request, successful or not, so the loading indicator is always cleared.
        this.hideLoading();
        return false;
    }

    @Override
    public boolean onError(JsonObject response, int type, boolean netError) {
        return false;
    }

    /**
     * 展示关于信息
     */
    @Override
    public void onDataLoaded(final JsonObject jsonObject) {
        this.userId = jsonObject.get("uid");
        this.contentView.setText(Html.fromHtml(jsonObject.get("content"), null, null));
        // The key is read exactly as spelled here, so the reply must use the same spelling.
        this.copyRightView.setText(jsonObject.get("coryright"));

        List<JsonObject> contactList = jsonObject.getList("contact");
        int padding = this.getResources().getDimensionPixelOffset(R.dimen.margin_normal);
        // Clears rows from a previous load so that loading again does not duplicate the contacts.
        this.container.removeAllViews();
        LinearLayout.LayoutParams lineLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT
        );
        for (int i = 0; i < contactList.size(); i++) {
            final JsonObject contactObject = contactList.get(i);
            String title = contactObject.get("title");
            String contact = contactObject.get("message");
            LinearLayout ll = new LinearLayout(this.getActivity());
            ll.setPadding(padding, padding, padding, padding);
            ll.setOrientation(LinearLayout.HORIZONTAL
            );
            ll.setBackgroundResource(R.drawable.setting_bg_selector);

            ImageView iconView = new ImageView(this);
            iconView.setImageResource(R.drawable.zixun);
            LinearLayout.LayoutParams iconLp = new LinearLayout.LayoutParams(Utils.dp2px(this, 15.0f), Utils.dp2px(this, 15.0f)
            );
            iconLp.gravity = Gravity.CENTER;
            iconLp.rightMargin = padding;
            iconView.setLayoutParams(iconLp);

            TextView titleView = new TextView(this.getActivity());
            titleView.setText(title);
            ll.addView(iconView);
            // Zero width with weight 1 gives the title all the spare width, which pushes the
            // contact text to the row's right edge.
            ll.addView(titleView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f
            ));
            TextView contactView = new TextView(this.getActivity());
            // Each row captures its own contact object, so a tap runs that row's action and
            // action_url with the whole reply passed along.
            ll.setOnClickListener(v -> Utils.startAction(AboutUsActivity.this, contactObject.get("action"), contactObject.get("action_url"), null, jsonObject));
            contactView.setText(contact);
            contactView.setTextColor(this.getResources().getColor(R.color.gray));
            ll.addView(contactView);
            this.container.addView(ll);
            // A divider goes only between rows: three contacts give three rows and two dividers,
            // and a single contact gives none.
            if (i + 1 < contactList.size()) {
                ImageView lineView = new ImageView(this);
                lineView.setImageResource(R.drawable.setting_divider);
                lineView.setLayoutParams(lineLp);
                this.container.addView(lineView);
            }
        }
    }

    @Override
    public void loadData(boolean refreshUI) {
        super.loadData(refreshUI);
        if (refreshUI) {
            // Adds data_ver 0 to the shared URL only when the UI is refreshed; the parameter then
            // stays on the URL for later requests.
            this.aboutUsUrl.addParam("data_ver", 0);
        }

        new HttpHelper(this).request(this.aboutUsUrl, this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Page end and pause pair with the page start and resume calls in onResume, so Umeng sees
        // matching start and end events for this screen.
        MobclickAgent.onPageEnd("AboutUsActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("AboutUsActivity");
        MobclickAgent.onResume(this);
    }
}
