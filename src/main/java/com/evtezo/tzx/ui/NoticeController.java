/*
 * Shows one system notice's HTML body in a WebView. init reads the static signal stored by
 * handleSignal: with an object value it renders that Notice at once, otherwise it takes intValue
 * as the notice id and fetches it from Api.GET_NOTICE, then renders. Rendering decodes HTML
 * entities, adds a base tag and loads the markup with BASE_URL as base so relative paths resolve.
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
import com.evtezo.tzx.bean.Notice;
import com.evtezo.tzx.common.BaseController;
import com.evtezo.tzx.widget.VideoJSInterface;
import com.tp.evtezo.annotation.C;
import com.tp.evtezo.annotation.S;
import com.tp.evtezo.common.http.util.ActionUtils;
import com.tp.evtezo.common.signal.Signal;
import com.tp.evtezo.util.ToastUtil;
import com.tp.evtezo.util.Toolkit;

/**
 * 系统消息-->列表项-->详细内容
 */
@C(Layout = R.layout.c_notice)
public class NoticeController extends BaseController {
    public static final String TAG = "NoticeController";
    private WebView TT_content;
    private int id;
    /**
     * Static so a signal sent just before this controller is pushed is still readable in init,
     * which reads it without a null check.
     */
    private static Signal signal = null;
    private Notice notice;

    @Override
    @S(name = TAG)
    public boolean handleSignal(Signal signal) {
        NoticeController.signal = signal;
        // Consumes the signal without passing it to the base class.
        return true;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setToolbar(R.mipmap.ic_arrow_back, "");

        // Either the caller passed a full Notice, or only its id, which triggers a request.
        if (signal.objectValue != null) {
            notice = (Notice) signal.objectValue;
            //初始化
            id = notice.getId();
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
        // The base tag plus the base URL below make relative links and media in the body load from
        // Api.BASE_URL.
        String strBase = "<base href=\"" + Api.BASE_URL + "\"></base>";
        // Turns entities back into markup, e.g. &lt;img&gt; becomes <img>, so the WebView renders
        // tags rather than showing them as text.
        String strContent = Toolkit.htmlspecialchars_decode(notice.getContent());//实体字符
        TT_content.loadDataWithBaseURL(Api.BASE_URL, strBase + strContent, "text/html", "utf-8", null);
    }

    @JavascriptInterface
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    private void WebViewSetting() {
        TT_content.getSettings().setJavaScriptEnabled(true);
        TT_content.getSettings().setDefaultTextEncodingName("utf-8");
        // The bridge is registered only on API 17 and up, under the name given by getInterface().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            VideoJSInterface jsInterface = new VideoJSInterface(this);
            TT_content.addJavascriptInterface(jsInterface, jsInterface.getInterface());
        }
    }

    /***
     * 获取系统消息内容
     */
    private void getContent() {
        // On success the fetched Notice replaces the field and is rendered; on failure only a
        // toast with the server message is shown.
        ActionUtils.getInstance(this).request(new ActionUtils.OnResponse<Notice>() {
            @Override
            public void onSucceed(Notice data) {
                notice = data;
                initView();
            }

            @Override
            public void onFailed(String s, int i) {
                ToastUtil.toast(NoticeController.this, s, Gravity.CENTER);
            }
        }, Notice.class, false, Api.API_URL + Api.GET_NOTICE, "id", "" + id);
    }

}
