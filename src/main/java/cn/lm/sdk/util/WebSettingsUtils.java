/*
 * Prepares a WebView and loads a URL. JavaScript and storage are on, the page fits the screen
 * width and the cache is bypassed. http and https navigation stays inside the view; any other
 * scheme goes to the system as an ACTION_VIEW intent.
 */
package cn.lm.sdk.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 个人中心等 SDK 网页的 WebView 设置
 */
public class WebSettingsUtils {

    /**
     * 设置 WebView 并加载 url。http/https 链接留在 WebView 内打开，其它协议（电话、微信、QQ 等）交给系统处理。
     */
    @SuppressLint("SetJavaScriptEnabled")
    public static void webSettings(final Activity activity, WebView webView, String url) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(false);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);// 不使用缓存
        settings.setDefaultTextEncodingName("utf-8");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets an https page load some http content. The setting exists only from Android 5.0,
            // hence the version check.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    return false;
                }
                try {
                    // A scheme such as tel: opens in the matching app. When no app handles it,
                    // startActivity throws and the URL is only logged.
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    Logger.d("no app for url:" + url);
                }
                // True, whether or not an app opened, stops the WebView from loading the non-web
                // URL itself.
                return true;
            }
        });
        // A null or empty url leaves the view configured but blank.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }
}
