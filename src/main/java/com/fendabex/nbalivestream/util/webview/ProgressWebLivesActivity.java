/*
 * Shows one web page in a WebView and strips ads from it in three ways; start builds the launching
 * intent with url and title extras. Every request passes shouldInterceptRequest, where
 * allow-listed URLs load normally and URLs matched by AdblockUtils get an empty response. On each
 * resource load and progress step, injected JavaScript removes elements whose ids and classes come
 * from string-array resources. When the page finishes, its HTML is sent to
 * InJavaScriptLocalObj.removeAds, filtered through AdblockUtils.removeAd on the UI thread and
 * written back into the document. onDestroy tears the WebView down and clears cookies and web
 * storage.
 */
package com.fendabex.nbalivestream.util.webview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fendabex.nbalivestream.R;
import com.fendabex.nbalivestream.activity.BaseActivity;
import com.fendabex.nbalivestream.util.StatusBarCompat;

public class ProgressWebLivesActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_base_title;
    private WebView mWebView;
    private ProgressBar mProgressBar;
    /**
     * Page HTML as sent from JavaScript by removeAds, and the result of the ad remover; both are
     * written on the UI thread.
     */
    private String m_old_html;
    private String m_new_html;
    private String url;

    private void initView() {
        mProgressBar = (ProgressBar) this.findViewById(R.id.mProgressBar);
        mWebView = (WebView) this.findViewById(R.id.mWebView);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        webSettings.setDisplayZoomControls(false);  // 去掉默认缩放按钮
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);//显示放大缩小 WebView支持无缝缩放，设置为false下面的方法不生效
        webSettings.setSupportZoom(true);//设置网页支持缩放
        webSettings.setTextZoom(100);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            webSettings.setSafeBrowsingEnabled(false);
        }

        webSettings.setAllowFileAccess(false);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAppCacheEnabled(false);
        //允许加载网络图片
        webSettings.setBlockNetworkImage(false);
        webSettings.setDomStorageEnabled(true);//开启DOM存储
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);//允许混合内容
        }
        mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);//硬件加速WebView
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // Exposes InJavaScriptLocalObj to page scripts as java_obj; the script built in remove_ads
        // depends on this exact name to send the HTML back.
        mWebView.addJavascriptInterface(new InJavaScriptLocalObj(), "java_obj");
        // 加载到 webview
        mWebView.loadUrl(url);
        mWebView.setVisibility(View.VISIBLE);
        mWebView.setWebViewClient(new WebViewClient() {


            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                // Re-runs element hiding for every sub-resource, so elements that scripts insert
                // later are removed as they appear.
                remove_Elements(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Once the page finishes, its whole HTML is round-tripped through the Java ad
                // remover via remove_ads.
                del_ads(view, url);

                super.onPageFinished(view, url);
            }

            /**
             * 开始加载
             * @param view
             * @param url
             * @param favicon
             */
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }


            /**
             * 最主要是这个函数进行过滤
             * @param view
             * @param url
             * @return
             */
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // 白名单-处理
                if (AdblockUtils.getInstance().checkWhiteList(url)) {
                    // null lets the WebView fetch the resource normally; allow-listed URLs are
                    // never tested against the block lists.
                    return null;
                }
                // This callback is invoked off the UI thread for each request, which is why
                // isMatch takes a lock.
                if (AdblockUtils.getInstance().isMatch(url)) {
                    // A blocked URL gets a text/plain response with no body in place of the
                    // network fetch.
                    return new WebResourceResponse("text/plain", "UTF-8", null);
                } else {

                    return null;
                }
            }

            // This request form and the String form below apply the same rule; which one the
            // WebView calls depends on the platform version.
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                if (url == null) return false;
                try {
                    // http and https links load in this same WebView and the event is consumed;
                    // any other scheme returns false, so the WebView handles it itself.
                    if (url.startsWith("http:") || url.startsWith("https:")) {
                        view.loadUrl(url);
                        return true;
                    }
                } catch (Exception e) {
                    return false;
                }
                return false;

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                if (url == null) return false;
                try {
                    if (url.startsWith("http:") || url.startsWith("https:")) {
                        view.loadUrl(url);
                        return true;
                    }
                } catch (Exception e) {
                    return false;
                }
                return false;

            }


        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Element hiding also runs on every progress step; remove_Elements ignores the
                // empty url argument.
                remove_Elements(view, "");
                // At 100 the bar is hidden; any lower value, e.g. 40 after a new navigation, shows
                // it again and moves it to that position.
                if (newProgress >= 100) {
                    mProgressBar.setVisibility(View.GONE);//加载完网页进度条消失
                } else {
                    if (mProgressBar.getVisibility() == View.GONE) {
                        mProgressBar.setVisibility(View.VISIBLE);
                    }
                    mProgressBar.setProgress(newProgress);
                }

            }
        });
    }


    public void del_ads(WebView view, String url) {
        remove_ads(view, url);
    }

    public void clearWebViewCache() {
        // createInstance has to precede CookieSyncManager.getInstance on older platforms; from API
        // 21 flush persists the cleared cookies, while older releases use sync.
        CookieSyncManager.createInstance(getApplicationContext());
        CookieManager cookieManager = CookieManager.getInstance();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.removeSessionCookies(null); // 移除
            cookieManager.removeAllCookie();
            cookieManager.flush();
        } else {
            cookieManager.removeAllCookie();
            CookieSyncManager.getInstance().sync();
        }
        // Also deletes DOM storage data, which initView enables.
        WebStorage.getInstance().deleteAllData();
    }


    /**
     * Builds, without running it, a javascript: URL that defines hideBanner(). Each id in
     * espn_id_lists removes that element, each class in espn_class_lists removes only the first
     * matching element, and one fixed element then gets top set to 0px. Variables are suffixed
     * with the loop index, e.g. two ids give idDiv0 and idDiv1, so the declarations stay distinct.
     * Entries are placed inside single quotes unescaped, so none may contain an apostrophe.
     */
    public String get_jsStr() {
        String script = "javascript:function hideBanner() { ";
        String[] adIdLoad = getResources().
                getStringArray(R.array.espn_id_lists);
        for (int i = 0; i < adIdLoad.length; i++) {
            script = script + "var idDiv" + i + "= document.getElementById('" + adIdLoad[i] + "');" +
                    "if(idDiv" + i + " != null) {" +
                    " idDiv" + i + ".parentNode.removeChild(idDiv" + i + "); " +
                    "}  ";
        }
        String[] adClassLoad = getResources().
                getStringArray(R.array.espn_class_lists);

        for (int j = 0; j < adClassLoad.length; j++) {
            script = script + " var classDivs" + j + "= document.getElementsByClassName('" + adClassLoad[j] + "'); "
                    + " if(classDivs" + j + ".length > 0) { var class_div" + j + " = classDivs" + j + "[0];"       // 删除这个广告
                    + " class_div" + j + ".remove();} ";
        }

        script = script + " var addStyleNode =document.getElementById('gamepackage-matchup-wrap--soccer') ; ";
        script = script + " if(addStyleNode != null) { ";
        script = script + " addStyleNode.style.top='0px'; ";
        script = script + "} ";
        script = script + " }";
        return script;
    }

    /**
     * Two javascript: loads in order: the first defines hideBanner and the second calls it, so
     * swapping them would call an undefined function on a fresh page; mWebView is used, not the
     * view argument.
     */
    public void remove_Elements(WebView view, String url) {
        // 添加方法
        mWebView.loadUrl(get_jsStr());
        // 开始加载
        mWebView.loadUrl("javascript:hideBanner();");
    }


    /**
     * Defines and calls remove_ads_test in one load; it reads the innerHTML of the html element
     * and passes it to java_obj.removeAds. The javascript: text inside the function body parses as
     * a JavaScript label and has no effect.
     */
    public void remove_ads(WebView view, String url) {
        String script = "javascript:function remove_ads_test() { ";
        script = script + " var bak_html = document.getElementsByTagName('html')[0].innerHTML; ";
        // 回调 接收
        script = script + " javascript:java_obj.removeAds(bak_html); ";
        // 闭合
        script = script + " }  ";

        String fun_script = script + "  javascript:remove_ads_test();   ";
        // 添加方法
        view.loadUrl(fun_script);
    }

    /**
     * Runs on the UI thread from removeAds: filters m_old_html through AdblockUtils.removeAd, then
     * replaces the document's html innerHTML with the result.
     */
    public void reSet_newHtml() {
        m_new_html = AdblockUtils.getInstance().removeAd(m_old_html);

        String script = " javascript:function set_new_html(new_html) { ";
        // 重写 html
        script = script + " document.getElementsByTagName('html')[0].innerHTML=new_html; ";
        // 闭合
        script = script + " }  ";

        // Backslashes are doubled before quotes are escaped; in the reverse order the backslash
        // added for a quote would itself be doubled, turning it's into it\\'s and ending the
        // literal early. With this order it's becomes it\'s.
        String fun_script = script + "  javascript:set_new_html('" + m_new_html.replace("\\", "\\\\").replace("'", "\\'") + "'); ";
        // 添加方法
        mWebView.loadUrl(fun_script);
    }

    /**
     * 6.0才能使用的
     */
    public static void setStatusBarMode(Activity activity, boolean lightStatusBar) {
        // Below API 23 nothing changes; otherwise only the light-status-bar bit is set or cleared
        // and every other visibility bit is kept.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = activity.getWindow().getDecorView();
            if (decorView != null) {
                int vis = decorView.getSystemUiVisibility();
                if (lightStatusBar) {
                    vis |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                } else {
                    vis &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                }
                decorView.setSystemUiVisibility(vis);
            }
        }
    }

    public static void start(Context context, String title, String url) {
        Intent intent = new Intent(context, ProgressWebLivesActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void handleMaterialStatusBar() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = getWindow();
        // The translucent flag must be cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS added for
        // setStatusBarColor to take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(R.color.white));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        handleMaterialStatusBar();
        setHeadVisibility(View.GONE);
        // 5.0 要求 ，不能和文字同色
        StatusBarCompat.setStatusBarColor(this, Color.WHITE);
        StatusBarCompat.changeToLightStatusBar(this);
        String title = "";
        // replace removes every occurrence of each bracket. If the title extra is missing,
        // contains throws and the catch leaves title null.
        try {
            title = getIntent().getStringExtra("title");
            if (title.contains("《")) {
                title = title.replace("《", "");
            }
            if (title.contains("》")) {
                title = title.replace("》", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Must be read before initView, which loads this URL at once.
        url = getIntent().getStringExtra("url");
        tv_base_title = ((TextView) findViewById(R.id.tv_base_title));
        tv_base_title.setText(title);

        // 初始化界面
        initView();


    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

        }
    }

    @Override
    protected void onDestroy() {
        // The view is detached from its parent, then stopped, cleared and destroyed; cookies and
        // web storage are cleared afterwards through the CookieManager and WebStorage singletons,
        // not through the destroyed view.
        if (mWebView != null) {
            ViewParent parent = mWebView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(mWebView);
            }

            mWebView.stopLoading();
            mWebView.getSettings().setJavaScriptEnabled(false);
            mWebView.clearCache(true);
            mWebView.clearHistory();
            mWebView.clearView();
            mWebView.removeAllViews();

            mWebView.destroy();
            // 清除cookies
            clearWebViewCache();
        }
        super.onDestroy();

    }



    /**
     * 这样可以使得按回退键时跳到上一个浏览的页面。而非退出浏览器
     *
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the WebView history first and closes the activity only when no earlier page
        // remains.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
            mWebView.goBack();// 返回前一个页面
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Registered with page JavaScript as java_obj in initView.
     */
    final class InJavaScriptLocalObj {
        @JavascriptInterface
        public void removeAds(final String html) {

            // Bridge methods are called on a background thread while WebView calls belong on the
            // UI thread, so the work is posted there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    m_old_html = html;
                    m_new_html = html;
                    reSet_newHtml();
                }
            });
        }

        @JavascriptInterface
        public void getSource(String html) {
            String message_show = "333html=" + html;
        }
    }
}
