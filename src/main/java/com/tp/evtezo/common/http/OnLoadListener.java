package com.tp.evtezo.common.http;

/**
 * 文件异步加载监听器
 *
 * @param <T>
 */
public interface OnLoadListener<T> {
    /**
     * 加载成功要做的工作
     *
     * @param t
     */
    void loaded(T t, String url);

    /**
     * 下载文件中
     *
     * @param total    总长度
     * @param progress 已经完成长度
     */
    void loading(float total, float progress);

    /**
     * 加载失败
     */
    void loadFail(Message e);
}
