package com.zalsaro.widget;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Keeps the banners on screen so that a list page can stop their auto-scroll while it is paused
 * and start it again when it resumes. Banners are held weakly and registered once each.
 */
public class BannerViewController {
    private static final BannerViewController instance = new BannerViewController();
    private final Set<BannerView> banners = Collections.newSetFromMap(new WeakHashMap<BannerView, Boolean>());

    public static BannerViewController getInstance() {
        return instance;
    }

    public void addBanner(BannerView banner) {
        banners.add(banner);
    }

    public void pause() {
        for (BannerView banner : banners) {
            banner.pause();
        }
    }

    public void resume() {
        for (BannerView banner : banners) {
            banner.resume();
        }
    }
}
