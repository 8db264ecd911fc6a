/*
 * Runs a payment page in a WebView inside a dialog-style activity and reports the order outcome
 * through CallbackResultService.chargeCallBack. onCreate reads a PayInfo from the intent, then
 * initView, initSettings and interParce build the WebView, attach a JavaScript bridge and load the
 * pay URL. While the page runs, the WebViewClient sends pay-app schemes to external apps, and the
 * bridge records whether the user tapped pay. On destroy, that flag chooses between reporting
 * failure at once and a delayed order-status query. The query is static, so it runs after the
 * activity is gone.
 */
package cn.lm.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import cn.lm.sdk.apiAndCallback.Constants;
import cn.lm.sdk.download.ThreadManager;
import cn.lm.sdk.entry.PayInfo;
import cn.lm.sdk.ui.BaseActivity;
import cn.lm.sdk.ui.BaseHintDialog;
import cn.lm.sdk.ui.HelpDialog;
import cn.lm.sdk.ui.weight.CircleWebView;
import cn.lm.sdk.util.ToastUitl;

import fusion.lm.communal.bean.OrderStatus;
import fusion.lm.communal.urlRequest.PolymerApiUtil;
import fusion.lm.means.module.CommonInterface;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Lifetime of one payment screen; the order ids and the pay-click flag belong to the instance,
 * while the query URL and the handler are static and shared.
 */
public class PaymentActivity extends BaseActivity {
    private static final String TAG = "fusion_sdk";
    private CircleWebView webview;
    private String url;
    private ImageView button_close;
    private String naf_orderId;
    private String cp_orderId;
    private Activity activity;
    /**
     * Last URL that the WebView rejected with an unsupported scheme; openOther relaunches it, and
     * the empty default makes openOther do nothing.
     */
    private String unKnownUrl="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is looked up by name at runtime, so a resource called lmsdk_charge_cut must
        // exist in the host package.
        int identifier = getResources().getIdentifier(
                "lmsdk_charge_cut",
                "layout", getPackageName());
        this.setContentView(identifier);
        activity=this;
        Intent intent = getIntent();
        // On a missing intent this returns before any view is set up, so webview stays null;
        // doFinish and onDestroy both check for that.
        if (intent == null) {
            ToastUitl.ToastMessage(activity,"获取参数错误！");
            return;
        }
        // The key "params" must match the one written by startChargeActivity.
        PayInfo payParams = intent.getParcelableExtra("params");
        url = payParams.getPayUrl();
        naf_orderId=payParams.getOrder_id();
        cp_orderId= payParams.getCallbackInfo();
        // This static field is overwritten by every new instance, and the delayed query reads
        // whatever value it holds when the query runs.
        basic_url_order_query=payParams.getPayOrderQuery();
        // initView must run first, because initSettings and interParce both use the webview it
        // assigns.
        initView();
        initSettings();
        interParce();
        setFinishOnTouchOutside(false);// 点击窗口外部不关闭
    }

    /**
     * Installs the navigation and chrome clients and starts the first load, so it must run after
     * the settings are applied.
     */
    private void interParce() {
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                String tempUrl = "https://pay.example/v1/alipay404?";
                Log.d(TAG,"加载失败:" + failingUrl);

                // -10: 无法识别的 scheme，跳转到提示页
                if (errorCode == WebViewClient.ERROR_UNSUPPORTED_SCHEME) {
                    unKnownUrl=failingUrl;
                    StringBuilder jumpUrl = new StringBuilder(tempUrl);
                    if (failingUrl.startsWith("alipay")) {
                        jumpUrl.append("type=alipay");
                    }
                    Log.d(TAG,"加载404:" + jumpUrl.toString());
                    view.loadUrl(jumpUrl.toString());
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                //截获跳转过来的url
                if (url.startsWith("weixin://wap/pay?")) {
                    try {
                        Log.d(TAG,"准备调起微信..");
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri content_url = Uri.parse(url);
                        intent.setData(content_url);
                        startActivity(intent);
                    } catch (Exception e) {
                        // Only the "No Activity found" message gets the not-installed toast; every
                        // other launch error gets a generic one. Both close the activity, which
                        // starts the onDestroy reporting.
                        if (e.getMessage().contains("No Activity found")) {
                            toast("微信未安装或者版本太低.");
                            finish();
                            return true;
                        }
                        toast("支付异常");
                        finish();
                    }
                    return true;
                }else if (parseScheme(url)) {
                    Log.d(TAG,"准备调起支付宝..");
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                                .parse(url));
                        startActivity(intent);
                    } catch (Exception e) {
                        // Any failure to open the pay URL is treated as the app being missing, and
                        // the user is offered the download dialog.
                        goDownloadAlipay();
                    }
                    return true;
                }
                return false;
            }
        });

        final Map<String, String> map = new HashMap<String, String>();
        map.put("User-Agent", "Android");
        // On Android 4.4.3 and 4.4.4 the page is reached through a small script redirect loaded
        // with the game-center base URL; other versions load the URL directly with a Referer
        // header. JSONObject.quote escapes the URL so it is a valid JavaScript string literal.
        if ("4.4.3".equals(Build.VERSION.RELEASE) || "4.4.4".equals(Build.VERSION.RELEASE)) {
            webview.loadDataWithBaseURL(Constants.BASIC_GAMECENTER_URL, "<script>window.location.href=" + JSONObject.quote(url) + ";</script>", "text/html", "utf-8", null);
        } else {
            map.put("Referer", Constants.BASIC_GAMECENTER_URL);
            webview.loadUrl(url, map);
        }
        // Progress is only logged, and alerts keep the default handling.
        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                                     final JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                Log.d(TAG,"进度.." + newProgress);
                super.onProgressChanged(view, newProgress);
            }
        });
    }

    /**
     * Builds a two-action hint dialog. The first listener only dismisses it; the second opens the
     * download page through ACTION_VIEW and then dismisses.
     */
    void goDownloadAlipay() {
        final BaseHintDialog dialog = new BaseHintDialog(this);
        dialog.setTitle("提示");
        dialog.setContent("未检测到支付宝客户端，请安装后重试。");
        dialog.showBottomAction();
        dialog.setBottomActionClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("https://d.alipay.com");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Any URL starting with "alipay" matches, "alipays:" included. A URL containing both
     * "platformapi" and "startapp", such as an https link, matches only when SDK_INT is above 23.
     */
    public boolean parseScheme(String url) {
        if (url.startsWith("alipays:") || url.startsWith("alipay")) {
            return true;
        }
        // 高于 6.0 的系统上也识别 platformapi/startapp 形式的支付宝链接
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            if (url.contains("platformapi") && url.contains("startapp")) {
                return true;
            }
        }
        return false;
    }

    private void initSettings() {
        // In landscape the WebView is narrowed to 80% of the screen width; on a 1920-pixel-wide
        // display, 1920 * 0.8 gives a width of 1536.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) webview.getLayoutParams();
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(dm);
            int width = dm.widthPixels;
            params.width = (int) (width * 0.8);
            webview.setLayoutParams(params);
        }
        WebSettings webSettings = webview.getSettings();
        // Mixed-content mode only exists from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);// 不使用缓存
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setDisplayZoomControls(false);// 不显示缩放控件
        webSettings.setAllowFileAccess(true);// 允许访问文件
        webSettings.setBuiltInZoomControls(true);// 显示缩放按钮
        webSettings.setSupportZoom(true);// 支持缩放
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setAllowFileAccess(true);
        // Page scripts reach the DaqianCutJS methods as window.webView.
        DaqianCutJS daqianCutJS = new DaqianCutJS(this);
        webview.addJavascriptInterface(daqianCutJS, "webView");
    }

    private void initView() {
        webview = (CircleWebView) findViewById(getResources().getIdentifier(
                "fusion_webview", "id", this.getPackageName()));
        button_close = (ImageView) findViewById(getResources().getIdentifier(
                "fusion_img_btn_close", "id", getPackageName()));
        // The close button finishes with result code 1 and does not step back through page
        // history.
        button_close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PaymentActivity.this.setResult(1);
                finish();
            }
        });
    }

    /**
     * Packs the PayInfo under "params", the key onCreate reads.
     */
    public static void startChargeActivity(Context context, PayInfo payParams) {
        Intent intent = new Intent(context, PaymentActivity.class);
        intent.putExtra("params", payParams);
        context.startActivity(intent);
    }
    public static CommonInterface iCommonInterface;
    public static void setICommonInterface(CommonInterface commonInterface) {
        iCommonInterface = commonInterface;
    }

    @Override
    public void onBackPressed() {
        doFinish();
    }

    /**
     * Back first steps back through the WebView history and closes the activity only when no
     * earlier page is left.
     */
    private void doFinish() {
        // 判断html是否有回上层页面
        if (webview != null && webview.canGoBack()) {
            webview.goBack();
        } else {
            finish();
        }
    }
    /**
     * Set from page JavaScript by payClick. Once true, closing the screen queries the order
     * instead of reporting failure.
     */
    private boolean hasClickPay=false;
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (hasClickPay){
            query(naf_orderId,cp_orderId);
        }else {
            if (CallbackResultService.chargeCallBack!=null){
                CallbackResultService.chargeCallBack.callback(1,"支付失败");
            }
        }
        if (webview!=null){
            webview.destroy();
        }
    }

    private static String basic_url_order_query;
    /**
     * Bound to the main looper, so the delay works no matter which thread calls query.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper());
    /** 延迟 5 秒后查询订单状态并回调结果 */
    private static void query(final String naf_orderId, final String cp_orderId) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ThreadManager.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        Map commonMap = new HashMap();
                        commonMap.put("order_id", naf_orderId);
                        commonMap.put("cp_order_id", cp_orderId);
                        // A synchronous request to the static query URL; the result is cast to
                        // OrderStatus.
                        OrderStatus orderStatus = (OrderStatus) PolymerApiUtil.postNafCommonApi(CallbackResultService.channelName, "2.8",
                                basic_url_order_query, commonMap, OrderStatus.class);
                        Log.d(TAG,orderStatus.toString());
                        try {
                            // The JSON sent back carries the caller's order id under "orderId".
                            // Code 0 with amount and payment details means paid, and code 1 means
                            // not paid.
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("orderId", cp_orderId);
                            if (orderStatus.isStauts()) {
                                jsonObject.put("ext", "支付成功");
                                jsonObject.put("amount", orderStatus.getAmount());
                                jsonObject.put("type",orderStatus.gettype());
                                jsonObject.put("equal_date",orderStatus.getEqual_date());
                                jsonObject.put("money",orderStatus.getMoney());
                                if (CallbackResultService.chargeCallBack!=null) {
                                    CallbackResultService.chargeCallBack.callback(0, jsonObject.toString());
                                }
                            } else {
                                jsonObject.put("ext", "支付失败");
                                if (CallbackResultService.chargeCallBack!=null) {
                                    CallbackResultService.chargeCallBack.callback(1, jsonObject.toString());
                                }
                            }
                        }catch ( Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }, 5000);
    }
    /**
     * Bridge exposed to the payment page; WebView calls these annotated methods on its own
     * JavaScript thread, not the UI thread.
     */
    public class DaqianCutJS {

        private Activity mContext;

        public DaqianCutJS(Activity context) {
            this.mContext = context;
        }

        @JavascriptInterface
        public void PayConfirm() {
            mContext.finish();
        }

        @JavascriptInterface
        public void payClick() {
            Log.i(TAG, "payClick");
            hasClickPay=true;
        }

        @JavascriptInterface
        public void anLog(String msg) {
            Log.i(TAG, "from js:" + msg);
        }

        /**
         * Reopens the URL that onReceivedError recorded, and falls back to the download dialog if
         * no app accepts it.
         */
        @JavascriptInterface
        public void openOther() {
            if (TextUtils.isEmpty(unKnownUrl)){
                return;
            }
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                        .parse(unKnownUrl));
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                goDownloadAlipay();
            }
        }

        @JavascriptInterface
        public void Services() {
            if (CallbackResultService.initResult==null){
                return;
            }
            // The help URL is split on underscores, and the help dialog opens only when there is
            // more than one part; "a_b" gives two parts and opens it, while "ab" gives one and
            // does nothing.
            String[] split = CallbackResultService.initResult.getHelpUrl().split("[_]");
            try {
                if (split.length>1){
                    new HelpDialog(activity).show();
                }
            }catch (Exception e){
                e.printStackTrace();
                Toast.makeText(activity, "异常", Toast.LENGTH_SHORT).show();
            }

        }

    }
}
