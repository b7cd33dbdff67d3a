package com.zalsaro.interfaces;

/**
 * Told by the video player when its replay prompt goes away because playback restarts.
 */
public interface OnDismissReplayListener {
    void onDismissReplay();
}
