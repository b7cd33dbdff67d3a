/*
 * Shows a titled screen that holds MaterialImageModeFragment for the intent's 'url' and 'title'
 * extras. onCreate binds the title-bar views with ButterKnife, sets the back button, title and
 * menu icon, then adds the fragment, and onDestroy releases the binding.
 */
package com.zalsaro.ui.activity.question;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.zalsaro.R;
import com.zalsaro.common.CommonActivity;
import com.zalsaro.ui.fragment.MaterialImageModeFragment;

public class PdfDisplayActivity extends CommonActivity {

    private Unbinder unbinder;
    @BindView(R.id.iv_back_common)
    ImageView ivBackCommon;
    @BindView(R.id.tv_title_common)
    TextView tvTitleCommon;
    @BindView(R.id.iv_menu_common_title)
    ImageView ivMenuCommonTitle;
    @BindView(R.id.tv_menu_text)
    TextView tvMenuText;
    @BindView(R.id.ll_pdf_COntainer)
    LinearLayout llPdfCOntainer;

    @Override
    public int getLayoutId() {
        return R.layout.activity_pdf_list;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding must happen before initViews, which uses the bound views.
        unbinder = ButterKnife.bind(this);
        initViews();
        showPdfFragment();
    }

    private void showPdfFragment() {
        String title = getIntent().getStringExtra("title");
        String url = getIntent().getStringExtra("url");
        // A new fragment is added into the R.id.ll_pdf_container view each time onCreate runs.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.ll_pdf_container, MaterialImageModeFragment.newInstance(url,title))
                .commit();
    }

    private void initViews() {
        Bundle bundle = getIntent().getExtras();
        // A missing extras bundle gives an empty title, while a bundle without 'title' gives null.
        final String materialTitle = null == bundle ? "" : bundle.getString("title");
        ivBackCommon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PdfDisplayActivity.this.finish();
            }
        });

        tvTitleCommon.setText(materialTitle);

        ivMenuCommonTitle.setImageResource(R.drawable.ic_exam_level);

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the ButterKnife bindings made in onCreate.
        unbinder.unbind();
    }

}
