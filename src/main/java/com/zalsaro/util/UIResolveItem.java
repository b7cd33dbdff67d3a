/*
 * Turns server-described list rows into filled views: a numeric row type picks one bind method,
 * which reads fields from a JsonObject or a wrapper item, fills the holder's views, shows or hides
 * parts, loads images through AppImageLoader and sets click handlers that mostly hand an action
 * and action_url to Utils.startAction. bindByType serves rows whose data is a JsonObject, while
 * bindByTypeAdapter serves rows of a BaseRvNoTypeAdapter and passes that adapter on for expand,
 * collapse, selection redraws and swipe deletes. Many section types first call bindSectionHead for
 * the shared border, header and more link, and the grid types rebuild their container's children
 * on every bind because holders are recycled. Some taps change flags inside the bound JsonObject,
 * call the server through HttpHelper, or post numbered CommenEvent messages on EventBus for other
 * screens. The single field, a ScrollItemDecoration, is shared by every horizontal scroll row this
 * instance binds.
 */
package com.zalsaro.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.SpanUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.github.mikephil.charting.charts.PieChart;
import com.zalsaro.HSApplication;
import com.zalsaro.R;
import com.zalsaro.adapter.PicRepeatAdapter;
import com.zalsaro.common.BaseRvNoTypeAdapter;
import com.zalsaro.common.DividerGridItemDecoration;
import com.zalsaro.common.NineGridItemDecoration;
import com.zalsaro.common.wrapper.AppImageLoader;
import com.zalsaro.database.HS_dict_word;
import com.zalsaro.entity.bean.ExamPageInfo;
import com.zalsaro.entity.bean.ItemTypeIml;
import com.zalsaro.entity.bean.SectionOneItem;
import com.zalsaro.entity.bean.WordChapterContentItem;
import com.zalsaro.entity.bean.WordChapterTitleItem;
import com.zalsaro.event.CommenEvent;
import com.zalsaro.manager.AnswerMemberPriceManager;
import com.zalsaro.manager.ShareManager;
import com.zalsaro.network.HttpHelper;
import com.zalsaro.network.JsonObject;
import com.zalsaro.network.UrlHelper;
import com.zalsaro.router.HsRouter;
import com.zalsaro.ui.activity.MarkSectionListActivity;
import com.zalsaro.ui.activity.general.FullImageBaseViewActivity;
import com.zalsaro.ui.activity.home.word.RememberActivity;
import com.zalsaro.ui.activity.home.word.RememberWordActivity;
import com.zalsaro.ui.activity.mine.ExamCardInfoActivity;
import com.zalsaro.ui.activity.study.course.CourseDetailActivity;
import com.zalsaro.ui.activity.study.course.CourseManageActivity;
import com.zalsaro.ui.activity.study.course.VideoDetailActivity;
import com.zalsaro.ui.itemDecoration.ColorDividerItemDecoration;
import com.zalsaro.widget.BannerView;
import com.zalsaro.widget.BannerViewController;
import com.zalsaro.widget.BarGraphView;
import com.zalsaro.widget.BottomListDialog;
import com.zalsaro.widget.CircleImageView;
import com.zalsaro.widget.CircleStateView;
import com.zalsaro.widget.CommonSearchView;
import com.zalsaro.widget.CustomNineGridAdapter;
import com.zalsaro.widget.CustomNineGridWrapper;
import com.zalsaro.widget.CustomProgress;
import com.zalsaro.widget.CustomToast;
import com.zalsaro.widget.FlowViewGroup;
import com.zalsaro.widget.GridImageLayout;
import com.zalsaro.widget.LineChartView;
import com.zalsaro.widget.ListViewPop;
import com.zalsaro.widget.MarqueeViewV;
import com.zalsaro.widget.PriceView;
import com.zalsaro.widget.ScrollItemDecoration;
import com.zalsaro.widget.SlantedTextView;
import com.lzy.ninegrid.ImageInfo;
import com.lzy.ninegrid.NineGridView;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import pl.droidsonroids.gif.GifImageView;

public class UIResolveItem {
    /**
     * One decoration instance shared by every horizontal scroll row this binder fills.
     * bindScrollItems removes it before adding it back, so a recycled RecyclerView ends up holding
     * exactly one copy instead of gaining one more on each bind.
     */
    private ScrollItemDecoration scrollDecoration;

    /**
     * Creates the shared scroll decoration once, so every later bind passes the same object and
     * removeItemDecoration can match it.
     */
    public UIResolveItem() {
        scrollDecoration = new ScrollItemDecoration();
    }

    /**
     * Builds a block grid by hand. Rows are horizontal LinearLayouts, one per ceil(size /
     * columns), and each holds weighted cells inflated from a layout, with an image, a colored
     * title, a message line and a value. Nothing is added when columns is zero or less, because
     * lines then stays 0 and the loop never runs.
     */
    private void bindBlockGrid(final Context context, BaseViewHolder holder, JsonObject item) {
        this.bindSectionHead(context, holder, item);
        // A missing or non-positive img_ratio becomes 1, which gives square images. The ratio is
        // width divided by height, so a value of 2 gives images half as tall as they are wide.
        float imgRatio = item.getFloat("img_ratio") <= 0f ? 1f : item.getFloat("img_ratio");
        List<JsonObject> dataList = item.getList("data_list");

        int columns = item.getInt("columns");
        int lines = 0;
        if (columns > 0) {
            // Ceiling division: 7 items in 3 columns gives 7 / 3 = 2, plus 1 for the remainder, so
            // 3 rows.
            lines = dataList.size() / columns + (dataList.size() % columns > 0 ? 1 : 0);
        }
        int count = dataList.size();

        LinearLayout.LayoutParams horiLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        int imgW = Utils.getScreenWidth(context);
        if (columns > 0) {
            // The screen width loses columns + 1 gaps of 5 units and the rest is split evenly.
            // With a 1080 px screen, 3 columns and a gap that converts to 15 px, each cell is
            // (1080 - 60) / 3 = 340 px wide.
            imgW = (imgW - Utils.dp2px(context, 5) * (columns + 1)) / columns;
        }
        int imgH = imgW;
        // A ratio at or below 0.1 keeps the square height. Above that the height is width / ratio,
        // so 340 px at ratio 1.7 gives 200 px.
        if (imgRatio > .1) {
            imgH = (int) (imgW / imgRatio);
        }
        LinearLayout container = (LinearLayout) holder.getView(R.id.container);
        LinearLayout.LayoutParams itemLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        itemLp.weight = 1;
        // Every cell of every row shares this one LayoutParams object, so each cell gets weight 1
        // and the same right margin. Changing it inside the loop would change all cells at once.
        itemLp.rightMargin = Utils.dp2px(context, 10);

        // Clears the rows from an earlier bind before new rows are appended, since the holder is
        // recycled.
        container.removeAllViews();
        for (int j = 0; j < lines; ++j) {
            LinearLayout ll = new LinearLayout(context);
            ll.setPadding(Utils.dp2px(context, 10), 0, 0, 0);
            ll.setLayoutParams(horiLp);
            // Full rows get columns cells and the last row gets whatever remains. With 7 items and
            // 3 columns, count runs 7, 4, 1, so the rows hold 3, 3 and 1 cells.
            final int curItem = count >= columns ? columns : count;
            for (int i = 0; i < curItem; i++) {
                // Row j, column i maps to flat index j * columns + i. The index stays inside the
                // list because curItem never exceeds the number of items still unplaced.
                final JsonObject data = dataList.get(j * columns + i);
                View view = LayoutInflater.from(context).inflate(R.layout.showtype_block_item, null);
                view.setPadding(0, Utils.dp2px(context, 5), 0, Utils.dp2px(context, 10));
                view.setLayoutParams(itemLp);

                RoundedImageView ivBlockImg = (RoundedImageView) view.findViewById(R.id.iv_block_img);
                // The image is 20 raw pixels narrower than its cell and as tall as the ratio
                // height computed above.
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(imgW - 20, (imgRatio > 0 ? imgH : ViewGroup.LayoutParams.WRAP_CONTENT));
                ivBlockImg.setLayoutParams(param);
                TextView tvBlockName = (TextView) view.findViewById(R.id.tv_block_name);
                TextView tvBlockTeam = (TextView) view.findViewById(R.id.tv_block_team);
                TextView tvBlockPrice = (TextView) view.findViewById(R.id.tv_block_price);
                AppImageLoader.loadImageWithPlaceholder(context, ivBlockImg, data.get("image"), R.drawable.default_image);
                tvBlockName.setText(data.get("title"));
                String color = data.get("color");
                // Only a value exactly 7 characters long, such as #FF6600, is applied as the title
                // color. Any other value, including a 9-character color with alpha, leaves the
                // layout's color in place.
                if (!TextUtils.isEmpty(color) && color.length() == 7) {
                    tvBlockName.setTextColor(Color.parseColor(color));
                }
                tvBlockTeam.setText(data.get("message"));
                tvBlockPrice.setText(data.get("value1"));
                ll.addView(view);
                // Each cell opens its own entry's action and action_url.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Utils.startAction(context, data.get("action"), data.get("action_url"));
                    }
                });
            }
            container.addView(ll);
            // count holds the number of items not yet placed. Once it reaches zero the loop ends.
            count -= columns;
            if (count <= 0) {
                break;
            }
        }
    }

    /**
     * Fills a reply summary card with the author's avatar, name, reply count and source title,
     * plus a nested vertical list of replies taken from the object's unnamed list. The source
     * title and every reply row open the card's own action rather than a per-reply action.
     */
    private void bindMyReplyList(final Context context, final BaseRvNoTypeAdapter adapter, BaseViewHolder holder, Object item) {
        final JsonObject object = (JsonObject) item;
        AppImageLoader.loadImageWithPlaceholder(context, (ImageView) holder.getView(R.id.riv_myreply_icon),
                Utils.getFullUrl(object.get("avatar")), R.drawable.default_image);
        // In BaseViewHolder, setGone shows the view when its flag is true. The more link therefore
        // appears only when action_title is non-empty, and the college line below follows the same
        // rule.
        holder.setText(R.id.tv_myreply_user_name, object.get("nick_name"))
                .setText(R.id.tv_myreply_count, object.get("reply_count"))
                .setGone(R.id.tv_myreply_more, !TextUtils.isEmpty(object.get("action_title")))
                .setText(R.id.tv_myreply_origin, object.get("title"))
                .setOnClickListener(R.id.tv_myreply_origin, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Utils.startAction(context, object.get("action"), object.get("action_url"));
                    }
                })
                .setText(R.id.tv_myreply_last_time, object.get("college"))
                .setGone(R.id.tv_myreply_last_time, !TextUtils.isEmpty(object.get("college")));
        RecyclerView recyclerView = (RecyclerView) holder.getView(R.id.rv_myreply_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Nested scrolling is turned off so the inner list does not scroll on its own inside the
        // outer list. Making it non-focusable keeps it from taking focus.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setFocusable(false);
        // Removes the divider added by an earlier bind before adding a new one, so a recycled
        // holder keeps a single divider.
        if (recyclerView.getItemDecorationCount() > 0) {
            recyclerView.removeItemDecorationAt(0);
        }
        recyclerView.addItemDecoration(new ColorDividerItemDecoration());
        List<JsonObject> replyArrayList = object.getList();
        recyclerView.setAdapter(new BaseQuickAdapter<JsonObject, BaseViewHolder>(R.layout.item_topic_item_reply, replyArrayList) {
            @Override
            protected void convert(BaseViewHolder helper, JsonObject replyItem) {
                helper.setText(R.id.tv_reply_title, replyItem.getHtml("content"))
                        .setText(R.id.tv_reply_time, replyItem.get("pub_time"));
                helper.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Utils.startAction(context, object.get("action"), object.get("action_url"));
                    }
                });
            }
        });
        // The popup constructor takes an Activity, so context must be one. A new popup is built on
        // each bind and is shown from the more link with reply_action_url and a fixed item-layout
        // key.
        final ListViewPop replyPop = new ListViewPop((Activity) context, R.style.DialogTheme);
        holder.setOnClickListener(R.id.tv_myreply_more, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replyPop.showWithUrl(object.get("reply_action_url"), "define_reply_item");
            }
        });
    }

    /**
     * Shows the section's data_list as a grid of tappable text cells with dividers. A cell takes
     * its color from its own color field when that value is 7 characters long, and grey otherwise.
     */
    private void bindTextList(final Context context, BaseViewHolder holder, JsonObject object) {
        this.bindSectionHead(context, holder, object);
        LinearLayout linearLayout = (LinearLayout) holder.getView(R.id.ll_texts_container);
        RecyclerView recyclerView = (RecyclerView) holder.getView(R.id.rv_text_show_type);
        List<JsonObject> texts = object.getList("data_list");
        // Span count is three for more than two entries and two for exactly two. The check below
        // gives one span for a single entry, and an empty list keeps two.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, texts.size() > 2 ? 3 : 2);
        if (texts.size() == 1) {
            gridLayoutManager.setSpanCount(1);
        }
        recyclerView.setLayoutManager(gridLayoutManager);
        DividerGridItemDecoration dividerItemDecoration = new DividerGridItemDecoration(R.drawable.divider_rv_line);
        if (recyclerView.getItemDecorationCount() > 0) {
            recyclerView.removeItemDecorationAt(0);
        }
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setAdapter(new BaseQuickAdapter<JsonObject, BaseViewHolder>(R.layout.item_showtype_texts, texts) {
            @Override
            protected void convert(BaseViewHolder helper, final JsonObject entity) {
                TextView textView = helper.getView(R.id.tv_showtype_text);
                textView.setText(entity.get("title"));
                // The grey default is set first so that a recycled cell does not keep the previous
                // entry's color when the new entry has none.
                textView.setTextColor(Utils.getColor(R.color.color_999999));
                String color = entity.get("color");
                if (!TextUtils.isEmpty(color) && color.length() == 7) {
                    textView.setTextColor(Color.parseColor(color));
                }
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Utils.startAction(context, entity.get("action"), entity.get("action_url"));
                    }
                });
            }
        });
        // Returning false consumes nothing, so touches reach the grid and its cells as they would
        // without this listener.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
    }

    /**
     * Builds rows of single-line, ellipsized tag buttons of fixed width, using the same row
     * arithmetic as the block grid. Unlike the block grid, it puts a thin empty spacer between
     * rows. A tap passes the title in a Bundle, together with the whole entry, to
     * Utils.startAction.
     */
    private void bindTagGrid(final Context context, BaseViewHolder holder, JsonObject item) {
        this.bindSectionHead(context, holder, item);

        List<JsonObject> dataList = item.getList("data_list");
        int columns = item.getInt("columns");
        int lines = 0;
        if (columns > 0) {
            lines = dataList.size() / columns + (dataList.size() % columns > 0 ? 1 : 0);
        }
        int count = dataList.size();

        LinearLayout.LayoutParams horiLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        int cellWidth = Utils.getScreenWidth(context);
        if (columns > 0) {
            cellWidth = (cellWidth - Utils.dp2px(context, 5) * (columns + 1)) / columns;
        }
        LinearLayout container = (LinearLayout) holder.getView(R.id.container);
        container.removeAllViews();

        // Cells get a fixed pixel width instead of a weight, so a short last row stays
        // left-aligned and does not stretch.
        LinearLayout.LayoutParams itemLp = new LinearLayout.LayoutParams(cellWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        for (int j = 0; j < lines; ++j) {
            LinearLayout ll = new LinearLayout(context);
            ll.setPadding(Utils.dp2px(context, 5), 0, 0, 0);
            ll.setLayoutParams(horiLp);

            final int curItem = count >= columns ? columns : count;
            for (int i = 0; i < curItem; i++) {
                final JsonObject data = dataList.get(j * columns + i);

                TextView textView = new TextView(context);
                // Each tag in the section shares this one params object, and each pass writes the
                // same 5-unit right margin to it.
                itemLp.rightMargin = Utils.dp2px(context, 5);
                textView.setLayoutParams(itemLp);
                textView.setGravity(Gravity.CENTER);
                textView.setPadding(Utils.dp2px(context, 5), Utils.dp2px(context, 5), Utils.dp2px(context, 5), Utils.dp2px(context, 5));
                textView.setBackgroundResource(R.drawable.show_type_labels_selector);
                textView.setText(data.get("title"));
                textView.setSingleLine();
                textView.setEllipsize(TextUtils.TruncateAt.END);
                String color = data.get("color");
                // Any non-empty color goes to Color.parseColor, which throws
                // IllegalArgumentException for a string it cannot parse. The server must therefore
                // send a valid color here.
                if (!TextUtils.isEmpty(color)) {
                    textView.setTextColor(Color.parseColor(color));
                }
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The title goes in a Bundle under the key title, and the entry itself is
                        // passed alongside it.
                        Bundle b = new Bundle();
                        b.putString("title", data.get("title"));
                        Utils.startAction(context, data.get("action"), data.get("action_url"), b, data);
                    }
                });
                ll.addView(textView);
            }
            // Adds a 5-unit high empty spacer before every row except the first. The second half
            // of the condition holds on every pass of the loop.
            if (j > 0 && j < lines) {
                container.addView(new LinearLayout(context), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dp2px(context, 5)));
            }
            container.addView(ll);
            count -= columns;
            if (count <= 0) {
                break;
            }
        }
    }

    /**
     * Builds rows of equally weighted images. A URL ending in .gif gets a GIF-capable view and any
     * other URL gets a rounded image. A short last row is padded with empty views so its images
     * keep the width of the images in full rows.
     */
    private void bindImageGrid(final Context context, BaseViewHolder holder, JsonObject object) {
        this.bindSectionHead(context, holder, object);
        LinearLayout container = (LinearLayout) holder.getView(R.id.container);
        container.removeAllViews();
        List<JsonObject> datas = object.getList("data_list");
        // A missing or non-positive ratio falls back to 1, which gives square images.
        float imgRatio = object.getFloat("img_ratio") <= 0 ? 1 : object.getFloat("img_ratio");
        int columns = object.getInt("columns");
        int lines = 0;
        if (columns > 0) {
            lines = datas.size() / columns + (datas.size() % columns > 0 ? 1 : 0);
        }
        int count = datas.size();
        int width = Utils.getScreenWidth(context);
        if (columns > 0) {
            width = (width - Utils.dp2px(context, 5) * (columns + 1)) / columns;
        }
        // Height starts as WRAP_CONTENT. A positive ratio makes it equal to the width, and a ratio
        // above 0.1 makes it width / ratio.
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        if (imgRatio > 0) {
            height = width;
            if (imgRatio > .1) {
                height = (int) (width / imgRatio);
            }
        }
        // One params object serves every image and filler in the section. The margins and weight
        // below are written to it again for each view.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
        for (int i = 0; i < lines; ++i) {
            LinearLayout ll = new LinearLayout(context);
            ll.setPadding(Utils.dp2px(context, 10), 0, 0, 0);
            ll.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            final int curItem = count >= columns ? columns : count;
            for (int j = 0; j < curItem; j++) {
                final JsonObject data = datas.get(i * columns + j);
                final String imgUrl = data.get("image");
                final ImageView iv;
                // The view type is chosen from the URL suffix alone, so an uppercase .GIF or an
                // extension followed by a query string gets a RoundedImageView. endsWith is called
                // on the value directly, so every entry needs an image value.
                if (imgUrl.endsWith(".gif")) {
                    iv = new GifImageView(context);
                } else {
                    iv = new RoundedImageView(context);
                    ((RoundedImageView)iv).setCornerRadius(Utils.dp2px(context, 5));
                }
                lp.rightMargin = Utils.dp2px(context, 10);
                lp.bottomMargin = Utils.dp2px(context, 5);
                lp.topMargin = Utils.dp2px(context, 5);
                lp.weight = 1;
                iv.setLayoutParams(lp);
                iv.setScaleType(ImageView.ScaleType.FIT_XY);
                // The default drawable stays visible until AppImageLoader replaces it with the
                // loaded image or GIF.
                iv.setImageResource(R.drawable.default_image);
                AppImageLoader.loadImageOrGif(context, imgUrl, iv);
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Utils.startAction(context, data.get("action"), data.get("action_url"), null, data);
                    }
                });
                ll.addView(iv);
            }
            // With 7 items in 3 columns, the last row starts with count 1, so k runs over 1 and 2
            // and adds two blank ImageViews. The single real image then keeps one third of the
            // row.
            if (count < columns) { // 补位
                for (int k = count; k < columns; k++) {
                    ImageView iv = new ImageView(context);
                    lp.rightMargin = Utils.dp2px(context, 10);
                    lp.bottomMargin = Utils.dp2px(context, 5);
                    lp.topMargin = Utils.dp2px(context, 5);
                    lp.weight = 1;
                    iv.setLayoutParams(lp);
                    ll.addView(iv);
                }
            }
            container.addView(ll);
            count -= columns;
            if (count <= 0) {
                break;
            }
        }
    }

    /**
     * Builds rows of inflated title cells. Each row's weight sum equals columns and each cell has
     * weight 1, so a cell takes one column's share. The last row is padded with blank views in the
     * same way as the image grid.
     */
    private void bindCollectGrid(final Context context, BaseViewHolder holder, JsonObject item) {
        this.bindSectionHead(context, holder, item);
        LinearLayout container = (LinearLayout) holder.getView(R.id.container);
        container.removeAllViews();
        List<JsonObject> vitems = item.getList("data_list");
        float ratio = item.getFloat("img_ratio") <= 0f ? 1f : item.getFloat("img_ratio");
        int columns = item.getInt("columns");
        int lines = 0;
        if (columns > 0) {
            lines = vitems.size() / columns + (vitems.size() % columns > 0 ? 1 : 0);
        }
        int count = vitems.size();
        int cellWidth = Utils.getScreenWidth(context);
        if (columns > 0) {
            cellWidth = (cellWidth - Utils.dp2px(context, 5) * (columns + 1)) / columns;
        }
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        if (ratio > 0) {
            height = cellWidth;
            if (ratio > .1) {
                height = (int) (cellWidth / ratio);
            }
        }
        // The cell width and ratio height computed above go into lp. Before each cell is added,
        // though, lp.height is reset to WRAP_CONTENT, so cells take their content's height, and
        // weight 1 hands out any width left over.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(cellWidth, height);
        lp.leftMargin = 0;
        lp.rightMargin = 0;
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        for (int i = 0; i < lines; i++) {
            LinearLayout ll = new LinearLayout(context);
            ll.setPadding(0, Utils.dp2px(context, 5), 0, Utils.dp2px(context, 5));
            ll.setWeightSum(columns);
            ll.setLayoutParams(llp);
            // This uses > where the other grids use >=. When count equals columns, both forms give
            // columns, so the rows come out the same.
            final int curItem = count > columns ? columns : count;
            for (int j = 0; j < curItem; j++) {
                final JsonObject curItemObject = vitems.get(i * columns + j);
                View sitem  = LayoutInflater.from(context).inflate(R.layout.show_type_collect, null, false);
                TextView tv = (TextView) sitem.findViewById(R.id.tv_title);
                tv.setText(curItemObject.get("title"));
                int color = curItemObject.getColor("color");
                // getColor returning 0 counts as no color, and the title keeps its layout color.
                if (color != 0) {
                    tv.setTextColor(color);
                }
                sitem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The title travels in a Bundle, and the entry is passed alongside it.
                        Bundle b = new Bundle();
                        b.putString("title", curItemObject.get("title"));
                        Utils.startAction(context, curItemObject.get("action"), curItemObject.get("action_url"), b, curItemObject);
                    }
                });
                lp.weight = 1;
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                ll.addView(sitem, lp);
            }
            // Fillers reuse lp and so get the same weight as real cells. A last row of 2 items in
            // 4 columns therefore fills only half the row.
            if (count < columns) { // 补位
                for (int k = count; k < columns; k++) {
                    ImageView iv = new ImageView(context);
                    lp.weight = 1;
                    iv.setLayoutParams(lp);
                    ll.addView(iv);
                }
            }
            container.addView(ll);
            count -= columns;
            if (count <= 0) {
                break;
            }
        }
    }

    /**
     * Fills a single image-with-title row from the object itself rather than from data_list: the
     * image, a title with an optional color, and the summary as the message line. A tap on the row
     * opens the object's action and passes the object along.
     */
    private void bindImageTitle(final Context context, BaseViewHolder holder, JsonObject item) {
        this.bindSectionHead(context, holder, item);
        ImageView imageView = (ImageView) holder.getView(R.id.imageView);
        AppImageLoader.loadImage(context, imageView, item.get("image"));
        TextView title = (TextView) holder.getView(R.id.tv_title);
        TextView message = (TextView) holder.getView(R.id.tv_message);
        title.setText(item.get("title"));
        int color = item.getColor("color");
        if (color != 0) {
            title.setTextColor(color);
        }
        message.setText(item.get("summary"));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.startAction(context, item.get("action"), item.get("action_url"), null, item);
            }
        });
    }

    /**
     * Builds rows of inflated cells. Each cell has an image whose height is fixed after layout
     * from its measured width, a colored title, a message and two values. The section's divider is
     * hidden, and the container's padding and background are cleared.
     */
    private void bindSquareGrid(final Context context, BaseViewHolder holder, final JsonObject object) {
        bindSectionHead(context, holder, object);
        View divider = holder.getView(R.id.divider);
        divider.setVisibility(View.GONE);
        LinearLayout container = (LinearLayout) holder.getView(R.id.container);
        container.removeAllViews();

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);

        container.setPadding(0, 0, 0, 0);
        container.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));

        // These are the params actually used. Zero width with weight 1 splits the row equally
        // between cells. The margins are raw pixels (10 and 5) and are not converted through dp2px
        // as they are in the other grids.
        lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        lp.leftMargin = 10;
        lp.rightMargin = 10;
        lp.topMargin = 5;
        lp.bottomMargin = 5;

        int columns = object.getInt("columns");
        List<JsonObject> dataList = object.getList("data_list");
        int lines = 0;
        if (columns > 0) {
            lines = dataList.size() / columns + (dataList.size() % columns > 0 ? 1 : 0);
        }
        int count = dataList.size();

        LinearLayout.LayoutParams nested = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        float imgRatio = object.getFloat("img_ratio") <= 0 ? 1 : object.getFloat("img_ratio");
        for (int j = 0; j < lines; j++) {
            LinearLayout ll = new LinearLayout(context);
            // The weight sum equals columns, so a last row with 1 item in 3 columns fills only a
            // third of the row and needs no filler views.
            ll.setWeightSum(columns);
            ll.setLayoutParams(nested);

            final int curItem = count > columns ? columns : count;
            for (int i = 0; i < curItem; i++) {
                final JsonObject item = dataList.get(j * columns + i);

                View view = LayoutInflater.from(context).inflate(R.layout.show_type_square, null, false);
                final ImageView imageView = (ImageView) view.findViewById(R.id.imageView);

                // The image's width is known only after layout, so the height is set in a posted
                // Runnable. A measured width of 330 px at ratio 1.5 becomes a height of 220 px,
                // and until then the view keeps its layout height.
                imageView.post(new Runnable() {
                    @Override
                    public void run() {
                        int imgH = (int)(imageView.getWidth() / imgRatio);
                        imageView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, imgH));
                    }
                });
                AppImageLoader.loadImage(context, imageView, item.get("image"));
                TextView title = (TextView) view.findViewById(R.id.tv_title);
                TextView message = (TextView) view.findViewById(R.id.tv_message);
                TextView value1 = (TextView) view.findViewById(R.id.tv_value1);
                PriceView value2 = (PriceView) view.findViewById(R.id.tv_value2);

                title.setText(item.get("title"));
                int color = item.getColor("color");
                if (color != 0) {
                    title.setTextColor(color);
                }
                message.setText(item.get("message"));
                value1.setText(item.get("value1"));
                // value2 goes into a PriceView, while value1 is set as plain text.
                value2.setText(item.get("value2"));

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Utils.startAction(context, item.get("action"), item.get("action_url"), null, item);
                    }
                });

                ll.addView(view, lp);
            }
            container.addView(ll);
            count -= columns;
            if (count <= 0) {
                break;
            }
        }
    }

    /**
     * Shows data_list as a grid of icons with titles and an optional badge, in a RecyclerView with
     * columns spans (4 when columns is not positive). The section's divider and border are hidden.
     */
    private void bindIconGrid(final Context context, BaseViewHolder holder, JsonObject object) {
        bindSectionHead(context, holder, object);
        holder.setGone(R.id.divider, false);
        holder.setGone(R.id.border, false);

        int columns = object.getInt("columns");
        List<JsonObject> dataList = object.getList("data_list");

        RecyclerView recyclerView = (RecyclerView) holder.getView(R.id.rv_container_item);
        recyclerView.setLayoutManager(new GridLayoutManager(context, columns > 0 ? columns : 4));

        // bindToRecyclerView attaches this new adapter to the list and replaces any adapter from
        // an earlier bind.
        new BaseQuickAdapter<JsonObject, BaseViewHolder>(R.layout.show_type_icon_text, dataList){
            @Override
            protected void convert(BaseViewHolder helper, final JsonObject item) {
                GifImageView iconView = (GifImageView) helper.getView(R.id.image);
                TextView text = helper.getView(R.id.text);
                TextView redDot = (TextView) helper.getView(R.id.red_dot);
                String image = item.get("image");
                String value1 = item.get("value1");
                AppImageLoader.loadImageOrGif(context, image, iconView);
                text.setText(item.get("title"));
                // A non-null value1, even an empty one, sets the badge text and shows the badge.
                // The next check can then hide it again.
                if (value1 != null) {
                    redDot.setVisibility(View.VISIBLE);
                    redDot.setText(value1);
                }
                // hide the red dot when it has no text
                if(TextUtils.isEmpty(redDot.getText())){
                    redDot.setVisibility(View.GONE);
                }
                helper.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle b = new Bundle();
                        b.putString("title", item.get("title"));
                        Utils.startAction(context, item.get("action"), item.get("action_url"), b, item);
                    }
                });
            }
        }.bindToRecyclerView(recyclerView);
        // Nested scrolling is turned off so the icon grid does not scroll on its own inside the
        // outer list.
        recyclerView.setNestedScrollingEnabled(false);
    }

    /**
     * Binds a topic in one of two layouts, chosen by ontop. A pinned topic gets a compact row with
     * a tag and a title. Any other topic gets a full card with author, reward, like, reply and
     * share controls and the topic's pictures. On success, the like control flips is_liked and
     * adjusts like_count in the bound JsonObject, so a later bind shows the new state.
     */
    private void bindTopicCard(final Context context, BaseViewHolder holder, final JsonObject object) {
        boolean isOnTop = object.getBool("ontop");
        if (isOnTop) {
            // setGone with true shows a view, so this shows the pinned layout and hides the normal
            // one. The else branch does the reverse.
            holder.setGone(R.id.item_topic_top, true).setGone(R.id.item_topic_normal, false);
            View item = holder.getView(R.id.item_topic_top);
            // The pinned layout's header is set through bindSectionHeader, which looks up views
            // inside that sub-view instead of the holder.
            bindSectionHeader(context, item, object);
            TextView tvOnTop = (TextView) holder.getView(R.id.ontop);
            Utils.setTagStyle(context, tvOnTop, R.drawable.stroke_corner_common_bg,
                    context.getResources().getColor(R.color.color_00ccff), false);
            TextView tvTitle = (TextView) holder.getView(R.id.title);
            tvTitle.setText(object.getHtml("title"));
            View itemView = holder.getView(R.id.item_topic_top);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.startAction(context, object.get("action"), object.get("action_url"), null, object);
                }
            });
        } else {
            holder.setGone(R.id.item_topic_top, false).setGone(R.id.item_topic_normal, true);
            final CircleImageView riv_head_icon = (CircleImageView) holder.getView(R.id.civ_head_icon);
            TextView tv_user_name = (TextView) holder.getView(R.id.tv_user_name);
            TextView tv_add_pay_money = (TextView) holder.getView(R.id.tv_add_pay_money);
            ImageView iv_topic_pay = (ImageView) holder.getView(R.id.iv_topic_pay);
            TextView tv_content_title = (TextView) holder.getView(R.id.tv_content_title);
            ImageView iv_ques_hot = (ImageView) holder.getView(R.id.iv_ques_hot);
            TextView tv_content_ques = (TextView) holder.getView(R.id.tv_content_ques);
            TextView tv_ques_share = (TextView) holder.getView(R.id.tv_ques_share);
            TextView tv_ques_reply = (TextView) holder.getView(R.id.tv_ques_reply);
            TextView tv_ques_back_time = (TextView) holder.getView(R.id.tv_ques_back_time);
            final TextView tv_ques_good = (TextView) holder.getView(R.id.tv_ques_good);
            final ImageView iv_topic_like_state = (ImageView) holder.getView(R.id.iv_topic_like_state);
            NineGridView nineGridView = (NineGridView) holder.getView(R.id.nine_grid_view);
            RecyclerView rvPicList = (RecyclerView) holder.getView(R.id.rv_pic_list);

            // The reward icon and amount appear when the topic carries a reward or was published
            // by the current user. Both branches set the same state and differ only in which
            // condition led there.
            boolean isPay = object.getBool("is_reward");
            CharSequence payMoney = object.getHtml("reward_amount");
            String myUid = HSApplication.getUserInfo().getUserId();
            holder.setGone(R.id.tv_user_college, !TextUtils.isEmpty(object.get("college")))
                    .setText(R.id.tv_user_college, object.get("college"));
            // Compares the publisher id with the logged-in user's id from HSApplication. equals is
            // called on pub_user directly, so the field must be present.
            boolean isSelf = object.get("pub_user").equals(myUid);
            if (isPay) {
                iv_topic_pay.setVisibility(View.VISIBLE);
                tv_add_pay_money.setVisibility(View.VISIBLE);
                tv_add_pay_money.setText(payMoney);
            } else if (isSelf) {
                iv_topic_pay.setVisibility(View.VISIBLE);
                tv_add_pay_money.setVisibility(View.VISIBLE);
                tv_add_pay_money.setText(payMoney);
            } else {
                iv_topic_pay.setVisibility(View.GONE);
                tv_add_pay_money.setVisibility(View.GONE);
            }
            ((ViewGroup) tv_ques_reply.getParent()).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.startAction(context, object.get("action"), object.get("action_url"));
                }
            });

            ((ViewGroup) tv_ques_share.getParent()).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The share call gets a map holding the topic id, the share view itself, the
                    // id again and the content kind topic.
                    HashMap<String, String> shareMap = new HashMap<>();
                    shareMap.put("topic_id", object.get("uid"));
                    ShareManager.getInstance().shareContent(context, shareMap, tv_ques_share, object.get("uid"), "topic");
                }
            });

            int likeCount = object.getInt("like_count");
            // A like count of 0 or less shows a fixed label instead of a number.
            tv_ques_good.setText(likeCount > 0 ? String.valueOf(likeCount) : "点赞");
            iv_topic_like_state.setImageResource(object.getBool("is_liked") ? R.drawable.ic_topic_like_press : R.drawable.ic_topic_like_default);
            ((ViewGroup) tv_ques_good.getParent()).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap that ViewUtils.isFastClick reports as too quick is dropped before the
                    // progress dialog or the request is created.
                    if (ViewUtils.isFastClick()) {
                        return;
                    }
                    final CustomProgress progress = new CustomProgress.Builder(context).create();
                    progress.show();
                    UrlHelper helper = new UrlHelper("topic/likeTopic");
                    helper.addParam("topic_id", object.get("uid"));
                    // The value sent is the opposite of the current is_liked, so the request asks
                    // the server to flip the like state.
                    helper.addParam("value", !object.getBool("is_liked"));
                    HttpHelper httpHelper = new HttpHelper(HSApplication.getAppContext());
                    httpHelper.request(helper, new HttpHelper.HttpListener() {
                        @Override
                        public void onSuccess(JsonObject json, int type) {
                            // Example: with like_count 3 and is_liked false, 4 is stored and shown
                            // and is_liked becomes true. With like_count 1 and is_liked true, 0 is
                            // stored and the fixed label is shown, since 0 is not above 0.
                            // is_liked is flipped only after the count is adjusted, because the
                            // sign depends on its old value.
                            int count = object.getInt("like_count");
                            object.put("like_count", (object.getBool("is_liked") ? -1 : 1) + count);
                            if (object.getBool("is_liked")) {
                                tv_ques_good.setText(count - 1 > 0 ? String.valueOf(count - 1) : "点赞");
                            } else {
                                tv_ques_good.setText(String.valueOf(count + 1));
                            }
                            object.put("is_liked", !object.getBool("is_liked"));
                            iv_topic_like_state.setImageResource(object.getBool("is_liked") ? R.drawable.ic_topic_like_press : R.drawable.ic_topic_like_default);
                        }

                        @Override
                        public boolean onError(JsonObject json, int type, boolean netError) {
                            return false;
                        }

                        @Override
                        public boolean onFinish(int type) {
                            // The progress dialog is dismissed in onFinish. onError shows nothing
                            // of its own and returns false.
                            if (progress != null) {
                                progress.dismiss();
                            }
                            return false;
                        }
                    });
                }
            });
            // A tap on the reward amount opens reward_action with the topic id in a Bundle and no
            // data object.
            tv_add_pay_money.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle b1 = new Bundle();
                    b1.putString("topic_id", object.get("uid"));
                    Utils.startAction(context, object.get("reward_action"), object.get("reward_action_url"), b1, null);
                }
            });

            AppImageLoader.loadImageWithPlaceholder(context, riv_head_icon, object.get("avatar"), R.drawable.default_profile);
            tv_user_name.setText(object.get("nick_name"));
            object.get("note_type");
            tv_ques_reply.setText(object.get("reply_count"));

            tv_ques_back_time.setText(object.getShortTime("last_time"));
            tv_content_title.setText(object.getHtml("title"));
            tv_content_ques.setVisibility(TextUtils.isEmpty(object.get("content")) ? View.GONE : View.VISIBLE);
            tv_content_ques.setText(object.getHtml("content"));
            iv_ques_hot.setVisibility(object.getBool("is_hot") ? View.VISIBLE : View.GONE);
            // images is split into a list of URLs by Utils.splitImageUrls. That same list feeds
            // the picture grid adapter, the full-screen viewer and the NineGridView below.
            final ArrayList<String> picList = Utils.splitImageUrls(object.get("images"));
            rvPicList.setLayoutManager(new GridLayoutManager(context, 3));
            rvPicList.setHasFixedSize(true);
            // The shared NineGridItemDecoration instance is removed before it is added, so a
            // recycled list holds only one copy of it.
            rvPicList.removeItemDecoration(NineGridItemDecoration.getInstance());
            rvPicList.addItemDecoration(NineGridItemDecoration.getInstance());
            PicRepeatAdapter picRepeatAdapter = new PicRepeatAdapter(R.layout.item_pic_nine);
            picRepeatAdapter.setNewData(picList);
            rvPicList.setAdapter(picRepeatAdapter);
            picRepeatAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                @Override
                public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                    int id = view.getId();
                    String picName = (String)adapter.getItem(position);
                    if (id == R.id.iv_pic_repeat_show) {
                        // An empty slot does nothing. Otherwise the viewer opens with the tapped
                        // picture's name and receives the whole list under image_urls.
                        if (picName == null || TextUtils.isEmpty(picName)) {
                            return;
                        }
                        Intent imageIntent = new Intent(context, FullImageBaseViewActivity.class);
                        imageIntent.putExtra("has_large_image", true);
                        imageIntent.putExtra("image_name", picName);
                        imageIntent.putStringArrayListExtra("image_urls", picList);
                        context.startActivity(imageIntent);
                    }
                }
            });
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.startAction(context, object.get("action"), object.get("action_url"));
                }
            });
            // Touches on the picture grid are not consumed, because false is returned. When the
            // finger lifts, the row's own click is fired, so a tap between pictures still opens
            // the topic.
            rvPicList.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        holder.itemView.performClick();
                    }
                    return false;
                }
            });
            List<ImageInfo> imageInfos = new ArrayList<>();
            ImageInfo info = null;
            for (String url : picList) {
                info = new ImageInfo();
                info.setBigImageUrl(Utils.getFullUrl(url));
                info.setThumbnailUrl(Utils.getFullUrl(url));
                imageInfos.add(info);
            }
            // setImageLoader is called on the NineGridView class, so the loader set here serves
            // every NineGridView. Each bind of this row type replaces it.
            NineGridView.setImageLoader(new NineGridView.ImageLoader() {

                @Override
                public Bitmap getCacheImage(String imgUrl) {
                    // The one-element array lets the anonymous callback write a result.
                    // getCacheImage returns whatever bitmap the callback has stored by the time
                    // fetchBitmap returns, and null otherwise.
                    final Bitmap[] bitmaps = {null};
                    AppImageLoader.fetchBitmap(context, Utils.getFullUrl(imgUrl), R.drawable.default_image, new AppImageLoader.OnGetBitmap() {
                        @Override
                        public boolean onBitmapReady(Bitmap bitmap) {
                            bitmaps[0] = bitmap;
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(Drawable drawable) {
                            return false;
                        }
                    });
                    return bitmaps[0];
                }

                @Override
                public void onDisplayImage(Context context, ImageView imageView, String imgUrl) {
                    // GIF URLs get a tag label on the CustomNineGridWrapper and other URLs get an
                    // empty tag, so a recycled cell does not keep an old label. The cast requires
                    // the grid's image views to be CustomNineGridWrapper instances.
                    if (imgUrl.endsWith(".gif")) {
                        ((CustomNineGridWrapper)imageView).setTagText("动图");
                    } else {
                        ((CustomNineGridWrapper)imageView).setTagText("");
                    }

                    AppImageLoader.loadImageWithPlaceholder(context, imageView, imgUrl, R.drawable.default_image);
                }
            });
            nineGridView.setAdapter(new CustomNineGridAdapter(context, imageInfos));
            // A lone picture is drawn at a third of the screen width, for example 360 px on a 1080
            // px screen.
            nineGridView.setSingleImageSize(HSApplication.getScreenWidth() / 3);
        }
    }

    /**
     * Binds a topic-style row with an ad image and share and like controls that work like those of
     * the normal topic card. The like request goes to the URL in like_ads_url with no added
     * parameters, and on success like_count and is_liked are updated in the same way.
     */
    private void bindLikeTopic(final Context context, BaseViewHolder holder, final JsonObject object) {
        final CircleImageView riv_head_icon = (CircleImageView) holder.getView(R.id.civ_head_icon);
        TextView tv_user_name = (TextView) holder.getView(R.id.tv_user_name);
        TextView tv_content_title = (TextView) holder.getView(R.id.tv_content_title);
        TextView tv_ques_share = (TextView) holder.getView(R.id.tv_ques_share);
        TextView tv_ques_back_time = (TextView) holder.getView(R.id.tv_ques_back_time);
        final TextView tv_ques_good = (TextView) holder.getView(R.id.tv_ques_good);

        final ImageView iv_topic_like_state = (ImageView) holder.getView(R.id.iv_topic_like_state);

        HSApplication.getUserInfo().getUserId();

        holder.setGone(R.id.tv_user_college, !TextUtils.isEmpty(object.get("college")))
                .setText(R.id.tv_user_college, object.get("college"));

        ((ViewGroup) tv_ques_share.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> shareMap = new HashMap<>();
                shareMap.put("topic_id", object.get("uid"));
                ShareManager.getInstance().shareContent(context, shareMap, tv_ques_share, object.get("uid"), "topic");
            }
        });

        int likeCount = object.getInt("like_count");
        tv_ques_good.setText(likeCount > 0 ? String.valueOf(likeCount) : "点赞");
        iv_topic_like_state.setImageResource(object.getBool("is_liked") ? R.drawable.ic_topic_like_press : R.drawable.ic_topic_like_default);
        ((ViewGroup) tv_ques_good.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ViewUtils.isFastClick()) {
                    return;
                }
                final CustomProgress progress = new CustomProgress.Builder(context).create();
                progress.show();
                // The endpoint comes from the row data, so each row carries its own like target.
                UrlHelper helper = new UrlHelper(object.get("like_ads_url"));
                HttpHelper httpHelper = new HttpHelper(HSApplication.getAppContext());
                httpHelper.request(helper, new HttpHelper.HttpListener() {
                    @Override
                    public void onSuccess(JsonObject json, int type) {
                        // Same arithmetic as the topic card. A liked row with count 5 stores and
                        // shows 4. An unliked row with count 0 stores and shows 1.
                        int count = object.getInt("like_count");
                        object.put("like_count", (object.getBool("is_liked") ? -1 : 1) + count);
                        if (object.getBool("is_liked")) {
                            tv_ques_good.setText(count - 1 > 0 ? String.valueOf(count - 1) : "点赞");
                        } else {
                            tv_ques_good.setText(String.valueOf(count + 1));
                        }
                        object.put("is_liked", !object.getBool("is_liked"));
                        iv_topic_like_state.setImageResource(object.getBool("is_liked") ? R.drawable.ic_topic_like_press : R.drawable.ic_topic_like_default);
                    }

                    @Override
                    public boolean onError(JsonObject json, int type, boolean netError) {
                        return false;
                    }

                    @Override
                    public boolean onFinish(int type) {
                        if (progress != null) {
                            progress.dismiss();
                        }
                        return false;
                    }
                });
            }
        });

        AppImageLoader.loadImageWithPlaceholder(context, riv_head_icon, object.get("avatar"), R.drawable.default_profile);
        tv_user_name.setText(object.get("nick_name"));
        tv_ques_back_time.setText(object.getShortTime("last_time"));
        tv_content_title.setText(object.getHtml("title"));
        ImageView imageView = (ImageView) holder.getView(R.id.ad_image);
        AppImageLoader.loadImageWithPlaceholder(context, imageView, object.get("image"), R.drawable.default_image);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.startAction(context, object.get("action"), object.get("action_url"));
            }
        });
    }

    /**
     * Configures a BannerView with the section's entries, a display time per entry taken from
     * time_span, an aspect ratio and a banner type. It also registers the view with the
     * BannerViewController singleton.
     */
    private void bindBanner(final Context context, BaseViewHolder holder, JsonObject item) {
        this.bindSectionHead(context, holder, item);
        BannerView bv = (BannerView) holder.getView(R.id.bannerView);
        final List<JsonObject> dataList = item.getList("data_list");
        // Builds one interval per entry, in list order. An entry without time_span adds whatever
        // getInt returns for a missing key.
        List<Integer> intervals = new ArrayList<>();
        for (int i = 0; i < dataList.size(); i++) {
            intervals.add(dataList.get(i).getInt("time_span"));
        }
        bv.setUpdateTime(intervals);
        // addBanner runs on every bind of the holder, so the same view is handed to the controller
        // each time it is rebound.
        BannerViewController.getInstance().addBanner(bv);
        float imgRatio = item.getFloat("img_ratio") <= 0 ? 1 : item.getFloat("img_ratio");
        bv.setAspectRatio(imgRatio == 0 ? 2 : imgRatio);
        bv.setBannerType(item.getInt("banner_type"));
        bv.setDataList(dataList);
        bv.setOnItemClickListener(new BannerView.onItemClickListener() {
            @Override
            public void onClick(View v, int position, String action, String actionUrl, JsonObject data) {
                // The banner reports the tapped entry's action, URL and data, and these go
                // straight to Utils.startAction.
                Utils.startAction(context, action, actionUrl, null, data);
            }
        });
    }

    /**
     * The four course card variants differ only in the type number that leads to them. Each one
     * delegates to bindCourseInfo.
     */
    private void bindCourseCardFirst(Context context, BaseViewHolder holder, JsonObject item) {
        this.bindCourseInfo(context, holder, item);
    }


    /**
     * Sets up the common section frame inside a holder. A border strip's height scales with
     * space_type, and a header row is shown only when header is non-empty. A more indicator and a
     * header click are added only when both more_url and more_action are non-empty. Every view is
     * null-checked, so layouts that lack some of these views still bind.
     */
    private void bindSectionHead(Context context, BaseViewHolder holder, JsonObject item) {
        View border = holder.getView(R.id.border);
        LinearLayout head = (LinearLayout) holder.getView(R.id.head);
        TextView header = (TextView) holder.getView(R.id.header);
        View more = holder.getView(R.id.more);
        // The border height is space_type times 1.5 units: space_type 4 gives dp2px(6), and
        // space_type 0 gives a zero-height border.
        int h = Utils.dp2px(context, item.getInt("space_type") * 1.5f);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h);
        if (border != null) {
            border.setLayoutParams(lp);
        }
        final String str_header = item.get("header");
        if (TextUtils.isEmpty(str_header)) {
            if (head != null) {
                head.setVisibility(View.GONE);
            }
        } else {
            if (head != null) {
                head.setVisibility(View.VISIBLE);
            }
            if (header != null) {
                header.setText(str_header);
            }
            final String url = item.get("more_url");

            final String action = item.get("more_action");
            // Both the URL and the action are required. If either is missing, the header is made
            // non-clickable and any listener from a previous bind is cleared.
            if (TextUtils.isEmpty(url) || TextUtils.isEmpty(action)) {
                if (more != null) {
                    more.setVisibility(View.GONE);
                }
                if (head != null) {
                    head.setOnClickListener(null);
                    head.setClickable(false);
                }
            } else {
                if (more != null) {
                    more.setVisibility(View.VISIBLE);
                }
                if (head != null) {
                    head.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The header text is passed as title, together with the whole section
                            // object.
                            Bundle b = new Bundle();
                            b.putString("title", str_header);
                            Utils.startAction(context, action, url, b, item);
                        }
                    });
                }
            }
        }
    }

    /**
     * Does the same work as bindSectionHead, but it looks up the views inside a given View and
     * scales the border by 3 instead of 1.5, so space_type 4 gives dp2px(12). There are no null
     * checks here, so the view must contain border, head, header and more.
     */
    private void bindSectionHeader(Context context, View view, JsonObject item) {
        View border = view.findViewById(R.id.border);
        LinearLayout head = (LinearLayout) view.findViewById(R.id.head);
        final TextView header = (TextView) view.findViewById(R.id.header);
        View more = view.findViewById(R.id.more);
        int h = Utils.dp2px(context, item.getInt("space_type") * 3);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h);

        border.setLayoutParams(lp);
        final String tHeader = item.get("header");
        if (TextUtils.isEmpty(tHeader)) {
            head.setVisibility(View.GONE);
        } else {
            head.setVisibility(View.VISIBLE);
            header.setText(tHeader);
            final String url = item.get("more_url");
            final String action = item.get("more_action");
            if (TextUtils.isEmpty(url) || TextUtils.isEmpty(action)) {
                more.setVisibility(View.GONE);
                head.setOnClickListener(null);
                head.setClickable(false);
            } else {
                more.setVisibility(View.VISIBLE);
                head.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle b = new Bundle();
                        b.putString("title", tHeader);
                        Utils.startAction(context, action, url, b, item);
                    }
                });
            }
        }
    }

    /**
     * Shows a horizontal list of material thumbnails followed by one synthetic add entry. A
     * regular entry loads its image and opens its action. The add entry shows a fixed icon and
     * posts CommenEvent code 41.
     */
    private void bindMaterialAddList(final Context context, BaseViewHolder holder, final JsonObject object) {
        bindSectionHead(context, holder, object);
        holder.setOnClickListener(R.id.tv_more_content, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.startAction(context, object.get("more_action"), object.get("more_url"));
            }
        });

        RecyclerView rvMaterialContent = (RecyclerView) holder.getView(R.id.rv_mine_material_content);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        rvMaterialContent.setLayoutManager(layoutManager);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        List<JsonObject> dataList = object.getList("data_list");
        // The add entry is marked with type add so that convert can tell it apart. It is appended
        // to the list obtained from data_list on every bind.
        JsonObject addItem = new JsonObject();
        addItem.put("title", "添加资料");
        addItem.put("type", "add");
        dataList.add(addItem);
        rvMaterialContent.setAdapter(new BaseQuickAdapter<JsonObject, BaseViewHolder>(R.layout.item_mine_material, dataList) {
            @Override
            protected void convert(BaseViewHolder helper, final JsonObject item) {
                // Each item wraps its content, so a thumbnail does not take the full width of the
                // horizontal list.
                helper.itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                helper.setText(R.id.tv_mine_material_title, item.get("title"));
                RoundedImageView imageView = (RoundedImageView) helper.getView(R.id.riv_mine_material);
                // Gravity and click handling are set in both branches because views are recycled:
                // a cell that showed the add entry may later show a material, and the other way
                // round.
                if (!TextUtils.equals(item.get("type"), "add")) {
                    AppImageLoader.loadImageWithPlaceholder(context, (ImageView) helper.getView(R.id.riv_mine_material),
                            Utils.getFullUrl(item.get("image")), R.drawable.material_fail);
                    ((TextView) helper.getView(R.id.tv_mine_material_title)).setGravity(Gravity.LEFT);
                    helper.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Utils.startAction(context, item.get("action"), item.get("action_url"));
                        }
                    });
                } else {
                    helper.setImageDrawable(R.id.riv_mine_material, context.getResources().getDrawable(R.drawable.ic_add_item_img));
                    ((TextView) helper.getView(R.id.tv_mine_material_title)).setGravity(Gravity.CENTER);
                    helper.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            EventBus.getDefault().post(new CommenEvent<>(41));
                        }
                    });
                }
            }
        });
    }

    /**
     * Shows a graded answer: answer images split from image into a GridImageLayout, the suggestion
     * text, and the total score behind a fixed prefix.
     */
    private void bindCorrectScore(final Context context, final BaseRvNoTypeAdapter adapter, final BaseViewHolder helper, final JsonObject object) {
        final GridImageLayout gil_grid_correct = (GridImageLayout) helper.getView(R.id.gil_grid_correct);
        final ArrayList<String> picList = Utils.splitImageUrls(object.get("image"));
        gil_grid_correct.setImages(picList);
        helper.setText(R.id.tv_exam_score_detail, object.get("suggest"))
                .setText(R.id.tv_exam_total_score, "总分：" + object.get("score"));
    }

    /**
     * Plain text row: name, HTML status, HTML browse count and edit time. No click handler is set.
     */
    private void bindRecordItem(final Context context, final BaseRvNoTypeAdapter adapter, BaseViewHolder helper, Object item) {
        final JsonObject object = (JsonObject) item;
        helper.setText(R.id.tv_record_title, object.get("name"))
                .setText(R.id.tv_record_state, object.getHtml("status"))
                .setText(R.id.tv_record_num, object.getHtml("browse_number"))
                .setText(R.id.tv_record_time, object.get("edit_time"));
    }

    /**
     * Shows a left title and a tappable right label. A tap opens a bottom dialog listing the
     * object's unnamed list of sort options. Picking an option closes the dialog, writes the
     * option's title into the label and posts CommenEvent code 40 with the option's sort value.
     */
    private void bindSortTitle(final Context context, final BaseViewHolder holder, final JsonObject object) {
        holder.setText(R.id.tv_sort_title, object.get("left_title"))
                .setText(R.id.tv_sort_action, object.get("right_title"))
                .setOnClickListener(R.id.tv_sort_action, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap that ViewUtils.isFastClick reports as too quick opens no dialog.
                        if (ViewUtils.isFastClick()) {
                            return;
                        }
                        final BottomListDialog dialog = new BottomListDialog(context, R.style.DialogTheme);
                        dialog.setItems(object.getList());
                        dialog.show();
                        Window dialogWindow = dialog.getWindow();
                        if (dialogWindow != null) {
                            // The dialog window is set to 11/12 of the screen width after show(),
                            // for example 990 px on a 1080 px screen.
                            dialogWindow.setLayout(HSApplication.getScreenWidth() * 11 / 12, ViewGroup.LayoutParams.WRAP_CONTENT);
                        }
                        dialog.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                                dialog.dismiss();
                                List<JsonObject> lists = object.getList();
                                // The list is read again when an option is picked, and the inner
                                // object shadows the outer one. With an empty list, a pick only
                                // closes the dialog.
                                if (lists.size() > 0) {
                                    JsonObject object = lists.get(position);
                                    holder.setText(R.id.tv_sort_action, object.get("title"));
                                    EventBus.getDefault().post(new CommenEvent<>(40, object.get("sort")));
                                }
                            }
                        });
                    }
                });
    }

    /**
     * Renders an order title that may contain an inline badge marked with tip tags. The tagged
     * text is drawn at 0.8 size in white on a colored background, and the text after the closing
     * tag follows as plain text. Without both tags, the whole name is parsed as HTML instead.
     */
    private void bindGoodsOrder(final Context context, final BaseRvNoTypeAdapter adapter, BaseViewHolder helper, Object item) {
        JsonObject dataSet = (JsonObject) item;
        String orderName = dataSet.get("order_name");

        String prefix = "<tip>";
        String suffix = "</tip>";
        // Example: for '<tip>Hot</tip> Course A' the opening tag is at 0 and the closing tag at 8.
        // The badge reads 'Hot' (characters 5 to 8) and the plain part reads ' Course A' (from
        // 14). Text before the opening tag is not shown.
        int prePosition = orderName.indexOf(prefix);
        int suffixPosition = orderName.indexOf(suffix);
        if (prePosition >= 0 && suffixPosition > 0) {
            SpanUtils.with((TextView)helper.getView(R.id.tv_goods_title))
                    .append(orderName.substring(prefix.length() + prePosition, suffixPosition))
                    .setFontProportion(0.8f)
                    .setBackgroundColor(Utils.getColor(R.color.color_05c0fd))
                    .setForegroundColor(Color.WHITE)
                    .append(orderName.substring(suffix.length() + suffixPosition))
                    .create();
        } else {
            helper.setText(R.id.tv_goods_title, Html.fromHtml(orderName));
        }

        // Order amount and income are set as plain text.
        helper.setText(R.id.tv_goods_price, dataSet.get("order_money"))
                .setText(R.id.tv_goods_money_get, dataSet.get("order_income"));
    }

    /**
     * Shows a horizontal strip of product cards, each with an image, a shown price, a name and an
     * original price in a PriceView. The section header is set through bindSectionHeader on the
     * item view.
     */
    private void bindScrollItems(final Context context, BaseViewHolder holder, final JsonObject object) {
        bindSectionHeader(context, holder.itemView, object);
        List<JsonObject> scrollItems = object.getList("data_list");
        final RecyclerView scrollRecycler = (RecyclerView) holder.itemView.findViewById(R.id.rv_container_item);
        // The list's own padding is set in code on every bind: 6 units left, 10 units right and 5
        // units top and bottom.
        scrollRecycler.setPadding(
                Utils.dp2px(context, 6),
                Utils.dp2px(context, 5),
                Utils.dp2px(context, 10),
                Utils.dp2px(context, 5));
        // The shared decoration is removed before it is added, so the list keeps exactly one copy
        // however often the holder is rebound.
        scrollRecycler.removeItemDecoration(scrollDecoration);
        scrollRecycler.addItemDecoration(scrollDecoration);

        scrollRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        scrollRecycler.setAdapter(new BaseQuickAdapter<JsonObject, BaseViewHolder>
                (R.layout.item_scroll_layout, scrollItems) {
            @Override
            protected void convert(BaseViewHolder helper, final JsonObject item) {
                AppImageLoader.loadImage(context, (ImageView) helper.getView(R.id.iv_scroll_item_icon), item.get("image"));
                helper.setText(R.id.tv_scroll_item_price, item.getHtml("show_price"))
                        .setText(R.id.tv_scroll_item_title, item.get("name"));
                PriceView originPrice = (PriceView) helper.getView(R.id.pv_origin_price);
                // price_origin is turned into a plain string before it goes into the PriceView.
                // requestLayout makes the view measure itself again for the new text.
                originPrice.setText(item.getHtml("price_origin").toString());
                originPrice.requestLayout();
                helper.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clicks use BaseQuickAdapter's own mContext field rather than the context
                        // passed to this method.
                        Utils.startAction(mContext, item.get("action"), item.get("action_url"));
                    }
                });
            }
        });
    }

    /**
     * Shows a friend's name, total amount and avatar with the default profile placeholder. A tap
     * opens the friend's action.
     */
    private void  bindFriendItem(final Context context, final  BaseRvNoTypeAdapter adapter, BaseViewHolder helper, Object item) {
        final JsonObject object = (JsonObject) item;
        helper.setText(R.id.tv_friend_name, object.get("nick_name"))
                .setText(R.id.tv_friend_value, object.get("total_money"));
        ImageView circleImageView = (ImageView) helper.getView(R.id.civ_friend_icon);
        AppImageLoader.loadImageWithPlaceholder(context, circleImageView, Utils.getFullUrl(object.get("avatar")), R.drawable.default_profile);
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.startAction(context, object.get("action"), object.get("action_url"));
            }
        });
    }

    /**
     * Shows a review with its time, optional text and a 3-column picture grid. A picture opens the
     * full-screen viewer at that picture. A tap elsewhere in the grid, or on the row, opens the
     * row's action.
     */
    private void bindReviewPics(final Context context, BaseViewHolder helper, final JsonObject object) {
        helper.setText(R.id.tv_review_time_pub, object.getTime("edit_time"))
                .setText(R.id.tv_review_content, object.get("content"))
                .setGone(R.id.tv_review_content, !TextUtils.isEmpty(object.get("content")));
        RecyclerView rvPicList = (RecyclerView) helper.getView(R.id.rv_pic_list);
        final ArrayList<String> picList = Utils.splitImageUrls(object.get("images"));
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3);
        rvPicList.setLayoutManager(gridLayoutManager);
        gridLayoutManager.setAutoMeasureEnabled(true);
        rvPicList.setLayoutManager(gridLayoutManager);
        rvPicList.setHasFixedSize(true);
        // Decoration 0 is removed first, so each bind leaves one spacing decoration rather than
        // adding another.
        if (rvPicList.getItemDecorationCount() > 0) {
            rvPicList.removeItemDecorationAt(0);
        }
        rvPicList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Each cell gets a 1 dp gap to its right and below, converted with the app's
                // display metrics. At a density of 3 that is 3 px.
                outRect.right = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                        HSApplication.getAppContext().getResources().getDisplayMetrics());
                outRect.bottom = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                        HSApplication.getAppContext().getResources().getDisplayMetrics());
            }
        });
        rvPicList.setAdapter(new BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_pic_nine, picList) {
            @Override
            protected void convert(BaseViewHolder helper, String item) {
                ImageView imageView = helper.getView(R.id.iv_pic_repeat_show);
                AppImageLoader.loadImageWithPlaceholder(context, imageView, Utils.getFullUrl(item), R.drawable.default_image);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An empty URL does nothing. Otherwise the viewer gets the tapped name and
                        // the whole list.
                        if (item == null || TextUtils.isEmpty(item)) {
                            return;
                        }
                        Intent imageIntent = new Intent(context, FullImageBaseViewActivity.class);
                        imageIntent.putExtra("has_large_image", true);
                        imageIntent.putExtra("image_name", item);
                        imageIntent.putStringArrayListExtra("image_urls", picList);
                        context.startActivity(imageIntent);
                    }
                });
            }
        });
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.startAction(context, object.get("action"), object.get("action_url"));
            }
        });
        rvPicList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // When the finger lifts, the row's click is fired, and the event is still
                    // passed on because false is returned.
                    helper.itemView.performClick();
                }
                return false;
            }
        });
    }

    /**
     * Plain text row with value, order amount, ratio, time and title. Value and title go through
     * getHtml.
     */
    private void bindDrawItem(final Context context, final BaseRvNoTypeAdapter adapter, BaseViewHolder helper, Object item) {
        JsonObject object = (JsonObject) item;
        helper.setText(R.id.tv_draw_value, object.getHtml("value"))
                .setText(R.id.tv_draw_item_price, object.get("order_money"))
                .setText(R.id.tv_draw_percent, object.get("ratio"))
                .setText(R.id.tv_draw_time, object.get("edit_time"))
                .setText(R.id.tv_draw_item, object.getHtml("title"));
    }

    /**
     * Binds nothing, so rows of type 51 keep whatever their layout shows.
     */
    private void bindEmpty(final Context context, BaseViewHolder helper, JsonObject item) {

    }

    /**
     * Plain text row with a value, a state title and a time. Value and title go through getHtml.
     */
    private void bindDrawValueState(final Context context, BaseRvNoTypeAdapter adapter, BaseViewHolder helper, Object item) {
        JsonObject object = (JsonObject) item;
        helper.setText(R.id.tv_draw_value, object.getHtml("value"))
                .setText(R.id.tv_draw_value_state, object.getHtml("title"))
                .setText(R.id.tv_draw_value_time, object.get("edit_time"));
    }

    /**
     * Shows one account entry: note, short time and amount, with an avatar. An empty image URL
     * sets the default profile drawable directly, so a recycled view does not keep the previous
     * avatar.
     */
    private void bindAccountItem(final Context context, BaseViewHolder helper, JsonObject item) {
        final String iconUrl = item.get("image");
        CircleImageView civIcon = helper.getView(R.id.civ_icon);
        if (TextUtils.isEmpty(iconUrl)) {
            civIcon.setImageResource(R.drawable.default_profile);
        } else {
            AppImageLoader.loadImageWithPlaceholder(context, civIcon, Utils.getFullUrl(iconUrl), R.drawable.default_profile);
        }
        helper.setText(R.id.tv_account_item_title, item.get("note"))
                .setText(R.id.tv_account_item_time, item.getShortTime("edit_time"))
                .setText(R.id.tv_account_value_change, item.get("pay_amount"));
    }

    /**
     * Shows a title, a more link and a wrapping set of filter chips from data_list. A chip's
     * background and text color follow its isCheck flag, and a tap on a chip posts CommenEvent
     * code 33 with that chip. The more link opens CourseManageActivity with uid and posts code 33
     * with no data.
     */
    private void bindTitleFlow(final Context context, BaseRvNoTypeAdapter adapter, BaseViewHolder helper, Object item) {
        final JsonObject object = (JsonObject) item;
        helper.setText(R.id.tv_title_head, object.get("title"))
                .setText(R.id.tv_title_more, object.get("more_title"))
                .setOnClickListener(R.id.tv_title_more, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // HsRouter.with takes an Activity, so context must be one here.
                        HsRouter.with((Activity) context).putExtra("uid", object.get("uid")).to(CourseManageActivity.class).start();
                        EventBus.getDefault().post(new CommenEvent<>(33));
                    }
                });
        FlowViewGroup flowLayout = (FlowViewGroup) helper.getView(R.id.flow_layout);
        List<JsonObject> mHotList = object.getList("data_list");
        // Chips from a previous bind are removed first, since the holder is reused.
        flowLayout.removeAllViews();
        for (int i = 0; i < mHotList.size(); i++) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.item_material_filter_title, null);
            TextView tvItem = (TextView) itemView.findViewById(R.id.tv_material_filter_item_content);
            final JsonObject filterItem = mHotList.get(i);
            tvItem.setBackgroundResource(!filterItem.getBool("isCheck") ? R.drawable.bg_shape_border_gray_large_radius : R.drawable.blue_bg_border_shape_radius);
            tvItem.setText(filterItem.get("title"));
            tvItem.setTextColor(filterItem.getBool("isCheck") ? Utils.getColor(R.color.color_00ccff) : Utils.getColor(R.color.text_color_222222));
            // Each chip gets the parent's type copied into it before it can be posted with event
            // 33.
            filterItem.put("type", object.get("type"));
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap that ViewUtils.isFastClick reports as too quick posts nothing.
                    if (ViewUtils.isFastClick()) {
                        return;
                    }
                    EventBus.getDefault().post(new CommenEvent<>(33, filterItem));
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.bottomMargin = Utils.dp2px(context, 5);
            params.topMargin = Utils.dp2px(context, 5);
            params.leftMargin = Utils.dp2px(context, 5);
            params.rightMargin = Utils.dp2px(context, 5);
            // Chips are 34 units high, with a 5-unit margin on every side.
            params.height = Utils.dp2px(context, 34);
            tvItem.setLayoutParams(params);
            flowLayout.addView(tvItem);
        }
    }

    /**
     * Shows one of three chart layouts, chosen by chart_data.type (pie, bar or line), hides the
     * other two, and passes the chart data to the matching manager. When chart_data is absent,
     * nothing is changed, including the click listener.
     */
    private void bindChart(final Context context, final BaseViewHolder holder, final JsonObject object) {
        JsonObject chartData = object.getJsonObject("chart_data");
        if (chartData != null) {
            String chartType = chartData.get("type");
            if (TextUtils.equals(chartType, "pie")) {
                holder.setGone(R.id.item_chart_pie, true)
                        .setGone(R.id.item_chart_bar, false)
                        .setGone(R.id.item_chart_line, false)
                        .setText(R.id.tv_chart_pie_title, object.get("header"));
                PieChart piechart = (PieChart) holder.getView(R.id.pie_chart_item);
                PieChartManager pieChartManager = new PieChartManager(piechart);
                pieChartManager.setChartData(chartData);
            } else if (TextUtils.equals(chartType, "bar")) {
                holder.setGone(R.id.item_chart_pie, false)
                        .setGone(R.id.item_chart_bar, true)
                        .setGone(R.id.item_chart_line, false)
                        .setText(R.id.tv_chart_bar_title, object.get("header"));
                BarGraphView barChartGraph = (BarGraphView) holder.getView(R.id.bar_chart_graph);
                RecyclerView rvLegend = (RecyclerView) holder.getView(R.id.rv_legend);
                BarChartManager barChartManager = new BarChartManager(barChartGraph, rvLegend);
                barChartManager.setChartData(chartData);
            } else if (TextUtils.equals(chartType, "line")) {
                holder.setGone(R.id.item_chart_pie, false)
                        .setGone(R.id.item_chart_bar, false)
                        .setGone(R.id.item_chart_line, true)
                        .setText(R.id.tv_chart_line_title, object.get("header"));
                LineChartView lineChartItem = (LineChartView) holder.getView(R.id.line_chart_item);
                RecyclerView rvLegend = (RecyclerView) holder.getView(R.id.rv_line_chart_legend);
                LineChartManager lineChartManager = new LineChartManager(lineChartItem, rvLegend);
                lineChartManager.setChartData(chartData);
            }
            // Any other chart type leaves layout visibility as the last bind set it, but the row
            // still gets the click listener.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.startAction(context, object.get("action"), object.get("action_url"));
                }
            });
        }
    }

    /**
     * Binds a folder or material entry in one of two modes set by its type flag. In selection mode
     * the check icon is visible, and a tap flips isCheck and redraws just this row. Otherwise the
     * icon is hidden and a tap opens the entry's action.
     */
    private void bindFolderItem(final Context context, final BaseRvNoTypeAdapter adapter, final BaseViewHolder helper, Object item) {
        final JsonObject object = (JsonObject) item;
        helper.setText(R.id.tv_mine_material_title, object.get("title"))
                .setGone(R.id.iv_mine_material_check, object.getBool("type"))
                .setImageResource(R.id.iv_mine_material_check, object.getBool("isCheck") ? R.drawable.ic_folder_check : R.drawable.ic_folder_uncheck);
        AppImageLoader.loadImageWithPlaceholder(context, (ImageView) helper.getView(R.id.riv_mine_material),
                Utils.getFullUrl(object.get("image")), R.drawable.material_fail);
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (object.getBool("type")) {
                    object.put("isCheck", !object.getBool("isCheck"));
                    // notifyItemChanged with the current adapter position redraws only this row,
                    // so the icon picks up the new isCheck.
                    adapter.notifyItemChanged(helper.getAdapterPosition());
                } else {
                    Utils.startAction(context, object.get("action"), object.get("action_url"));
                }
            }
        });
    }

    /**
     * Shows a title with an optional color, a value, and a content line that is hidden when empty.
     * A tap passes the object to its action.
     */
    private void bindTitleValue(final Context context, BaseViewHolder holder, final JsonObject object) {
        bindSectionHead(context, holder, object);

        TextView titleView = (TextView) holder.getView(R.id.title);
        TextView valueView = (TextView) holder.getView(R.id.value);
        TextView contentView = (TextView) holder.getView(R.id.content);

        titleView.setText(object.get("title"));
        String color = object.get("color");
        // A non-empty color must be a string Color.parseColor accepts, or the call throws.
        if (!TextUtils.isEmpty(color)) {
            titleView.setTextColor(Color.parseColor(color));
        }
        valueView.setText(object.get("value"));
        String content = object.get("content");
        if (TextUtils.isEmpty(content)) {
            contentView.setVisibility(View.GONE);
        } else {
            contentView.setVisibility(View.VISIBLE);
            contentView.setText(content);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.startAction(context, object.get("action"), object.get("action_url"), null, object);
            }
        });

    }

    /**
     * The data sits in an ItemTypeIml wrapper. A tap opens the action only when has_buy is true,
     * and otherwise shows a centered toast.
     */
    private void bindNoticeItem(final Context context, final BaseRvNoTypeAdapter adapter, BaseViewHolder holder, Object item) {
        final JsonObject object = ((ItemTypeIml)item).data;
        holder.setText(R.id.tv_notice_title, object.get("title"))
                .setText(R.id.tv_notice_tip, object.getHtml("tip"));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (object.getBool("has_buy")) {
                    Utils.startAction(context, object.get("action"), object.get("action_url"));
                } else {
                    CustomToast.show("还没有拥有该课程哦", Gravity.CENTER);
                }
            }
        });
    }

    /**
     * Only the first data_list entry is shown. An empty list leaves the views and any earlier
     * click listener as they were.
     */
    private void bindTitleImageItem(final Context context, BaseViewHolder holder, JsonObject object) {
        bindSectionHead(context, holder, object);

        List<JsonObject> datas = object.getList("data_list");
        if (datas.size() > 0) {
            final JsonObject item = datas.get(0);
            TextView titleView = (TextView) holder.getView(R.id.title);
            TextView messageView = (TextView) holder.getView(R.id.message);
            ImageView imageView = (ImageView) holder.getView(R.id.image);
            TextView value1View = (TextView) holder.getView(R.id.value1);
            TextView value2View = (TextView) holder.getView(R.id.value2);

            titleView.setText(item.get("title"));
            String color = item.get("color");
            if (!TextUtils.isEmpty(color)) {
                titleView.setTextColor(Color.parseColor(color));
            }
            // The default profile drawable is used both while the image loads and when loading
            // fails.
            AppImageLoader.loadImageWithPlaceholderAndError(context, imageView, item.get("image"), R.drawable.default_profile, R.drawable.default_profile);
            messageView.setText(item.get("message"));
            value1View.setText(item.get("value1"));
            value2View.setText(item.get("value2"));

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.startAction(context, item.get("action"), item.get("action_url"), null, item);
                }
            });
        }
    }

    /**
     * isEmpty is computed once at bind time and captured by the click handler. With no group
     * number, the copy hint is blank and a tap shows a toast. Otherwise a tap copies the number to
     * the clipboard through ViewUtils.
     */
    private void bindQqGroupItem(final Context context, final BaseRvNoTypeAdapter adapter, BaseViewHolder holder, Object item) {
        final JsonObject object = ((ItemTypeIml)item).data;
        final boolean isEmpty = TextUtils.isEmpty(object.get("qq_group"));
        holder.setText(R.id.tv_qq_group_title, object.get("title"))
                .setText(R.id.tv_qq_group_num, object.getHtml("content"))
                .setText(R.id.tv_qq_group_copy, isEmpty ? "" : "点击复制群号");
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEmpty) {
                    CustomToast.show("请先购买课程");
                    return;
                }
                ViewUtils.copyToClipboard(context, object.get("qq_group"));
            }
        });
    }

    /**
     * Shows an order with image, name, price, pay status, an optional slanted stage tag and an
     * optional menu button from get_express. Each text part is hidden when its value is empty.
     */
    private void bindOrderItem(final Context context, BaseViewHolder holder, final JsonObject object) {
        bindSectionHead(context, holder, object);

        ImageView iv = (ImageView) holder.getView(R.id.iv_order_img);
        TextView tv_order_name = (TextView) holder.getView(R.id.tv_order_name);
        TextView tv_order_price = (TextView) holder.getView(R.id.tv_order_price);
        TextView tv_order_state = (TextView) holder.getView(R.id.tv_order_state);
        SlantedTextView tagRight = (SlantedTextView) holder.getView(R.id.stv_order_tag_right);

        AppImageLoader.loadImage(context, iv, object.get("image"));

        String orderName = object.get("name");
        if (!TextUtils.isEmpty(orderName)) {
            tv_order_name.setText(orderName);
            tv_order_name.setVisibility(View.VISIBLE);
        } else {
            tv_order_name.setVisibility(View.GONE);
        }
        JsonObject menuObject = object.getJsonObject("get_express");
        // The menu button and its divider appear only when get_express is an object. Its title and
        // action come from that nested object.
        holder.setGone(R.id.tv_order_menu, menuObject != null)
                .setGone(R.id.tv_divider, menuObject != null);
        if (menuObject != null) {
            holder.setText(R.id.tv_order_menu, menuObject.get("title"))
                    .setOnClickListener(R.id.tv_order_menu, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Utils.startAction(context, menuObject.get("action"), menuObject.get("action_url"));
                        }
                    });
        }

        String stage = object.get("stages");
        // The tag text is set before the visibility check, so an empty stage also clears the
        // previous text.
        tagRight.setSlantedText(stage);
        tagRight.setSlantedBackgroundColor(Utils.getColor(R.color.color_f23030));
        tagRight.setVisibility(TextUtils.isEmpty(stage) ? View.GONE : View.VISIBLE);

        String orderPrice = object.getHtml("money").toString();
        if (!TextUtils.isEmpty(orderPrice)) {
            tv_order_price.setText(orderPrice);
            tv_order_price.setVisibility(View.VISIBLE);
        } else {
            tv_order_price.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(object.get("pay_status"))) {
            // pay_status is parsed as HTML, so it may carry markup such as colors.
            tv_order_state.setText(Html.fromHtml(object.get("pay_status")));
            tv_order_state.setVisibility(View.VISIBLE);
        } else {
            tv_order_state.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.startAction(context, object.get("action"), object.get("action_url"));
            }
        });

    }

    /**
     * Binds a collapsible section header whose arrow and title color follow the section's expanded
     * state. A tap collapses or expands with animation, and expanding also scrolls the header to
     * the top of the list. When the call reports 0 changed rows, the section's tip is shown as a
     * toast.
     */
    private void bindExpandSection(final Context context, final BaseRvNoTypeAdapter adapter, BaseViewHolder helper, Object item) {
        final SectionOneItem section = (SectionOneItem) item;
        helper.setText(R.id.tv_expand_title, section.data.get("header"))
                .setImageResource(R.id.iv_arrow_up_down, !section.isExpanded() ? R.drawable.ic_arrow_down : R.drawable.ic_arrow_up)
                .setTextColor(R.id.tv_expand_title, section.isExpanded() ? Utils.getColor(R.color.color_05c0fd) : Utils.getColor(R.color.text_color_222222));
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int num;
                if (section.isExpanded()) {
                    num = adapter.collapse(helper.getAdapterPosition(), true);
                } else {
                    num = adapter.expand(helper.getAdapterPosition(), true);
                    // The parent RecyclerView's layout manager is cast to LinearLayoutManager, so
                    // this row type has to sit in a linear list.
                    LinearLayoutManager layoutManager = (LinearLayoutManager) ((RecyclerView) helper.itemView.getParent()).getLayoutManager();
                    layoutManager.scrollToPositionWithOffset(helper.getAdapterPosition(), 0);
                }
                if (num == 0) {
                    CustomToast.show((String) section.getTip(), Gravity.CENTER);
                }
            }
        });
    }

    /**
     * Sizes the container frame from a column width and the image ratio, then shows the first
     * data_list entry's image, title and message in it.
     */
    private void bindFrameBanner(final Context context, BaseViewHolder holder, JsonObject object) {
        bindSectionHead(context, holder, object);
        final FrameLayout imgFrame = (FrameLayout) holder.getView(R.id.container);
        float imgRatio = object.getFloat("img_ratio") <= 0 ? 1 : object.getFloat("img_ratio");
        List<JsonObject> dataList = object.getList("data_list");

        int columns = object.getInt("columns");
        dataList.size();

        int width = Utils.getScreenWidth(context);
        if (columns > 0) {
            // With columns 0 the full screen width is used. A width of 1080 px at ratio 2 then
            // gives a frame 540 px tall.
            width = (width - Utils.dp2px(context, 5) * (columns + 1)) / columns;
        }
        int height = width;
        if (imgRatio > 0.1) {
            height = (int) (width / imgRatio);
        }
        // The frame's existing layout params are changed in place and set back. This needs the
        // frame to already have params from its layout.
        ViewGroup.LayoutParams lp = imgFrame.getLayoutParams();
        lp.height = height;
        imgFrame.setLayoutParams(lp);
        if (dataList.size() > 0) {
            final JsonObject item = dataList.get(0);

            final ImageView imageView = (ImageView) holder.getView(R.id.imageView);
            final TextView title = (TextView) holder.getView(R.id.title);
            final TextView message = (TextView) holder.getView(R.id.message);

            AppImageLoader.loadImage(context, imageView, item.get("image"));
            title.setText(item.get("title"));

            String color = item.get("color");
            if (!TextUtils.isEmpty(color)) {
                // The same color is applied to both the title and the message.
                title.setTextColor(Color.parseColor(color));
                message.setTextColor(Color.parseColor(color));
            }
            message.setText(item.get("message"));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.startAction(context, item.get("action"), item.get("action_url"), null, item);
                }
            });
        }
    }

    /**
     * Shows a reply's HTML content and time. A tap opens the reply's action.
     */
    private void bindSimpleReply(final Context context, final BaseRvNoTypeAdapter adapter, BaseViewHolder helper, Object item) {
        final JsonObject object = (JsonObject) item;
        helper.setText(R.id.tv_reply_title, object.getHtml("content"))
                .setText(R.id.tv_reply_time, object.get("pub_time"));
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.startAction(context, object.get("action"), object.get("action_url"));
            }
        });
    }

    /**
     * Only the first data_list entry fills the course row: image, name, message and two values. An
     * empty list leaves the views as they were.
     */
    private void bindCourseList(final Context context, BaseViewHolder holder, JsonObject object) {
        bindSectionHead(context, holder, object);

        List<JsonObject> datas = object.getList("data_list");
        if (datas.size() > 0) {
            final JsonObject item = datas.get(0);
            ImageView image = (ImageView) holder.getView(R.id.iv_image);
            TextView title = (TextView) holder.getView(R.id.tv_course_name);
            TextView message = (TextView) holder.getView(R.id.tv_message);
            TextView value1 = (TextView) holder.getView(R.id.tv_price);
            TextView value2 = (TextView) holder.getView(R.id.tv_buy_num);
            AppImageLoader.loadImage(context, image, item.get("image"));
            title.setText(item.get("title"));
            message.setText(item.get("message"));
            value1.setText(item.get("value1"));
            value2.setText(item.get("value2"));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.startAction(context, item.get("action"), item.get("action_url"), null, item);
                }
            });
        }
    }

    /**
     * Shows chapter and section titles and a question count styled as a tag. In show_mode the
     * arrow becomes a check box, and a tap flips selected and redraws the whole adapter. Otherwise
     * the arrow points right and a tap opens the action.
     */
    private void bindChapterQuestion(final Context context, final BaseRvNoTypeAdapter adapter, BaseViewHolder helper, Object item) {
        final JsonObject object = (JsonObject) item;
        helper.setText(R.id.chapter, object.get("chapter_title"))
                .setText(R.id.question, object.get("section_title"))
                .setText(R.id.count, object.get("question_count") + "道题");
        Utils.setTagStyle(context, (TextView) helper.getView(R.id.count), R.drawable.stroke_corner_common_bg, Utils.getColor(R.color.color_05c0fd), false);
        ImageView arrowView = (ImageView) helper.getView(R.id.iv_arrow_icon);

        boolean showMode = object.getBool("show_mode");
        if (showMode) {
            arrowView.setImageResource(object.getBool("selected") ? R.drawable.ic_folder_check : R.drawable.ic_folder_uncheck);
            helper.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    object.put("selected", !object.getBool("selected"));
                    adapter.notifyDataSetChanged();
                }
            });
        } else {
            arrowView.setImageResource(R.drawable.ic_arrow_right);
            helper.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.startAction(context, object.get("action"), object.get("action_url"));
                }
            });
        }

    }

    /**
     * Shows the first data_list entry the same way as bindCourseList, with the same view ids and
     * the same click behavior.
     */
    private void bindCourseSummary(final Context context, BaseViewHolder holder, JsonObject object) {
        bindSectionHead(context, holder, object);

        List<JsonObject> datas = object.getList("data_list");
        if (datas.size() > 0) {
            final JsonObject item = datas.get(0);
            ImageView image = (ImageView) holder.getView(R.id.iv_image);
            TextView title = (TextView) holder.getView(R.id.tv_course_name);
            TextView message = (TextView) holder.getView(R.id.tv_message);
            TextView value1 = (TextView) holder.getView(R.id.tv_price);
            TextView value2 = (TextView) holder.getView(R.id.tv_buy_num);
            AppImageLoader.loadImage(context, image, item.get("image"));
            title.setText(item.get("title"));
            message.setText(item.get("message"));
            value1.setText(item.get("value1"));
            value2.setText(item.get("value2"));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.startAction(context, item.get("action"), item.get("action_url"), null, item);
                }
            });
        }
    }

    /**
     * Binds a question material with a title, a question count, a zoomable image and an export
     * button, in one of two modes set by show_mode. In selection mode, both the export button and
     * the row flip the selected flag of the entry at this position and redraw the adapter.
     * Otherwise the export button opens action, and the row opens the appraise action or, when
     * that is missing, a marking list screen.
     */
    private void bindQuestionImage(final Context context, final BaseRvNoTypeAdapter adapter, BaseViewHolder helper, Object item) {
        final JsonObject object = (JsonObject) item;
        TextView title = (TextView) helper.getView(R.id.title);
        TextView count = (TextView) helper.getView(R.id.count);
        ImageView export = (ImageView) helper.getView(R.id.export);
        RoundedImageView image = (RoundedImageView) helper.getView(R.id.image);
        title.setText(object.getHtml("title"));
        count.setText(object.get("question_count") + "道题");
        Utils.setTagStyle(context, count, R.drawable.stroke_corner_common_bg, Utils.getColor(R.color.color_05c0fd), false);
        final String imageUrl = object.get("image");
        // The image loads with the application context rather than the row's context.
        AppImageLoader.loadImage(HSApplication.getAppContext(), image, imageUrl);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> urls = new ArrayList<String>();
                urls.add(imageUrl);
                Intent imageIntent = new Intent(context, FullImageBaseViewActivity.class);
                imageIntent.putExtra("has_large_image", true);
                imageIntent.putStringArrayListExtra("image_urls", urls);
                context.startActivity(imageIntent);
            }
        });
        // The export button is hidden when action is empty. In show_mode, the listener set below
        // replaces this one.
        final String action = object.get("action");
        if (TextUtils.isEmpty(action)) {
            export.setVisibility(View.GONE);
        } else {
            export.setVisibility(View.VISIBLE);
            final String url = object.get("action_url");
            export.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.startAction(context, action, url, null, object);
                }
            });
        }

        if (object.getBool("show_mode")) {
            export.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean showMode = object.getBool("show_mode");
                    if (showMode) {
                        // The flag is written to the entry at this holder's adapter position. The
                        // new value is the opposite of this bind's object flag.
                        JsonObject jsonObject = (JsonObject)adapter.getData().get(helper.getAdapterPosition());
                        jsonObject.put("selected", !object.getBool("selected"));
                        adapter.notifyDataSetChanged();
                    }
                }
            });

            export.setImageResource(object.getBool("selected") ? R.drawable.ic_folder_check : R.drawable.ic_folder_uncheck);
        } else {

            export.setImageResource(R.drawable.material_download);

        }

        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                boolean showMode = object.getBool("show_mode");
                if (showMode) {
                    JsonObject jsonObject = (JsonObject)adapter.getData().get(helper.getAdapterPosition());
                    jsonObject.put("selected", !object.getBool("selected"));
                    adapter.notifyDataSetChanged();
                } else {
                    String appraiseAction = object.get("appraise_action");
                    String appraiseUrl = object.get("appraise_action_url");
                    // The appraise route is used only when both its action and its URL are
                    // non-empty.
                    if (!TextUtils.isEmpty(appraiseAction) && !TextUtils.isEmpty(appraiseUrl)) {
                        Utils.startAction(context, appraiseAction, appraiseUrl);
                    } else {
                        String materialId = object.get("material_id");
                        Intent intent = new Intent(context, MarkSectionListActivity.class);
                        String type = object.get("type");
                        // Fallback: builds a relative URL such as
                        // question/markSec?material_id=12&type=2 and opens MarkSectionListActivity
                        // with it and the title.
                        String mUrl = "question/markSec?material_id=" + materialId;
                        intent.putExtra("url", mUrl + "&type=" + type);
                        intent.putExtra("title", object.get("title"));
                        context.startActivity(intent);
                    }
                }

            }
        });
    }

    /**
     * Shows a teacher card with image, name, title, gender from getGender, guide, school and
     * college. A tap passes the object to its action.
     */
    private void bindTeacherCard(final Context context, BaseViewHolder holder, JsonObject object) {
        bindSectionHead(context, holder, object);

        AppImageLoader.loadImageWithPlaceholder(context, (ImageView) holder.getView(R.id.image), object.get("image"), R.drawable.default_teacher_head);
        TextView name = (TextView) holder.getView(R.id.name);
        TextView title = (TextView) holder.getView(R.id.title);
        TextView gender = (TextView) holder.getView(R.id.gender);
        TextView guide = (TextView) holder.getView(R.id.guide);
        TextView school = (TextView) holder.getView(R.id.school);
        TextView college = (TextView) holder.getView(R.id.college);
        gender.setText(object.getGender());
        guide.setText(object.get("guide"));
        school.setText(object.get("school"));
        college.setText(object.get("college"));

        name.setText(object.get("name"));
        title.setText(object.get("title"));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.startAction(context, object.get("action"), object.get("action_url"), null, object);
            }
        });
    }

    /**
     * Shows a paper type's title, its score, the graded count as read/total, and a progress bar.
     * Read 3 of 8 gives (int)(3 * 100 / 8) = 37, and a total of 0 gives 0 without dividing. A tap
     * opens the action with score and title in a Bundle.
     */
    private void bindPaperType(final Context context, final BaseRvNoTypeAdapter adapter, BaseViewHolder helper, Object item) {
        final ItemTypeIml chapterData = (ItemTypeIml) item;
        int readNum = chapterData.data.getInt("read_number");
        int paperNum = chapterData.data.getInt("exam_number");
        String correct = "已批改" + readNum + "/" + paperNum;
        helper.setText(R.id.tv_paper_type_num, chapterData.data.get("title"))
                .setText(R.id.tv_paper_type_score, chapterData.data.get("score") + "分")
                .setText(R.id.tv_paper_correct_state, correct)
                .setProgress(R.id.pb_correct_progress, paperNum == 0 ? 0 : (int) (readNum * 1.0f * 100 / paperNum));
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Bundle b = new Bundle();
                b.putString("score", chapterData.data.get("score"));
                b.putString("title", chapterData.data.get("title"));
                Utils.startAction(context, chapterData.data.get("action"), chapterData.data.get("action_url"), b,null);
            }
        });
    }

    /**
     * The first data_list entry supplies the hint and the target, and the Bundle carries search
     * set to true and the title. An empty list leaves the search view unchanged.
     */
    private void bindSearchBar(final Context context, BaseViewHolder holder, JsonObject object) {
        bindSectionHead(context, holder, object);

        CommonSearchView commonSearchView = (CommonSearchView) holder.getView(R.id.searchView);
        List<JsonObject> lists = object.getList("data_list");
        if (lists.size() > 0) {
            final JsonObject item = lists.get(0);
            commonSearchView.setHint(item.get("title"));
            final Bundle b = new Bundle();
            b.putBoolean("search", true);
            b.putString("title", item.get("title"));
            commonSearchView.setClickMode(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.startAction(context, item.get("action"), item.get("action_url"), b,null);
                }
            });
        }
    }

    /**
     * Toggles the section at this position without animation. The position is read at tap time, so
     * it reflects any moves since binding.
     */
    private void bindExpandItem(final Context context, final BaseRvNoTypeAdapter adapter, BaseViewHolder helper, Object object) {
        final SectionOneItem section = (SectionOneItem) object;
        helper.setText(R.id.tv_expand_title, section.data.get("title"));
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = helper.getAdapterPosition();
                if (section.isExpanded()) {
                    adapter.collapse(position);
                } else {
                    adapter.expand(position);
                }
            }
        });
    }

    /**
     * columns is read as a float, so a value like 2.5 shows two and a half images across the
     * screen. With 1080 px, a 15 px gap and 2.5 columns, the width is (1080 - 15 * 2) / 2.5 = 420
     * px, because only the whole part of columns counts as gaps. A ratio of 1.4 then gives a
     * height of 300 px.
     */
    private void bindHorizontalImages(final Context context, BaseViewHolder holder, JsonObject item) {
        bindSectionHead(context, holder, item);
        final float columns = item.getFloat("columns") <= 0 ? 1 : item.getFloat("columns");
        LinearLayout container = (LinearLayout) holder.getView(R.id.container);
        LinearLayout imagesLayout = new LinearLayout(context);
        imagesLayout.setPadding(Utils.dp2px(context, 10), 0, 0, 0);
        final int width = Utils.getScreenWidth(context);
        float imgRatio = item.getFloat("img_ratio") <= 0 ? 1 : item.getFloat("img_ratio");
        List<JsonObject> datas = item.getList("data_list");
        imagesLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        int w = (int) ((width - Utils.dp2px(context, 5) * (int) columns) / columns);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, (int) (w / imgRatio));
        lp.rightMargin = Utils.dp2px(context, 5);
        // Every image shares one params object, so all images have the same size and right margin.
        for (final JsonObject data : datas) {
            final RoundedImageView imageView = new RoundedImageView(context);
            imageView.setCornerRadius(Utils.dp2px(context, 5));
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setLayoutParams(lp);
            AppImageLoader.loadImage(context, imageView, data.get("image"));
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.startAction(context, data.get("action"), data.get("action_url"), null, data);
                }
            });
            imagesLayout.addView(imageView);
        }
        // The scroll bar is hidden, and the strip wraps its content inside the container.
        HorizontalScrollView rootView = new HorizontalScrollView(context);
        rootView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        rootView.setHorizontalScrollBarEnabled(false);
        rootView.addView(imagesLayout);
        // The container is cleared only after the new scroll view is built, and then gets it as
        // its single child.
        container.removeAllViews();
        container.addView(rootView);
    }

    private void bindCorrectPaper(final Context context, final BaseRvNoTypeAdapter adapter, BaseViewHolder helper, Object item) {
        final JsonObject object = (JsonObject) item;
        helper.setText(R.id.tv_correct_paper_title, object.get("appraise_name"))
                .setText(R.id.tv_correct_deadline, object.get("deadline"))
                .setText(R.id.tv_correct_num, object.get("correct_status"));
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.startAction(context, object.get("action"), object.get("action_url"));
            }
        });
    }

    /**
     * Shows the first data_list entry as a colored foot text. When the list is empty, the whole
     * row is hidden.
     */
    private void bindFootText(final Context context, BaseViewHolder holder, JsonObject object) {
        bindSectionHead(context, holder, object);
        TextView textView = (TextView) holder.getView(R.id.foot_text);

        List<JsonObject> texts = object.getList("data_list");

        if (texts.size() > 0) {
            // The row is made visible again here, because an earlier bind with an empty list may
            // have hidden it.
            holder.itemView.setVisibility(View.VISIBLE);
            final JsonObject first = texts.get(0);

            String color = first.get("color");
            if (!TextUtils.isEmpty(color)) {
                textView.setTextColor(Color.parseColor(color));
            }
            textView.setText(first.get("title"));

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // With no action, the item's message is shown as a toast. Utils.startAction
                    // is still called afterwards.
                    if (TextUtils.isEmpty(first.get("action"))) {
                        CustomToast.show(first.get("message"));
                    }

                    Utils.startAction(context, first.get("action"), first.get("action_url"), null, first);
                }
            });
        } else {
            holder.itemView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the exam type title and its score. No click handler is set.
     */
    private void bindExamType(final Context context, final BaseRvNoTypeAdapter adapter, BaseViewHolder helper, Object item) {
        final JsonObject object = (JsonObject) item;
        helper.setText(R.id.tv_exam_type, object.get("title"))
                .setText(R.id.tv_exam_score_type, object.get("score"));
    }

    /**
     * Binds a news row either as a pinned one-line row or as a full card. The full card has an
     * image, a title, a summary cut to 35 characters, an optional type tag and a comment count.
     */
    private void bindNewsItem(final Context context, BaseViewHolder holder, final JsonObject object) {
        bindSectionHead(context, holder, object);
        final boolean onTop = object.getBool("ontop");

        // item_topic_top is shown when ontop is true, and item_news_normal when it is false.
        holder.setGone(R.id.item_topic_top, onTop)
                .setGone(R.id.item_news_normal, !onTop);

        // show news as topics
        if (onTop) {
            TextView tvOnTop = (TextView) holder.getView(R.id.ontop);
            Utils.setTagStyle(context, tvOnTop, R.drawable.stroke_corner_common_bg,
                    context.getResources().getColor(R.color.topic_ontop_text_color), false);
            TextView tvTitle = (TextView) holder.getView(R.id.title);
            tvTitle.setText(object.getHtml("title"));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.startAction(context, object.get("action"), object.get("action_url"));
                }
            });
        } else {
            AppImageLoader.loadImageWithPlaceholderAndError(context, (ImageView) holder.getView(R.id.image), object.get("image"),
                    R.drawable.default_image, R.drawable.news_fail);
            ((TextView) holder.getView(R.id.title)).setText(object.getHtml("title"));
            ((TextView) holder.getView(R.id.summary)).setText(Utils.ellipsize(object.get("summary"), 35, "..."));
            String type = object.get("type");
            TextView tvType = (TextView) holder.getView(R.id.type);
            if (!TextUtils.isEmpty(type)) {
                tvType.setVisibility(View.VISIBLE);
                tvType.setText(type);
                // background && color
                Utils.setTagStyle(context, tvType, R.drawable.solid_corner_common_bg, object.get("type_color"), true);
                // An empty click listener makes the tag clickable, so taps on the tag are taken by
                // it and do not open the row.
                tvType.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
            } else {
                tvType.setVisibility(View.GONE);
            }
            ((TextView) holder.getView(R.id.comment)).setText(String.format(context.getString(R.string.news_list_comment_count), object.getInt("reply_count")));
            // The full card passes uid and reply_url in a Bundle together with the object.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle b = new Bundle();
                    b.putString("uid", object.get("uid"));
                    b.putString("reply_url", object.get("reply_url"));
                    Utils.startAction(context, object.get("action"), object.get("action_url"), b, object);
                }
            });
        }
    }

    /**
     * Shows an exam record's name, time and HTML status. A tap opens its action.
     */
    private void bindExamRecord(final Context context, final BaseRvNoTypeAdapter adapter, BaseViewHolder helper, Object item) {
        final JsonObject mExamItem = (JsonObject) item;
        helper.setText(R.id.tv_exam_record_title, mExamItem.get("appraise_name"))
                .setText(R.id.tv_exam_record_time, mExamItem.get("exam_time"))
                .setText(R.id.tv_exam_record_state, mExamItem.getHtml("exam_status"));
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.startAction(context, mExamItem.get("action"), mExamItem.get("action_url"));
            }
        });
    }

    /**
     * Binds a material card with a title, a notice or summary, a video marker, a question count, a
     * zoomable image, an optional selection check, a linked topic area and a follow button. The
     * follow button sends material/setAttention. After success it turns grey, is disabled, and
     * CommenEvent code 48 is posted.
     */
    private void bindMaterialTopic(final Context context, BaseViewHolder holder, final JsonObject item) {
        bindSectionHead(context, holder, item);

        ImageView iconView = (ImageView) holder.getView(R.id.iv_icon);
        TextView titleView = (TextView) holder.getView(R.id.title);
        TextView summaryView = (TextView) holder.getView(R.id.summary);
        TextView countView = (TextView) holder.getView(R.id.count);
        ImageView imageView = (ImageView) holder.getView(R.id.image);
        LinearLayout llMaterialTopicArea = (LinearLayout) holder.getView(R.id.ll_material_topic_area);
        titleView.setText(item.getHtml("title"));

        String notice = item.get("notice");
        // A non-empty notice replaces the summary. The line is hidden when the chosen text is
        // blank after trimming.
        summaryView.setText(TextUtils.isEmpty(notice) ? item.get("summary") : notice);
        if (TextUtils.isEmpty(summaryView.getText().toString().trim())) {
            summaryView.setVisibility(View.GONE);
        } else {
            summaryView.setVisibility(View.VISIBLE);
        }
        iconView.setVisibility(item.getBool("has_video") ? View.VISIBLE : View.GONE);

        // The count is placed into a string resource and the result is parsed as HTML, so the
        // resource can carry markup around the number.
        countView.setText(Html.fromHtml(String.format(context.getString(R.string.show_material_count),
                item.getInt("question_count"))));
        countView.setBackgroundResource(R.drawable.stroke_corner_common_bg_large);
        countView.setTextColor(Utils.getColor(R.color.color_606060));
        final String imageUrl = item.get("image");
        AppImageLoader.loadImageWithPlaceholder(context, imageView, imageUrl, R.drawable.material_fail);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> urls = new ArrayList<String>();
                urls.add(imageUrl);
                Intent imageIntent = new Intent(context, FullImageBaseViewActivity.class);
                imageIntent.putExtra("has_large_image", true);
                imageIntent.putStringArrayListExtra("image_urls", urls);
                context.startActivity(imageIntent);
            }
        });


        holder.setImageResource(R.id.iv_material_select,
                item.getBool("isCheck") ? R.drawable.ic_folder_check : R.drawable.ic_folder_uncheck);
        // BaseViewHolder.setVisible switches between VISIBLE and INVISIBLE, so the check keeps its
        // space when extend is false.
        holder.setVisible(R.id.iv_material_select, item.getBool("extend"))
                .setOnClickListener(R.id.iv_material_select, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        item.put("isCheck", !item.getBool("isCheck"));
                        // The adapter is found through the item view's parent RecyclerView and
                        // cast to BaseQuickAdapter. Only this row is then redrawn to show the new
                        // isCheck.
                        RecyclerView.Adapter a = ((RecyclerView) holder.itemView.getParent()).getAdapter();
                        ((BaseQuickAdapter) a).notifyItemChanged(holder.getAdapterPosition());
                    }
                });
        holder.setText(R.id.tv_topic_text, item.get("topic_info"));
        llMaterialTopicArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.startAction(context, item.get("topic_action"), item.get("topic_action_url"));
            }
        });
        holder.setBackgroundRes(R.id.ll_status_mark,
                item.getBool("is_attention") ? R.drawable.bg_gray_radius : R.drawable.blue_bg_shape_radius)
                .setImageResource(R.id.iv_material_mark,
                        item.getBool("is_attention") ? R.drawable.ic_complete_icon : R.drawable.ic_add_icon);
        // The follow button is disabled once is_attention is true, so a material already followed
        // cannot be followed again from this row.
        holder.getView(R.id.ll_status_mark).setEnabled(!item.getBool("is_attention"));
        holder.setOnClickListener(R.id.ll_status_mark, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomProgress customProgress = new CustomProgress.Builder(context).create();
                customProgress.show();
                UrlHelper helper = new UrlHelper("material/setAttention");
                helper.addParam("material_id", item.get("uid"));
                HttpHelper httpHelper = new HttpHelper(context);
                httpHelper.request(helper, new HttpHelper.HttpListener() {
                    @Override
                    public void onSuccess(JsonObject json, int type) {
                        CustomToast.show(json.get("msg"));
                        // The success path changes only the views and posts event 48. is_attention
                        // in the bound object is left as it was.
                        holder.setBackgroundRes(R.id.ll_status_mark, R.drawable.bg_gray_radius)
                                .setImageResource(R.id.iv_material_mark, R.drawable.ic_complete_icon);
                        holder.getView(R.id.ll_status_mark).setEnabled(false);
                        EventBus.getDefault().post(new CommenEvent<>(48));
                    }

                    @Override
                    public boolean onError(JsonObject json, int type, boolean netError) {
                        CustomToast.show(json.get("msg"));
                        return false;
                    }

                    @Override
                    public boolean onFinish(int type) {
                        customProgress.dismiss();
                        return false;
                    }
                });
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.startAction(context, item.get("action"), item.get("action_url"), null, item);
            }
        });
    }

    /**
     * Shows a question's page number in a CircleStateView and picks its state from the
     * ExamPageInfo in the wrapper's extra field. A tap finishes the exam card screen when that is
     * the current context, then posts CommenEvent code 25 with the page.
     */
    private void  bindExamIndex(final Context context, final BaseRvNoTypeAdapter adapter, BaseViewHolder helper, Object item) {
        ItemTypeIml stItem = (ItemTypeIml) item;
        final JsonObject data = stItem.data;
        final ExamPageInfo examPage = (ExamPageInfo) stItem.extra;
        data.get("question_type");
        CircleStateView csvExamIndex = (CircleStateView) helper.getView(R.id.csv_exam_index);
        csvExamIndex.setText(String.valueOf(examPage.getQuestionPageIndex()));

        int commitStatus = examPage.getCommitStatus();

        // Mapping: for commit status 0 or 1, an answered page gets state 0 and an unanswered one
        // state 1. For status 2, result 1 gives 0, result 0 gives 3 and result 2 gives 2. Any
        // other status or result leaves the state from the previous bind.
        if (commitStatus == 0) {
            csvExamIndex.setState(examPage.isHasSolute() ? 0 : 1);
        } else if (commitStatus == 1) {
            csvExamIndex.setState(examPage.isHasSolute() ? 0 : 1);
        } else if (commitStatus == 2) {
            int correctResultState = examPage.getCorrectResultState();
            if (correctResultState == 1) {
                csvExamIndex.setState(0);
            } else if (correctResultState == 0) {
                csvExamIndex.setState(3);
            } else if (correctResultState == 2) {
                csvExamIndex.setState(2);
            }
        }

        helper.setOnClickListener(R.id.csv_exam_index, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (context instanceof ExamCardInfoActivity) {
                    ((ExamCardInfoActivity) context).finish();
                }
                EventBus.getDefault().post(new CommenEvent<>(25, examPage));
            }
        });
    }

    /**
     * Shows an attachment's icon, name, message and title, with a file icon as placeholder. Only
     * the attachment block, not the whole row, opens the action.
     */
    private void bindAttachment(final Context context, BaseViewHolder holder, final JsonObject object) {
        bindSectionHead(context, holder, object);
        ImageView ivAttach = (ImageView) holder.getView(R.id.iv_attach);
        TextView tvAttachName = (TextView) holder.getView(R.id.tv_attach_name);
        TextView tvAttachMessage = (TextView) holder.getView(R.id.tv_attach_message);
        TextView tvAttachTitle = (TextView) holder.getView(R.id.tv_attach_title);
        View attachView = holder.getView(R.id.ll_attach_view);

        final String imagePath = object.get("image");
        final String attachName = object.get("name");
        final String message = object.get("message");
        final String title = object.get("title");

        AppImageLoader.loadImageWithPlaceholder(context, ivAttach, imagePath, R.drawable.ic_file_default);
        tvAttachName.setText(attachName);
        tvAttachMessage.setText(message);
        tvAttachTitle.setText(title);

        attachView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.startAction(context, object.get("action"), object.get("action_url"), null, object);
            }
        });
    }

    /**
     * Sets the single text only when the wrapper has data, so a null data field leaves the old
     * text.
     */
    private void bindTextSingle(final Context context, final BaseRvNoTypeAdapter adapter, BaseViewHolder helper, Object item) {
        ItemTypeIml stItem = (ItemTypeIml) item;
        final JsonObject data = stItem.data;
        if (data != null) {
            helper.setText(R.id.tv_text_single, data.get("title"));
        }
    }

    private void bindCourseCardSecond(Context context, BaseViewHolder holder, JsonObject item) {
        this.bindCourseInfo(context, holder, item);
    }


    /**
     * card_type 1 selects one icon and any other value selects the other. The card name and the
     * expiry text are each written to two views.
     */
    private void bindAnswerCard(final Context context, final BaseRvNoTypeAdapter adapter, BaseViewHolder helper, Object item) {
        JsonObject object = (JsonObject) item;
        helper.setImageResource(R.id.riv_answer_card_icon, object.getInt("card_type") == 1 ? R.drawable.ic_answer_second : R.drawable.ic_answer_month)
                .setText(R.id.tv_card_title_mine, object.get("card_name"))
                .setText(R.id.tv_card_title, object.get("card_name"))
                .setText(R.id.tv_card_rest_mine, object.get("is_expire"))
                .setText(R.id.tv_card_state, object.get("is_expire"))
                .setText(R.id.tv_card_time, object.get("expire_time"));
    }

    private void bindCourseCardThird(Context context, BaseViewHolder holder, JsonObject item) {
        this.bindCourseInfo(context, holder, item);
    }

    /**
     * Binds a price option: price, card count or expiry, the original price with a strike-through,
     * and a selected look when the AnswerMemberPriceManager selection map has this position. A tap
     * records the selection, posts CommenEvent code 24 with the option, and redraws the whole list
     * so every option re-reads the map.
     */
    private void bindAnswerTag(final Context context, final BaseRvNoTypeAdapter adapter, BaseViewHolder helper, Object item) {
        final JsonObject object = (JsonObject) item;
        String cardNum = object.get("card_num");
        helper.setText(R.id.tv_answer_tag_price, object.get("price"))
                .setText(R.id.tv_answer_tag_origin_price, TextUtils.isEmpty(cardNum) ? object.get("expire_time") : cardNum);

        TextView pvOriginPrice = (TextView) helper.getView(R.id.pv_answer_tag_origin_price);
        pvOriginPrice.setText(object.get("price_origin"));
        pvOriginPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //加中划线
        // This second setFlags call replaces the first and leaves strike-through together with
        // anti-aliasing.
        pvOriginPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); // 设置中划线并加清晰
        // The position is captured at bind time, so the click records the position the row had
        // when it was bound.
        final int position = helper.getAdapterPosition();
        if (AnswerMemberPriceManager.getInstance().getSelectedMap().containsKey(position)) {
            helper.getView(R.id.rl_item_answer_tag).setSelected(true);
            helper.getView(R.id.tv_answer_tag_origin_price).setSelected(true);
            helper.getView(R.id.tv_answer_tag_price).setSelected(true);

        } else {
            helper.getView(R.id.rl_item_answer_tag).setSelected(false);
            helper.getView(R.id.tv_answer_tag_origin_price).setSelected(false);
            helper.getView(R.id.tv_answer_tag_price).setSelected(false);
        }
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnswerMemberPriceManager.getInstance().select(position, object);
                EventBus.getDefault().post(new CommenEvent<>(24, object));
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void bindCourseCardFourth(Context context, BaseViewHolder holder, JsonObject item) {
        this.bindCourseInfo(context, holder, item);
    }

    /**
     * Binds a word row that is either a plain HS_dict_word or a WordChapterContentItem wrapping
     * one, and the two kinds get different text colors. The delete button reports the word and its
     * position to the adapter's swipe listener when one is set. The content area opens
     * RememberWordActivity in mode 5 for the word.
     */
    private void bindWordError(final Context context, final BaseRvNoTypeAdapter
            adapter, BaseViewHolder helper, Object object) {
        HS_dict_word word;
        if (object instanceof HS_dict_word) {
            word = (HS_dict_word) object;
        } else {
            word = ((WordChapterContentItem) object).word;
        }
        helper.setText(R.id.tv_word_error_en, word.getWord())
                .setText(R.id.tv_word_error_zh, word.getMean());
        if (object instanceof HS_dict_word) {
            helper.setTextColor(R.id.tv_word_error_zh, Utils.getColor(R.color.text_color_333333))
                    .setTextColor(R.id.tv_word_error_en, Utils.getColor(R.color.text_color_333333));
        } else {
            helper.setTextColor(R.id.tv_word_error_zh, Utils.getColor(R.color.color_666666))
                    .setTextColor(R.id.tv_word_error_en, Utils.getColor(R.color.color_666666));
        }
        // A final copy is needed because anonymous listeners can capture only effectively final
        // locals, and word is assigned in two branches.
        final HS_dict_word finalWord = word;
        helper.getView(R.id.tv_word_menu_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseRvNoTypeAdapter.OnSwipeListener mOnSwipeListener = adapter.getOnSwipeListener();
                if (mOnSwipeListener != null) {
                    mOnSwipeListener.onDelete(finalWord.getWord(), helper.getAdapterPosition());
                }
            }
        });
        helper.getView(R.id.ll_content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, RememberWordActivity.class);
                intent.putExtra("key_mode", 5);
                intent.putExtra("key_word", finalWord);
                context.startActivity(intent);
            }
        });

    }

    /**
     * Fills a course card shared by all four course card types. The secondary line shows the first
     * non-empty of message (as HTML, in orange), team name, days of validity, end date and
     * summary. The price block prefers a discount label to an original price, and two optional
     * value labels take their colors from color_v1 and color_v2.
     */
    private void bindCourseInfo(final Context context, BaseViewHolder holder, final JsonObject object) {
        bindSectionHead(context, holder, object);
        PriceView originPriceView = (PriceView) holder.getView(R.id.pv_origin_price);
        TextView discountView = (TextView) holder.getView(R.id.tv_course_discount);
        TextView priceView = (TextView) holder.getView(R.id.tv_course_price);
        TextView courseNameView = (TextView) holder.getView(R.id.tv_course_name);
        ImageView imageView = (ImageView) holder.getView(R.id.iv_course_img);
        TextView videoCountView = (TextView) holder.getView(R.id.tv_course_time);
        TextView buyNumView = (TextView) holder.getView(R.id.tv_course_amount);
        View videoCountRow = holder.getView(R.id.ll_video_count);
        TextView commonItemView = (TextView) holder.getView(R.id.tv_course_common_item);

        TextView courseAddView = (TextView) holder.getView(R.id.tv_course_value1);

        String message = object.get("message");
        String teamName = object.get("team_name");
        int showExpire = object.getInt("expire_days");
        int deadline = object.getInt("expire_time");
        String summary = object.get("summary");

        // Example: with message empty, team_name empty and expire_days 30, the line shows the
        // validity prefix followed by 30 and a day suffix, and expire_time is not read.
        if (!TextUtils.isEmpty(message)) {
            commonItemView.setText(Html.fromHtml(message));
            commonItemView.setTextColor(context.getResources().getColor(R.color.buy_price_orange));
            commonItemView.setVisibility(View.VISIBLE);
        } else if (!TextUtils.isEmpty(teamName)) {
            commonItemView.setText("主讲：" + teamName);
            commonItemView.setTextColor(context.getResources().getColor(R.color.gray));
            commonItemView.setVisibility(View.VISIBLE);
        } else if (showExpire > 0) {
            commonItemView.setText("有效期：" + showExpire + "天");
            commonItemView.setTextColor(context.getResources().getColor(R.color.common_header_bg));
            commonItemView.setVisibility(View.VISIBLE);
        } else if (deadline > 0) {
            // expire_time is passed to Utils.formatDate as a string. It is used only when neither
            // message, team name nor expire_days filled the line.
            commonItemView.setText("有效期至：" + Utils.formatDate(String.valueOf(deadline)));
            commonItemView.setTextColor(context.getResources().getColor(R.color.common_header_bg));
            commonItemView.setVisibility(View.VISIBLE);
        } else if (!TextUtils.isEmpty(summary)) {
            commonItemView.setText(summary);
            commonItemView.setVisibility(View.VISIBLE);
        } else {
            commonItemView.setVisibility(View.GONE);
        }
        String contain = object.get("contain");

        if (TextUtils.isEmpty(contain)) {
            videoCountRow.setVisibility(View.GONE);
        } else {
            videoCountView.setText(contain);
            videoCountRow.setVisibility(View.VISIBLE);
        }

        // Buy Number
        buyNumView.setVisibility(TextUtils.isEmpty(object.get("buy_count")) ? View.GONE : View.VISIBLE);
        buyNumView.setText(object.getHtml("buy_count"));

        String showPrice = object.getHtml("show_price").toString();
        // When show_price is empty, the whole price block is hidden, whatever the discount and
        // original price say.
        if (!TextUtils.isEmpty(showPrice)) {
            priceView.setText(showPrice);
            priceView.setVisibility(View.VISIBLE);

            String strDiscount = object.getHtml("price_discount").toString();
            String strOrigin = object.getHtml("price_origin").toString();
            // A discount label hides the original price. Only without a discount is the original
            // price shown, and requestLayout makes the PriceView measure itself again for the new
            // text.
            if (!TextUtils.isEmpty(strDiscount)) {
                discountView.setText(strDiscount);
                discountView.setVisibility(View.VISIBLE);
                originPriceView.setVisibility(View.GONE);
            } else if (!TextUtils.isEmpty(strOrigin)) {
                originPriceView.setText(strOrigin);
                originPriceView.requestLayout();
                originPriceView.setVisibility(View.VISIBLE);
                discountView.setVisibility(View.GONE);
            } else {
                discountView.setVisibility(View.GONE);
                originPriceView.setVisibility(View.GONE);
            }

        } else {
            priceView.setVisibility(View.GONE);
            discountView.setVisibility(View.GONE);
            originPriceView.setVisibility(View.GONE);
        }

        CharSequence courseName = object.get("name");
        if (!TextUtils.isEmpty(courseName)) {
            courseNameView.setText(courseName);
            courseNameView.setVisibility(View.VISIBLE);
        } else {
            courseNameView.setVisibility(View.GONE);
        }

        AppImageLoader.loadImage(context, imageView, Utils.getFullUrl(object.get("image")));

        String addString = object.get("value1");
        String addColor = object.get("color_v1");
        if (!TextUtils.isEmpty(addString)) {
            courseAddView.setText(addString);
            if (!TextUtils.isEmpty(addColor)) {
                // color_v1 colors the background of the first label, while color_v2 below colors
                // the text of the second.
                courseAddView.setBackgroundColor(Color.parseColor(addColor));
            }
            courseAddView.setVisibility(View.VISIBLE);
        } else {
            courseAddView.setVisibility(View.GONE);
        }

        String valueString = object.get("value2");
        String valueColor = object.get("color_v2");
        TextView valueView = (TextView) holder.getView(R.id.tv_course_value2);
        if (!TextUtils.isEmpty(valueString)) {
            valueView.setText(valueString);
            if (!TextUtils.isEmpty(valueColor)) {
                valueView.setTextColor(Color.parseColor(valueColor));
            }
            valueView.setVisibility(View.VISIBLE);
        } else {
            valueView.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.startAction(context, object.get("action"), object.get("action_url"), null, object);
                // After the target opens, the current screen is finished if it is a video or
                // course detail screen. The casts require context to be an Activity.
                if ((Activity) context instanceof VideoDetailActivity || (Activity) context instanceof CourseDetailActivity) {
                    ((Activity) context).finish();
                }
            }
        });
    }

    /**
     * Binds a word chapter header whose arrow follows its expanded state. A tap collapses the
     * chapter, or expands it and scrolls the header to the top of the list.
     */
    private void bindWordChapterTitle(final Context context, final BaseRvNoTypeAdapter adapter, BaseViewHolder helper, Object item) {
        final WordChapterTitleItem st = (WordChapterTitleItem) item;
        final JsonObject data = (JsonObject) st.data;
        helper.setText(R.id.tv_expand_title, data.get("title"));
        if (st.isExpanded()) {
            helper.setImageResource(R.id.iv_arrow_up_down, R.drawable.ic_arrow_up);
        } else {
            helper.setImageResource(R.id.iv_arrow_up_down, R.drawable.ic_arrow_down);
        }
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = helper.getAdapterPosition();
                if (st.isExpanded()) {
                    adapter.collapse(position);
                } else {
                    adapter.expand(position);
                    RecyclerView recyclerView = adapter.getRecyclerView();
                    // getAdapterPosition gives -1 when the holder is not bound to a position, and
                    // then no scrolling is attempted. Otherwise an animated scroll starts, then
                    // the position is set with offset 0 so the header lands at the top edge.
                    if (position != -1) {
                        recyclerView.smoothScrollToPosition(position);
                        ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(position, 0);
                    }
                }
            }
        });
    }

    /**
     * Marks the title view as selected and shows the first entry's title. A color of 0 from
     * getColor counts as no color.
     */
    private void bindTitleSelectable(final Context context, BaseViewHolder holder, JsonObject object) {
        bindSectionHead(context, holder, object);
        TextView titleView = (TextView) holder.getView(R.id.tv_title);
        // Currently, only one title is supported
        List<JsonObject> mTitles = object.getList("data_list");
        if (mTitles.size() > 0) {
            final JsonObject item = mTitles.get(0);
            titleView.setText(item.get("title"));
            titleView.setSelected(true);

            int color = item.getColor("color");
            if (color != 0) {
                titleView.setTextColor(color);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.startAction(context, item.get("action"), item.get("action_url"), null, item);
                }
            });
        }
    }

    /**
     * Expands, collapses and scrolls like bindWordChapterTitle. It adds a study button that opens
     * RememberActivity with repo_id read from PrefHelper, section_num as chapter, and isbook set
     * to the string 1.
     */
    private void bindChapterWordTitle(final Context context, final BaseRvNoTypeAdapter adapter, BaseViewHolder helper, Object item) {
        final WordChapterTitleItem st = (WordChapterTitleItem) item;
        final JsonObject object = (JsonObject) st.data;
        helper.setText(R.id.tv_chapter_word_title, object.get("section_name"));
        helper.setOnClickListener(R.id.tv_chapter_word_study, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(context, RememberActivity.class);
                String repo_id = PrefHelper.getString("repo_id");
                mIntent.putExtra("repo_id", repo_id);
                String chapter = object.get("section_num");
                mIntent.putExtra("chapter", chapter);
                mIntent.putExtra("isbook", "1");
                context.startActivity(mIntent);
            }
        });
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = helper.getAdapterPosition();
                if (st.isExpanded()) {
                    adapter.collapse(position);
                } else {
                    adapter.expand(position);
                    RecyclerView recyclerView = adapter.getRecyclerView();
                    if (position != -1) {
                        recyclerView.smoothScrollToPosition(position);
                        ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(position, 0);
                    }
                }
            }
        });
        // The arrow icon follows isExpanded as it stands at this bind. The expand and collapse
        // calls in the listener are what lead to a rebind with the new icon.
        if (st.isExpanded()) {
            helper.setImageResource(R.id.iv_chapter_word_icon, R.drawable.ic_word_chapter_arrow_up);
        } else {
            helper.setImageResource(R.id.iv_chapter_word_icon, R.drawable.ic_word_chapter_arrow_down);
        }
    }

    /**
     * Starts the vertical marquee with every data_list entry and sets a flip interval of 3000 ms.
     */
    private void bindMarquee(Context context, BaseViewHolder holder, JsonObject object) {
        bindSectionHead(context, holder, object);
        List<JsonObject> objects = object.getList("data_list");
        MarqueeViewV marqueeView = (MarqueeViewV) holder.getView(R.id.tv_marquee_v);
        marqueeView.setSelected(true);
        marqueeView.startWithList(objects);
        marqueeView.setFlipInterval(3000);
    }

    /**
     * Shows a chapter word and its meaning. A tap opens RememberWordActivity in mode 5 with the
     * word.
     */
    private void bindWordChapterItem(final Context context, final BaseRvNoTypeAdapter adapter, BaseViewHolder helper, Object item) {
        final WordChapterContentItem st = (WordChapterContentItem) item;
        final HS_dict_word word = st.word;
        helper.setText(R.id.tv_word_chapter_en, word.getWord())
                .setText(R.id.tv_word_chapter_zh, word.getMean());
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, RememberWordActivity.class);
                intent.putExtra("key_mode", 5);
                intent.putExtra("key_word", word);
                context.startActivity(intent);
            }
        });

    }


    /**
     * Entry point for rows whose data is a plain JsonObject: the type number picks the bind
     * method. Types 2, 21, 22 and 23 all end in bindCourseInfo. Numbers not listed, such as 1 or
     * 10, bind nothing.
     */
    public void bindByType(Context context, int type, BaseViewHolder holder, JsonObject object) {
        switch (type) {
            case 2:
                bindCourseCardFirst(context, holder, object);
                break;
            case 3:
                bindBanner(context, holder, object);          // banner view
                break;
            case 4:
                bindTopicCard(context, holder, object);       // topic list view
                break;
            case 5:
                bindIconGrid(context, holder, object);        // icon grid
                break;
            case 6:
                bindSquareGrid(context, holder, object);       // square grid
                break;
            case 7:
                bindImageTitle(context, holder, object);      // image title link
                break;
            case 8:
                bindCollectGrid(context, holder, object);     // collect grid view
                break;
            case 9:
                bindImageGrid(context, holder, object);       // image Grid view
                break;
            case 16:
                bindTagGrid(context, holder, object); // tag grid
                break;
            case 17:
                bindTextList(context, holder, object); // text list
                break;
            case 18:
                bindBlockGrid(context, holder, object);       // block Grid view
                break;
            case 19:
                bindMarquee(context, holder, object); // Marquee
                break;
            case 20:
                bindTitleSelectable(context, holder, object); // Title Selectable
                break;
            case 21:
                bindCourseCardFourth(context, holder, object);
                break;
            case 22:
                bindCourseCardThird(context, holder, object);
                break;
            case 23:
                bindCourseCardSecond(context, holder, object);
                break;
            case 24:
                bindAttachment(context, holder, object); // FILE Attachment
                break;
            case 25:
                bindMaterialTopic(context, holder, object); // Material Topic
                break;
            case 32:
                bindNewsItem(context, holder, object);
                break;
            case 33:
                bindFootText(context, holder, object);  // foot text
                break;
            case 34:
                bindHorizontalImages(context, holder, object); // horizontal images
                break;
            case 35:
                bindSearchBar(context, holder, object);
                break;
            case 36:
                bindTeacherCard(context, holder, object);
                break;
            case 37:
                bindCourseSummary(context, holder, object);
                break;
            case 38:
                bindCourseList(context, holder, object);
                break;
            case 39:
                bindFrameBanner(context, holder, object);
                break;
            case 40:
                bindOrderItem(context, holder, object);
                break;
            case 41:
                bindTitleImageItem(context, holder, object);
                break;
            case 48:
                bindTitleValue(context, holder, object); // title value
                break;
            case 49:
                bindChart(context, holder, object);
                break;
            case 50:
                bindAccountItem(context, holder, object);
                break;
            case 51:
                bindEmpty(context, holder, object);
                break;
            case 52:
                bindReviewPics(context, holder, object);
                break;
            case 53:
                bindScrollItems(context, holder, object);
                break;
            case 54:
                bindSortTitle(context, holder, object);
                break;
            case 55:
                bindMaterialAddList(context, holder, object);
                break;
            case 56:
                bindLikeTopic(context, holder, object);
                break;
            default:
                break;
        }
    }

    /**
     * Entry point for rows bound by a BaseRvNoTypeAdapter, which is passed on for expand and
     * collapse, selection redraws or the swipe listener. The object's class depends on the type:
     * 21, 22 and 24 need an ItemTypeIml whose data is bound as in bindByType, 4101 needs a
     * JsonObject, and every other case casts inside its own method. Unknown numbers bind nothing.
     */
    public void bindByTypeAdapter(final Context context, final BaseRvNoTypeAdapter
            adapter, final int type, BaseViewHolder helper, Object object) {
        switch (type) {
            case 21:
                // Unwraps the JsonObject from the ItemTypeIml so the course and attachment binders
                // shared with bindByType can be reused.
                bindCourseCardFourth(context, helper, ((ItemTypeIml) object).data);
                break;
            case 22:
                bindCourseCardThird(context, helper, ((ItemTypeIml) object).data);
                break;
            case 24:
                bindAttachment(context, helper, ((ItemTypeIml) object).data);
                break;
            case 4101:
                bindCorrectScore(context, adapter, helper, (JsonObject) object);
                break;
            case 4102:
                bindChapterWordTitle(context, adapter, helper, object);
                break;
            case 4103:
                bindWordChapterItem(context, adapter, helper, object);
                break;
            case 4104:
                bindWordError(context, adapter, helper, object);
                break;
            case 4105:
                bindWordChapterTitle(context, adapter, helper, object);
                break;
            case 4128:
                bindAnswerTag(context, adapter, helper, object);
                break;
            case 4129:
                bindAnswerCard(context, adapter, helper, object);
                break;
            case 4130:
                bindTextSingle(context, adapter, helper, object);
                break;
            case 4131:
                bindExamIndex(context, adapter, helper, object);
                break;
            case 4132:
                bindExamRecord(context, adapter, helper, object);
                break;
            case 4133:
                bindExamType(context, adapter, helper, object);
                break;
            case 4134:
                bindCorrectPaper(context, adapter, helper, object);
                break;
            case 4135:
                bindPaperType(context, adapter, helper, object);
                break;
            case 4136:
                bindExpandItem(context, adapter, helper, object);
                break;
            case 4137:
                bindQuestionImage(context, adapter, helper, object);
                break;
            case 4144:
                bindChapterQuestion(context, adapter, helper, object);
                break;
            case 4146:
                bindMyReplyList(context, adapter, helper, object);
                break;
            case 4147:
                bindSimpleReply(context, adapter, helper, object);
                break;
            case 4148:
                bindExpandSection(context, adapter, helper, object);
                break;
            case 4149:
                bindQqGroupItem(context, adapter, helper, object);
                break;
            case 4150:
                bindNoticeItem(context, adapter, helper, object);
                break;
            case 4151:
                bindFolderItem(context, adapter, helper, object);
                break;
            case 4152:
                bindTitleFlow(context, adapter, helper, object);
                break;
            case 4153:
                bindDrawValueState(context, adapter, helper, object);
                break;
            case 4160:
                bindDrawItem(context, adapter, helper, object);
                break;
            case 4161:
                bindFriendItem(context, adapter, helper, object);
                break;
            case 4162:
                bindGoodsOrder(context, adapter, helper, object);
                break;
            case 4163:
                bindRecordItem(context, adapter, helper, object);
                break;
            default:
                break;
        }
    }
}
