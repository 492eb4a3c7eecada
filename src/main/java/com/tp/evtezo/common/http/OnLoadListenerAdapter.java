/*
 * Turns listener callbacks made on any thread into calls on the main thread. Each callback posts a
 * message to a main-looper handler, and the message's what code picks the abstract method to call:
 * 0 for progress, 1 for failure, 2 for success. The url passed to loaded is dropped.
 */
package com.tp.evtezo.common.http;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * OnLoadListener的适配器,这样的话,启动子线程就可以更新ui了
 *
 * @param <T>
 */
public abstract class OnLoadListenerAdapter<T> implements OnLoadListener<T> {
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(android.os.Message msg) {
            // These codes match the ones set in loading, loadFail and loaded, and any other code
            // is ignored.
            switch (msg.what) {
                case 0:
                    float total = msg.getData().getFloat("total");
                    float progress = msg.getData().getFloat("progress");
                    Loading(total, progress);
                    break;
                case 1:
                    // This is this package's Message type, not android.os.Message, carried in the
                    // message's obj field.
                    Message fm = (Message) msg.obj;
                    LoadFailed(fm);
                    break;
                case 2:
                    // The cast is unchecked, and only loaded puts a T into obj with code 2.
                    @SuppressWarnings("unchecked")
                    T result = (T) msg.obj;
                    LoadSuccess(result);
            }
        }
    };

    public abstract void LoadSuccess(T t);

    public abstract void LoadFailed(Message e);

    public abstract void Loading(float total, float progress);

    @Override
    public void loading(float total, float progress) {
        android.os.Message msg = new android.os.Message();
        msg.what = 0;
        Bundle data = new Bundle();
        data.putFloat("total", total);
        data.putFloat("progress", progress);
        msg.setData(data);

        handler.sendMessage(msg);
    }

    @Override
    public void loadFail(Message e) {
        android.os.Message msg = handler.obtainMessage(1, e);
        handler.sendMessage(msg);
    }

    @Override
    public void loaded(T t, String url) {
        android.os.Message msg = handler.obtainMessage(2, t);
        handler.sendMessage(msg);
    }

}
