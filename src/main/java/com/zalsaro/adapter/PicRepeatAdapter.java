package com.zalsaro.adapter;

import android.view.ViewGroup;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zalsaro.R;
import com.zalsaro.common.wrapper.AppImageLoader;

/**
 * Square picture cells of a grid (urls); a tap on a picture reaches the child click listener
 * with the id iv_pic_repeat_show.
 */
public class PicRepeatAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public PicRepeatAdapter(int layoutResId) {
        super(layoutResId, null);
    }

    @Override
    protected void convert(BaseViewHolder helper, final String item) {
        final ImageView imageView = helper.getView(R.id.iv_pic_repeat_show);
        helper.addOnClickListener(R.id.iv_pic_repeat_show);
        // Sized once the cell has been measured: as tall as it is wide.
        imageView.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams params = imageView.getLayoutParams();
                params.height = imageView.getWidth();
                imageView.setLayoutParams(params);
                AppImageLoader.loadImageWithPlaceholder(mContext, imageView, item, R.drawable.default_image);
            }
        });
    }
}
