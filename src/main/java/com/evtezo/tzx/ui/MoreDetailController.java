/*
 * Shows one announcement's HTML body in a WebView. init reads the static signal: with an object
 * value it renders that More straight away, otherwise it takes intValue as an id and fetches the
 * More from Api.GET_MORE before rendering. Rendering decodes HTML entities, adds a base tag and
 * loads with BASE_URL as base, so relative links and media resolve against the server.
 */
package com.evtezo.tzx.ui;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.evtezo.tzx.R;
import com.evtezo.tzx.api.Api;
import com.evtezo.tzx.bean.More;
import com.evtezo.tzx.common.BaseController;
import com.evtezo.tzx.widget.VideoJSInterface;
import com.tp.evtezo.annotation.C;
import com.tp.evtezo.annotation.S;
import com.tp.evtezo.common.http.util.ActionUtils;
import com.tp.evtezo.common.signal.Signal;
import com.tp.evtezo.util.ToastUtil;
import com.tp.evtezo.util.Toolkit;

/**
 * 更多(公告)-->列表-->详细内容
 */
@C(Layout = R.layout.c_more_detail)
public class MoreDetailController extends BaseController {
    public static final String TAG = "MoreDetailController";
    private WebView TT_content;
    private int id;
    private static Signal signal = null;
    private More more;

    @Override
    @S(name = TAG)
    public boolean handleSignal(Signal signal) {
        MoreDetailController.signal = signal;
        // Returns true and, unlike MoreController, does not pass the signal on to the base class.
        return true;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setToolbar(R.mipmap.ic_arrow_back, "");

        // Two entry paths: a full object from the list, or just an id that must be fetched.
        if (signal.objectValue != null) {
            more = (More) signal.objectValue;
            //初始化
            id = more.getId();
            initView();
        } else {
            id = signal.intValue;
            //获取内容
            getContent();
        }
    }

    private void initView() {
        // WebView加载指定内容
        WebViewSetting();
        // The base tag and the base URL given to loadDataWithBaseURL both point relative paths in
        // the body at Api.BASE_URL.
        String strBase = "<base href=\"" + Api.BASE_URL + "\"></base>";
        // The body arrives entity-encoded, e.g. &lt;p&gt; is turned back into <p> before loading.
        String strContent = Toolkit.htmlspecialchars_decode(more.getContent());
        TT_content.loadDataWithBaseURL(Api.BASE_URL, strBase + strContent, "text/html", "utf-8", null);
    }

    @JavascriptInterface
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    private void WebViewSetting() {
        TT_content.getSettings().setJavaScriptEnabled(true);
        TT_content.getSettings().setDefaultTextEncodingName("utf-8");
        // The VideoJSInterface bridge is only added on API 17 and up, under the name its
        // getInterface() returns.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            VideoJSInterface jsInterface = new VideoJSInterface(this);
            TT_content.addJavascriptInterface(jsInterface, jsInterface.getInterface());
        }
    }

    /***
     * 公告的详细内容获取
     */
    private void getContent() {
        // On failure the WebView stays empty and only the server message is shown.
        ActionUtils.getInstance(this).request(new ActionUtils.OnResponse<More>() {
            @Override
            public void onSucceed(More data) {
                more = data;
                initView();
            }

            @Override
            public void onFailed(String s, int i) {
                ToastUtil.toast(MoreDetailController.this, s, Gravity.CENTER);
            }
        }, More.class, false, Api.API_URL + Api.GET_MORE, "id", "" + id);
    }
}
