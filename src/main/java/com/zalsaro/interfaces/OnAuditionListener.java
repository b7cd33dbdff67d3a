package com.zalsaro.interfaces;

/**
 * Told by the video player when the free audition part of a video has been watched.
 */
public interface OnAuditionListener {
    void onAudition();
}
