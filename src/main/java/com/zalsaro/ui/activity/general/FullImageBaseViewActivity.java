/*
 * Shows the pictures whose urls come in image_urls as full-screen pages in a ViewPager. Each page
 * is a FullImageFragment given its url and the three display flags read from the intent. A missing
 * list becomes empty and gives no pages. The pager opens at the position of image_name in the
 * list.
 */
package com.zalsaro.ui.activity.general;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.zalsaro.R;
import com.zalsaro.common.CommonActivity;
import com.zalsaro.ui.fragment.FullImageFragment;

import java.util.ArrayList;

/**
 * Full-screen pictures: one page per url of "image_urls", opening at "image_name". The flags
 * "has_large_image", "image_in_sd" and "image_from_camera_or_gallery" go to every page; a tap on
 * a picture closes the screen.
 */
public class FullImageBaseViewActivity extends CommonActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_full_image_base_view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> extraUrls = getIntent().getStringArrayListExtra("image_urls");
        // A missing extra becomes an empty list, so getCount returns 0 and no page is built.
        final ArrayList<String> urls = extraUrls == null ? new ArrayList<String>() : extraUrls;
        final boolean hasLargeImage = getIntent().getBooleanExtra("has_large_image", false);
        final boolean imageInSd = getIntent().getBooleanExtra("image_in_sd", false);
        final boolean imageFromOutSd = getIntent().getBooleanExtra("image_from_camera_or_gallery", false);

        ViewPager pager = (ViewPager) findViewById(R.id.vp_full_image);
        pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Pages are made on demand by position; the state adapter may drop pages far from
                // view and ask for them again.
                return FullImageFragment.newInstance(urls.get(position), "", hasLargeImage, imageInSd, imageFromOutSd);
            }

            @Override
            public int getCount() {
                return urls.size();
            }
        });
        // indexOf gives -1 when image_name is missing or not in the list; a name at position 2
        // opens the third page.
        int start = urls.indexOf(getIntent().getStringExtra("image_name"));
        // Both -1 and 0 leave the pager on its first page, so only a later position needs a move.
        if (start > 0) {
            pager.setCurrentItem(start);
        }
    }
}
