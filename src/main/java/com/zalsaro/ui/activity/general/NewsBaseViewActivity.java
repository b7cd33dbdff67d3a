package com.zalsaro.ui.activity.general;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zalsaro.R;
import com.zalsaro.common.CommonActivity;
import com.zalsaro.network.JsonObject;
import com.zalsaro.ui.fragment.NewsCommentFragment;

/**
 * A news article with its comments, shown by NewsCommentFragment, which reads this screen's
 * "uid" (the news id) or "url" (news_id in its query) extra. The article's title goes to the
 * title bar and its content under the header once the fragment reports them. With a "reply_url"
 * extra, the title bar's 评论 comments on the news itself.
 */
public class NewsBaseViewActivity extends CommonActivity {

    /** What the comment fragment reports: the article info, a new reply count, a change of the list. */
    public interface DataChangeListener {
        void onDataChange(JsonObject data);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_news_base_view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_news_detail);
        NewsCommentFragment fragment = (NewsCommentFragment) getSupportFragmentManager().findFragmentById(R.id.fl_news_container);
        if (fragment == null) {
            fragment = new NewsCommentFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.fl_news_container, fragment).commit();
        }
        fragment.setDataChangeListener(new DataChangeListener() {
            @Override
            public void onDataChange(JsonObject data) {
                if (!TextUtils.isEmpty(data.get("title"))) {
                    setTitle(data.get("title"));
                }
                if (!TextUtils.isEmpty(data.get("content"))) {
                    ((TextView) findViewById(R.id.tv_news_content)).setText(data.getHtml("content"));
                }
            }
        });
        final String replyUrl = getIntent().getStringExtra("reply_url");
        if (!TextUtils.isEmpty(replyUrl)) {
            final NewsCommentFragment comments = fragment;
            setRightButton(getString(R.string.menu_news_comment), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    comments.startActivityForResult(new Intent(NewsBaseViewActivity.this, CommentPostActivity.class).putExtra("url", replyUrl), 0);
                }
            });
        }
    }
}
