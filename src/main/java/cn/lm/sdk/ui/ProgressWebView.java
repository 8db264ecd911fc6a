/*
 * WebView with a thin horizontal progress bar as a child view, moved on each scroll so it stays at
 * the top of the visible area. The chrome client sends load progress to the bar and page titles to
 * an optional TextView. The view client routes link loads through overrideUrlLoading. Downloads
 * are handed to an ACTION_VIEW intent for the URL.
 */
package cn.lm.sdk.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.lm.sdk.util.DimensionUtil;
import cn.lm.sdk.util.Logger;

public class ProgressWebView extends WebView {

    private static final String TAG = "ProgressWebView";
    /**
     * Created and added in both constructors; onScrollChanged repositions it through its absolute
     * layout params.
     */
    public ProgressBar progressbar;
    /**
     * Null until setTitle(TextView) is called, and page titles are dropped until then.
     */
    private TextView titleTextView;

    private class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            return overrideUrlLoading(webView, url);
        }



        /**
         * Only logs the URL before the default behaviour.
         */
        @Override
        public void doUpdateVisitedHistory(WebView webView, String url, boolean isReload) {
            Logger.d(TAG,"doUpdateVisitedHistory url=" + url);
            super.doUpdateVisitedHistory(webView, url, isReload);
        }


    }

    public class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView webView, int progress) {
            setProgressBarProgress(progress);
            super.onProgressChanged(webView, progress);
        }

        @Override
        public void onReceivedTitle(WebView webView, String title) {
            super.onReceivedTitle(webView, title);
            // Passes webView.getTitle() rather than the title argument.
            setTitle(webView.getTitle());
        }

    }

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressbar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // Placed at x=0, y=0 across the full width; here the height is 6 raw pixels, while the
        // one-argument constructor converts 6 dp.
        progressbar.setLayoutParams(new AbsoluteLayout.LayoutParams(LayoutParams.MATCH_PARENT, 6, 0, 0));
        addView(progressbar);
        setWebViewClient(new MyWebViewClient());
        setWebChromeClient(new MyWebChromeClient());
        setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // A download URL that no app handles is only logged.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    // Uses the context passed to the constructor.
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Logger.d(TAG, "no app for download " + url);
                }
            }
        });
    }

    public ProgressWebView(Context context) {
        super(context);
        progressbar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // Height is 6 dp converted to pixels through DimensionUtil.
        progressbar.setLayoutParams(new AbsoluteLayout.LayoutParams(LayoutParams.MATCH_PARENT, DimensionUtil.dip2px(context, 6), 0, 0));
        addView(progressbar);
        setWebViewClient(new MyWebViewClient());
        setWebChromeClient(new MyWebChromeClient());
        setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Same hand-off as in the two-argument constructor: the URL is opened with
                // ACTION_VIEW and a missing handler is logged.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Logger.d(TAG, "no app for download " + url);
                }
            }
        });
    }


    /**
     * Has no effect if the progress bar is null.
     */
    public void setProgressBarVisible(boolean isVisible) {
        if (progressbar != null) {
            if (isVisible) {
                progressbar.setVisibility(VISIBLE);
            } else {
                progressbar.setVisibility(GONE);
            }
        }
    }


    public boolean overrideUrlLoading(WebView webView, String url) {
        try {
            WebView.HitTestResult hitTestResult = webView.getHitTestResult();
            // On the first page, or with no hit-test result, returning false lets the WebView load
            // the URL itself. Otherwise the URL is loaded explicitly and true stops a second load.
            if (!webView.canGoBack() || hitTestResult == null) {
                Logger.d("!view.canGoBack()");
                return false;
            }
            Logger.d(TAG, "shouldOverrideUrlLoading url=" + url);
            // Once history exists and a hit-test result is present, each navigation goes through
            // an explicit loadUrl call.
            webView.loadUrl(url);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any exception also returns false, so the WebView loads the URL itself.
        return false;
    }

    public void setProgressBarProgress(int progress) {
        Logger.d(" onProgressChanged  + newProgress" + progress);
        // 100 hides the bar. Any other value shows the bar again if it was GONE and sets the
        // progress: for example, 40 shows it at 40, and the next page's first update brings it
        // back.
        if (progress == 100) {
            progressbar.setVisibility(GONE);
        } else {
            if (progressbar.getVisibility() == GONE)
                progressbar.setVisibility(VISIBLE);
            progressbar.setProgress(progress);
        }
    }

    public void setTitle(String title) {
        Logger.d("webview title:" + title);
        if (titleTextView != null && !TextUtils.isEmpty(title)) {
            // Longer titles are cut to 10 characters plus an ellipsis: "Hello World Page" becomes
            // "Hello Worl...".
            if (title.length() > 10) {
                title = title.substring(0, 10) + "...";
            }
            titleTextView.setText(title);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // WebView extends AbsoluteLayout, so this is the absolute LayoutParams set in the
        // constructor. Moving it to the scroll offset keeps the bar at the top-left of the visible
        // area; for example, scrolling to y=300 places it at y=300.
        LayoutParams lp = (LayoutParams) progressbar.getLayoutParams();
        lp.x = l;
        lp.y = t;
        progressbar.setLayoutParams(lp);
        super.onScrollChanged(l, t, oldl, oldt);
    }

    /**
     * Registers the TextView that receives page titles; until this is called, titles are ignored.
     */
    public void setTitle(TextView titleTextView) {
        this.titleTextView = titleTextView;
    }
}
