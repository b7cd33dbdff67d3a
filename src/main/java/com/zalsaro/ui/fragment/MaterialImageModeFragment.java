/*
 * Shows a material as a horizontal pager of page images and remembers each user's reading position
 * per material. initViews sets up the pager and adapter with a loading view, then asks
 * PdfDisplayPresenter to load the url. When the presenter calls onMaterialLoaded, the pages are
 * filled, the last saved page is restored from the LitePal table, and the catalog and page-jump
 * pickers are wired up. onStop saves the first visible page so the next load can return to it.
 */
package com.zalsaro.ui.fragment;

import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.gyf.barlibrary.ImmersionBar;
import com.zalsaro.HSApplication;
import com.zalsaro.R;
import com.zalsaro.common.CommonFragment;
import com.zalsaro.common.wrapper.AppImageLoader;
import com.zalsaro.contract.PdfDisplayContract;
import com.zalsaro.controller.BaseController;
import com.zalsaro.controller.PdfDisplayPresenter;
import com.zalsaro.database.MaterialPdfPageData;
import com.zalsaro.network.JsonObject;
import com.zalsaro.util.Utils;
import com.zalsaro.widget.ListDialog;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

import uk.co.senab.photoview.PhotoView;

public class MaterialImageModeFragment extends CommonFragment implements PdfDisplayContract.View {

    /**
     * ButterKnife fields, bound in onCreateView and released in onDestroyView.
     */
    @BindView(R.id.tv_page_index)
    TextView tvPageIndex;
    @BindView(R.id.tv_skip_page)
    TextView tvSkipPage;
    @BindView(R.id.tv_catalog)
    TextView tvCatalog;
    @BindView(R.id.rv_pdf_content)
    RecyclerView rvPdfContent;
    @BindView(R.id.cl_pdf_tool)
    ConstraintLayout clPdfTool;

    private Unbinder unbinder;
    /**
     * Created in initViews; each item is one page object holding an "image" path.
     */
    private BaseQuickAdapter adapter;
    /**
     * Read from the arguments in initViews and saved as the material name in onStop.
     */
    private String title;


    public static MaterialImageModeFragment newInstance(String url, String title) {
        MaterialImageModeFragment fragment = new MaterialImageModeFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("title", title);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_material_image_mode, container, false);
        // Binding has to happen before initViews, which uses the bound fields.
        unbinder = ButterKnife.bind(this, view);
        initViews();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onStop() {
        // Saves only when pages exist and an item is found at the first visible position. The page
        // index is stored 0-based.
        if (adapter.getItemCount() > 0) {
            int findFirstVisibleItemPosition = ((LinearLayoutManager) rvPdfContent.getLayoutManager()).findFirstVisibleItemPosition();
            JsonObject item = (JsonObject) adapter.getItem(findFirstVisibleItemPosition);
            if (item != null) {
                MaterialPdfPageData data = new MaterialPdfPageData();
                // saveOrUpdate with the user and material condition updates the matching row or
                // inserts one, keeping one reading record per user and material. The page's
                // "value" and "title" become the chapter id and name.
                data.setUserId(HSApplication.getUserInfo().getUserId())
                        .setLastPageIndex(findFirstVisibleItemPosition)
                        .setMaterialId(((PdfDisplayPresenter) getController()).getMaterialId())
                        .setMaterialName(title)
                        .setLastChapterId(item.get("value"))
                        .setEditTime(System.currentTimeMillis())
                        .setLastChapterName(item.get("title"))
                        .saveOrUpdate("userid=? AND materialId=?",
                                HSApplication.getUserInfo().getUserId(),
                                ((PdfDisplayPresenter) getController()).getMaterialId());
            }
        }
        super.onStop();
    }

    /**
     * isRight chooses between two pickers. true is the page jump, using "value", a narrow
     * right-hand panel and centered items. false is the catalog, using "start_page", a wide
     * left-hand panel and items centered vertically. Both numbers are 1-based: picking value 5
     * scrolls to position 4 and shows "5/N页".
     */
    private void showPicker(final boolean isRight, final List<JsonObject> entries) {
        List<String> titles = new ArrayList<>();

        // With no scheduler, Observable.from runs synchronously, so titles is filled before the
        // builder reads it.
        Observable.from(entries).map(new Func1<JsonObject, String>() {
            @Override
            public String call(JsonObject jsonObject) {
                return jsonObject.get("title");
            }
        })
                .toList()
                .subscribe(new Action1<List<String>>() {
                    @Override
                    public void call(List<String> strings) {
                        titles.addAll(strings);
                    }
                });

        final ListDialog pDialog = new ListDialog.Builder(getHostContext(), titles)
                .setItemClickListener(new ListDialog.onItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        int value = entries.get(position).getInt(isRight ? "value" : "start_page");
                        rvPdfContent.scrollToPosition(value - 1);
                        tvPageIndex.setText(String.valueOf(value + "/" + adapter.getItemCount() + "页"));
                    }
                })
                .setGravity(isRight ? Gravity.CENTER : Gravity.CENTER_VERTICAL)
                .create();
        Window window = pDialog.getWindow();
        if (window != null) {
            int navigationBarHeight = ImmersionBar.getNavigationBarHeight(getHostContext());
            // Width is a third of the screen on the right and three quarters on the left; for
            // example, a 1080-pixel screen gives 360 or 810. Height is the screen minus the
            // navigation bar.
            window.setLayout(isRight ? HSApplication.getScreenWidth() / 3 : HSApplication.getScreenWidth() * 3 / 4,
                    HSApplication.getScreenHeight() - navigationBarHeight);
            window.setGravity(isRight ? Gravity.RIGHT : Gravity.LEFT);
            window.setWindowAnimations(isRight ? R.style.DialogSwipeRight :
                    R.style.DialogSwipeLeft);
        }

    }


    private void initViews() {
        title = getArguments().getString("title");
        String url = getArguments().getString("url");
        // A horizontal list combined with PagerSnapHelper settles on exactly one page after each
        // fling.
        rvPdfContent.setLayoutManager(new LinearLayoutManager(getHostContext(),
                LinearLayoutManager.HORIZONTAL, false));
        PagerSnapHelper helper = new PagerSnapHelper();
        helper.attachToRecyclerView(rvPdfContent);

        // Starts with no data. Each page loads its full image url into a PhotoView with a default
        // placeholder.
        adapter = new BaseQuickAdapter<JsonObject, BaseViewHolder>(R.layout.item_pdf_img, null) {
            @Override
            protected void convert(BaseViewHolder helper, JsonObject item) {
                PhotoView ivPdfItem = helper.getView(R.id.photo_view);
                AppImageLoader.loadImageWithPlaceholder(mContext, ivPdfItem, Utils.getFullUrl(item.get("image")),
                        R.drawable.ic_file_material_default);

            }
        };
        adapter.bindToRecyclerView(rvPdfContent);

        // The loading view shows while the presenter fetches the url; onMaterialLoaded swaps it
        // for the empty view if no pages come back.
        adapter.setEmptyView(R.layout.view_loading_page);

        ((PdfDisplayPresenter) getController()).loadMaterial(url);

        rvPdfContent.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // ButterKnife's unbind nulls rvPdfContent, so a late scroll callback must not
                // touch it. The counter shows the first visible position plus one, so position 0
                // reads "1/N页".
                if (rvPdfContent != null) {
                    int findFirstVisibleItemPosition = ((LinearLayoutManager)
                            rvPdfContent.getLayoutManager()).findFirstVisibleItemPosition();
                    tvPageIndex.setText(String.valueOf(findFirstVisibleItemPosition + 1 + "/" +
                            adapter.getItemCount() + "页"));
                }
            }
        });
    }

    /**
     * createController returns this presenter, which is why getController() can be cast to
     * PdfDisplayPresenter throughout.
     */
    protected PdfDisplayPresenter createPresenter() {
        return new PdfDisplayPresenter();
    }

    @Override
    protected BaseController createController() {
        return createPresenter();
    }

    @Override
    public void onMaterialLoaded(JsonObject jsonObject) {
        final List<JsonObject> resources = jsonObject.getList();
        // With no pages, the empty view replaces the loading view, and setNewData still runs with
        // the empty list.
        if (resources.size() <= 0) {
            adapter.setEmptyView(R.layout.view_empty_page);
        }
        adapter.setNewData(resources);
        // The counter starts at page 1 and is overwritten below if a saved position exists.
        tvPageIndex.setText(String.valueOf("1/" + adapter.getItemCount() + "页"));
        // Rows are ordered by edit time ascending, so findLast returns the most recently saved
        // position for this user and material.
        MaterialPdfPageData pdfPageData = DataSupport.where("userid=? AND materialId=?",
                HSApplication.getUserInfo().getUserId(), ((PdfDisplayPresenter) getController()).getMaterialId())
                .order("edittime").findLast(MaterialPdfPageData.class);
        if (pdfPageData != null) {//有记忆
            int lastPageIndex = pdfPageData.getLastPageIndex();
            tvPageIndex.setText(String.valueOf(lastPageIndex + 1 + "/" + adapter.getItemCount() +
                    "页"));
            // lastPageIndex is the 0-based position saved in onStop.
            rvPdfContent.scrollToPosition(lastPageIndex);
        }

        // Catalog entries jump to their "start_page".
        final List<JsonObject> chapters = jsonObject.getList("chapter");
        tvCatalog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPicker(false, chapters);
            }
        });


        // Builds one jump entry per page. For 3 pages the titles are "第1页" to "第3页" with values 1
        // to 3.
        final List<JsonObject> skipPages = new ArrayList<>();
        for (int i = 0; i < resources.size(); i++) {
            JsonObject object = new JsonObject();
            object.put("title", String.valueOf("第" + (i + 1) + "页"));
            object.put("value", i + 1);
            skipPages.add(object);
        }
        tvSkipPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPicker(true, skipPages);

            }
        });

    }


}
