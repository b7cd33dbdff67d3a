/*
 * One end-to-end Robolectric test of a news article reached from the home feed. The article's
 * fields and comments load from Backend. A comment is added, then the first comment is liked,
 * messaged and replied to, and the reply is deleted from its row's bottom menu. Comment counts are
 * read from the ListView adapter, where the first comment sits at position 1. The like and the
 * deletion are also checked by asking the backend for the reply list directly.
 */
package com.zalsaro.ui.activity.general;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalsaro.AppTest;
import com.zalsaro.Backend;
import com.zalsaro.R;
import com.zalsaro.ui.activity.MainActivity;
import com.zalsaro.ui.activity.topic.TopicBaseViewActivityTest;
import com.zalsaro.ui.fragment.MainListFragmentTest;
import com.zalsaro.ui.fragment.MineTabTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.zalsaro.ui.fragment.MineTabTest.withText;

@RunWith(RobolectricTestRunner.class)
public class NewsBaseViewActivityTest extends AppTest {

    @Test
    public void aNewsCardOpensItsArticleWhichTakesCommentsLikesRepliesAndDeletes() throws Exception {
        TopicBaseViewActivityTest.signIn();
        MainActivity main = MainListFragmentTest.home();
        // The news section opens from the home feed row found by its text, and its cards load from
        // the backend.
        Activity news = MineTabTest.open(main, MainListFragmentTest.row(main, "资讯"));
        RecyclerView cards = (RecyclerView) news.findViewById(R.id.rv_content_list);
        Backend.await(() -> cards.getAdapter().getItemCount() >= 2);
        // Measured and laid out by hand so view holders exist; card 1 is the article opened below.
        cards.measure(0, 0);
        cards.layout(0, 0, 1000, 4000);
        NewsBaseViewActivity article = (NewsBaseViewActivity) MineTabTest.open(news, cards.findViewHolderForAdapterPosition(1).itemView);
        ListView comments = (ListView) article.findViewById(R.id.lv_common_list);
        // Three entries are expected before any comment is added.
        Backend.await(() -> comments != null && comments.getAdapter() != null && comments.getAdapter().getCount() == 3);
        // a row that hid its group header, reused for the first comment, shows the header again
        View reused = comments.getAdapter().getView(1, comments.getAdapter().getView(2, null, comments), comments);
        assertEquals(View.VISIBLE, reused.findViewById(R.id.groupContainer).getVisibility());
        assertEquals("报名常见问题", ((TextView) article.findViewById(R.id.title)).getText().toString());
        assertEquals("2024-06-02", ((TextView) article.findViewById(R.id.time)).getText().toString());
        assertEquals("报考点按户籍或工作、学习所在地选择。\n\n照片须为近期正面免冠证件照，白底或蓝底均可。",
                ((TextView) article.findViewById(R.id.tv_news_content)).getText().toString().trim());
        // Adding a comment raises the count from 3 to 4.
        TopicBaseViewActivityTest.comment(article, withText(article.getWindow().getDecorView(), "评论"), "今年的报名时间定了吗？");
        Backend.await(() -> comments.getAdapter().getCount() == 4);

        // A fresh view for position 1, the first comment; its like, message and reply buttons are
        // used in turn.
        View first = comments.getAdapter().getView(1, null, comments);
        Backend.click(first.findViewById(R.id.like));
        // The like is checked on the server's reply list, where the like count must reach 2.
        Backend.await(() -> Backend.post("news/replyList?news_id=n2").contains("\"like_count\":2"));
        // The message button opens its own screen with title and content fields, and a 发送成功 toast
        // marks the message sent.
        Activity message = MineTabTest.open(article, first.findViewById(R.id.message));
        ((EditText) message.findViewById(R.id.title)).setText("照片");
        ((EditText) message.findViewById(R.id.content)).setText("蓝底可以吗？");
        Backend.click(message.findViewById(R.id.btn_suggest_commit));
        Backend.await(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
        // Replying adds a row, making 5, and the new reply is read at position 4, the last one.
        TopicBaseViewActivityTest.comment(article, first.findViewById(R.id.reply), "要近半年的照片");
        Backend.await(() -> comments.getAdapter().getCount() == 5);
        View mine = comments.getAdapter().getView(4, null, comments);
        Backend.click(mine.findViewById(R.id.iv_menu_more));
        // The bottom menu is a RecyclerView that has no children until it is measured and laid
        // out.
        RecyclerView menu = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.rv_bottom_list_dialog);
        menu.measure(0, 0);
        menu.layout(0, 0, 1000, 2000);
        // Three menu entries are expected. The third (index 2), confirmed with the dialog's
        // positive button, removes the reply.
        assertEquals(3, menu.getChildCount());
        Backend.click(menu.getChildAt(2));
        Backend.click(ShadowDialog.getLatestDialog().findViewById(R.id.positive));
        Backend.await(() -> comments.getAdapter().getCount() == 4);
        // The reply must be gone from the server as well as from the list.
        assertTrue(!Backend.post("news/replyList?news_id=n2").contains("要近半年的照片"));
    }
}
