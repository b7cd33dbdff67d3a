/*
 * Shows one message loaded from the server. onCreate builds the request from the "url" extra if
 * one is given, and otherwise from "message/view" with the message id and type. It passes the
 * request to loadData, and the loadData(boolean) override sends it with HttpHelper, using this
 * activity as the listener. onSuccess hands the JSON to onDataLoaded, which fills the header,
 * content and sender views, shows the divider and stores the sender's userId. The reply or resend
 * button is added only once that id is known, and its click handler reads userId later to address
 * the compose screen.
 */
package com.zalsaro.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsaro.R;
import com.zalsaro.common.CommonActivity;
import com.zalsaro.common.wrapper.AppImageLoader;
import com.zalsaro.network.HttpHelper;
import com.zalsaro.network.JsonObject;
import com.zalsaro.network.UrlHelper;
import com.zalsaro.ui.activity.mine.UserInfoActivity;
import com.umeng.analytics.MobclickAgent;

public class MessageBaseViewActivity extends CommonActivity implements HttpHelper.HttpListener {
    private TextView titleView;
    private TextView timeView;
    private TextView contentView;
    private TextView nameView;
    private ImageView genderView;
    private View dividerView;
    private UrlHelper urlHelper;
    private String userId;
    private String messageType;
    /**
     * The label depends on messageType: "send" gives the resend label, and any other value,
     * including a missing extra, gives the reply label. The click re-checks userId, then opens
     * MessagePostActivity with the title prefixed once, e.g. "Hi" becomes prefix+"Hi", while a
     * title already starting with the prefix is passed unchanged, so replies to replies do not
     * stack prefixes.
     */
    private void addReplyButton() {
        // Calling equals on the literal means a null messageType falls through to the reply label
        // without throwing.
        setRightButton("send".equals(messageType)?R.string.menu_item_message_resend:R.string.menu_item_message_reply,new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(userId)) {
                    Intent intent = new Intent(getActivity(), MessagePostActivity.class);
                    String title = titleView.getText().toString();
                    intent.putExtra("title", title.startsWith(getString(R.string.show_message_starts_replay) ) ? title:
                            getString(R.string.show_message_starts_replay) + title);
                    // The recipient travels under the "user_read" key, which MessagePostActivity
                    // reads back in its onCreate.
                    intent.putExtra("user_read", userId);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.message_content_view;
    }

    @Override
    public void onSuccess(JsonObject json, int id) {
        onDataLoaded(json);
    }

    @Override
    public boolean onFinish(int id) {
        // Runs whether the request succeeded or failed, so the loading indicator is cleared in
        // both cases.
        hideLoading();
        return false;
    }

    @Override
    public boolean onError(JsonObject json, int id, boolean netError) {
        return false;
    }

    @Override
    public Activity getActivity() {
        return this;
    }


    @Override
    public void onDataLoaded(JsonObject page) {
        titleView.setText(page.get("title"));
        timeView.setText(page.getTime("edit_time"));
        // The content is rendered as HTML, and LinkMovementMethod on the next line is what makes
        // its links respond to taps.
        contentView.setText(page.getHtml("content"));
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        String gender = page.getGender();
        // equals is called on the gender value, so getGender must not return null; any value other
        // than "男", including an empty string, shows the female icon.
        genderView.setImageResource(gender.equals("男") ? R.drawable.ic_gender_male : R.drawable.ic_gender_female);

        String avatarUrl = page.get("avatar");
        nameView.setText(page.get("nick_name"));
        // userId is assigned before addReplyButton runs, because the button's click handler reads
        // this field rather than a captured copy.
        userId = page.get("user_id");
        if (!TextUtils.isEmpty(userId)) {
            addReplyButton();
        }
        // The divider is hidden in onCreate and revealed only here, once message data has arrived.
        dividerView.setVisibility(View.VISIBLE);
        ImageView avatarView = (ImageView) findViewById(R.id.image);
        // The default profile image is set first so the avatar shows it even before the loader's
        // placeholder or image is applied.
        avatarView.setImageResource(R.drawable.default_profile);
        AppImageLoader.loadImageWithPlaceholder(getActivity(), avatarView, avatarUrl, R.drawable.default_profile);

        final String userUrl = page.get("user_url");
        // The avatar gets a click handler only when "user_url" is non-empty; otherwise tapping it
        // does nothing.
        if (!TextUtils.isEmpty(userUrl)) {
            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), UserInfoActivity.class);
                    intent.putExtra("url", userUrl);
                    startActivity(intent);
                }
            });
        }
    }



    @Override
    public void loadData(boolean refresh) {
        super.loadData(refresh);

        // On refresh, the shared urlHelper gets data_ver set to 0 before the request is sent.
        if (refresh) {
            urlHelper.addParam("data_ver", 0);
        }
        new HttpHelper(this).request(urlHelper, this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_view_message);

        // messageType must be read before urlHelper is built and before any reply button is
        // created, since both use it.
        messageType = getIntent().getStringExtra("type");
        titleView = (TextView) findViewById(R.id.message_content_title);
        timeView = (TextView) findViewById(R.id.message_content_time);
        contentView = (TextView) findViewById(R.id.message_content_data);

        nameView = (TextView) findViewById(R.id.name);
        genderView = (ImageView) findViewById(R.id.gender);

        dividerView = findViewById(R.id.devideview);
        dividerView.setVisibility(View.GONE);

        String url = getIntent().getStringExtra("url");
        // An explicit "url" extra takes precedence; otherwise the request is built from the "uid"
        // extra as message_id plus the type.
        if (TextUtils.isEmpty(url)) {
            urlHelper = new UrlHelper("message/view",300);
            urlHelper.addParam("message_id", getIntent().getStringExtra("uid"));
            urlHelper.addParam("type",messageType);
        } else {
            urlHelper = new UrlHelper(url);
        }
        loadData(urlHelper);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MessageBaseViewActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("MessageBaseViewActivity");
        MobclickAgent.onResume(this);
    }
}
