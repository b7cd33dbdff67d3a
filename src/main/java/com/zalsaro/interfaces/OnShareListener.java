package com.zalsaro.interfaces;

/**
 * Told when the user taps the share button of the video player.
 */
public interface OnShareListener {
    void onShare();
}
