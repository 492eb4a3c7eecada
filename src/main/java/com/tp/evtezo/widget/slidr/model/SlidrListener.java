package com.tp.evtezo.widget.slidr.model;

/**
 * Callbacks forwarded from the panel. None of them fire while Slidr's scrolling flag is set.
 */
public interface SlidrListener {

    /**
     *
     * @param percent:当前滑动面板百分比
     */
    void onSlideChange(float percent);

    /**
     * 滑动面板开始开启
     */
    void onSlideOpened();

    /**
     * 滑动面板关闭
     */
    void onSlideClosed();

    /**
     *
     * @param state:SliderPanel.SCROLLSTATE_SETTLING // 刚刚mCaptureView释放
     *                     SliderPanel.SCROLLSTATE_IDLE // 闲置状态，可能刚刚结束滑动，也可能刚刚开始滑动
     *                     SliderPanel.SCROLLSTATE_DRAGGING // 点击mCaptureView
     */
    void onSlideStateChanged(int state);
}
