/*
 * Hosts the user tab as a WebView that signs in through a signed appLogin URL and lets page
 * scripts open the settings screen or start an app payment. Page-load callbacks drive
 * MainActivity's nav bar: the listed keyboard and payment pages get a back arrow, and ordinary
 * pages hide the bar and record whether the recharge page was the last one shown. Two local
 * broadcasts either step the WebView back or reload the sign-in page. A payment runs from
 * getWXPayInfo through an HTTP post whose body lands in the shared result field, then through
 * handler, which builds a PayReq. The backUrl that handler stores is loaded in onResume when the
 * user comes back.
 */
package com.dalvovan.llyz.activities.home;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cmb.pb.util.CMBKeyboardFunc;

import cn.com.cmbcpay.ThirtyPartInit;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.dalvovan.llyz.R;
import com.dalvovan.llyz.activities.MainActivity;
import com.dalvovan.llyz.activities.base.BaseFragment;
import com.dalvovan.llyz.activities.user.UserSettingActivity;
import com.dalvovan.llyz.constant.Constants;
import com.dalvovan.llyz.util.SignatureUtil;
import com.dalvovan.llyz.util.StringUtils;
import com.dalvovan.llyz.util.ToastUtil;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;

public class UserFragment extends BaseFragment {

    private WebView webView;
    /**
     * Written by onPageFinished on ordinary pages while the pager is not on item 1 (true when the
     * URL contains courierRecharge). It is read by the back arrow to choose which portal page to
     * return to.
     */
    private Boolean isRecharge = false;
    /**
     * Response body of the last unified-order request. The HTTP callbacks set it before they post
     * to handler, and handler reads it.
     */
    private String result;
    private ThirtyPartInit keyBoardInit = null;
    /** The page now shown (set as it starts); the bridge answers only the app's own pages. */
    private volatile String pageUrl;
    /**
     * Kept as fields so onDestroyView can unregister the same instances that onCreateView
     * registered.
     */
    private BroadcastReceiver backReceiver, tabChangeReceiver;


    @Override
    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user, container, false);
        try {
            webView = (WebView) view.findViewById(R.id.web_view);
            webView.getSettings().setJavaScriptEnabled(true);
            // Drops cached content each time the view is built, so the login page and later pages
            // are fetched again.
            webView.clearCache(true);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            // Page scripts reach JsInterface as AndroidWebView, and each bridge method checks
            // pageUrl itself before acting.
            webView.addJavascriptInterface(new JsInterface(), "AndroidWebView");

            keyBoardInit = ThirtyPartInit.getInstance();
            keyBoardInit.initThirtyPartMethord(this.getActivity(), webView);
            if (webView != null) {
                // Opens the appLogin URL signed by SignatureUtil with requestPage=2, which is the
                // same request the tab-change receiver reissues.
                webView.loadUrl(SignatureUtil.buildUrlSignature("appLogin", new HashMap<String, String>() {
                    {
                        put("requestPage", "2");
                    }
                }));
                webView.setWebChromeClient(webChromeClient);
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        MainActivity mainActivity = (MainActivity) UserFragment.this.getActivity();
                        // A URL matching any of these fragments is treated as an external keyboard
                        // or payment page. The nav bar is then shown with a back arrow that leaves
                        // the page.
                        if (url.contains("cmbls/cmbKeyboard") || url.contains("cmbchina.com") || url.contains("abchina.com") || url.contains("203.0.113.10") || url.contains("cmbcpay")) {
                            mainActivity.navBar.setLeftImage(R.drawable.back);
                            mainActivity.navBar.getLeftImageView().setVisibility(View.VISIBLE);
                            mainActivity.navBar.getLeftImageView().setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // Returns to the recharge page if that was the last ordinary
                                    // page, else to the order index, then hides the bar again.
                                    if (isRecharge) {
                                        webView.loadUrl("http://m.courier-portal.example/personal/courierRecharge");
                                    } else {
                                        webView.loadUrl("http://m.courier-portal.example/order/index");
                                    }
                                    mainActivity.navBar.hidden();
                                }
                            });
                            mainActivity.navBar.show();

                        } else {
                            // The bar and isRecharge are changed only while the pager is not on
                            // item 1. A load that finishes while item 1 is current leaves both as
                            // they were.
                            if (mainActivity.viewPager.getCurrentItem() != 1) {
                                mainActivity.navBar.setLeftImage(R.drawable.clear);
                                mainActivity.navBar.hidden();
                                if (url.contains("courierRecharge")) {
                                    isRecharge = true;
                                } else {
                                    isRecharge = false;
                                }
                            }
                        }
                        super.onPageFinished(view, url);
                    }

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        // Recorded at page start, before scripts on the new page can call the
                        // bridge, so the JsInterface checks compare against the page now loading.
                        pageUrl = url;
                        MainActivity mainActivity = (MainActivity) UserFragment.this.getActivity();
                        if (mainActivity.viewPager.getCurrentItem() != 1) {
                            mainActivity.navBar.hidden();
                        }
                        super.onPageStarted(view, url, favicon);
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        CMBKeyboardFunc mCMBKeyboardFunc = new CMBKeyboardFunc(UserFragment.this.getActivity());

                        // If HandleUrlCall returns false, the default WebViewClient decision
                        // applies. If it returns true, URLs without cmbls are loaded into this
                        // same WebView and cmbls URLs are consumed without loading.
                        if (!mCMBKeyboardFunc.HandleUrlCall(webView, url)) {
                            return super.shouldOverrideUrlLoading(view, url);
                        }
                        if (!url.contains("cmbls")) {
                            view.loadUrl(url);
                            return true;
                        }
                        return true;
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 注册返回广播监听：网页后退
        LocalBroadcastManager broadcastManager = LocalBroadcastManager
                .getInstance(this.getActivity());
        IntentFilter backFilter = new IntentFilter();
        backFilter.addAction(Constants.ACTIONBACK);
        backReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // Steps back only when there is history and the current page is neither the
                // auto-login page nor the index page, so this broadcast never leaves those two
                // pages.
                if (webView.getUrl() != null && !webView
                        .getUrl()
                        .contains("http://m.courier-portal.example/autoLogin") && !webView.getUrl().contains("http://m.courier-portal.example/index") && webView.canGoBack()) {
                    webView.goBack();
                }

            }
        };
        broadcastManager.registerReceiver(backReceiver,
                backFilter);

        // 注册广播监听：重新登录加载页面
        IntentFilter tabChangeFilter = new IntentFilter();
        tabChangeFilter.addAction(Constants.ACTIONTABCHANGE);
        tabChangeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Reissues the signed login request on a tab change, unless the WebView has no URL
                // yet or is already on the auto-login or index page.
                if (webView.getUrl() != null) {
                    if (!webView.getUrl().contains("http://m.courier-portal.example/autoLogin") && !webView.getUrl().contains("http://m.courier-portal.example/index")) {
                        // 重新加载数据
                        webView.loadUrl(SignatureUtil.buildUrlSignature("appLogin", new HashMap<String, String>() {
                            {
                                put("requestPage", "2");
                            }
                        }));
                    }
                }

            }
        };
        broadcastManager.registerReceiver(tabChangeReceiver,
                tabChangeFilter);

        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        Constants.iwxapi = WXAPIFactory.createWXAPI(getActivity(), Constants.WXAPPID);

        // 将该app注册到微信
        Constants.iwxapi.registerApp(Constants.WXAPPID);
        return view;
    }

    /**
     * All three overrides return the default WebChromeClient result, so alert, confirm and prompt
     * dialogs behave as with a plain client.
     */
    private WebChromeClient webChromeClient = new WebChromeClient() {
        /**
         * 监听JS的弹出框
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

        /**
         * 监听JS确认框
         */
        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            return super.onJsConfirm(view, url, message, result);
        }

        /**
         * 监听JS输入框
         */
        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

    };

    // 处理统一下单返回的结果，成功则调起微信支付
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.e("微信支付字符串", result);
            // A failed request or a body that is not JSON (an error page) reads as no response.
            JSONObject response = null;
            try {
                response = JSON.parseObject(result);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Pays only when the body parsed, carries a resData object and returnCode is "0". For
            // example, returnCode "1" falls to the else branch and shows the server's returnMsg,
            // and a null parse shows the generic retry text.
            if (response != null && response.getJSONObject("resData") != null && "0".equals(response.getString("returnCode"))) {
                JSONObject jsonObject = response.getJSONObject("resData");
                // Kept in a static so onResume can load this page after the payment app hands
                // control back.
                Constants.WXBACKURL = jsonObject.getString("backUrl");
                showToast("发起支付请求");
                PayReq req = new PayReq();
                req.appId = Constants.WXAPPID;
                req.timeStamp = jsonObject.getString("timestamp");
                req.partnerId = jsonObject.getString("partnerid");
                req.packageValue = jsonObject.getString("package");
                req.nonceStr = jsonObject.getString("noncestr");
                req.sign = jsonObject.getString("sign");
                req.prepayId = jsonObject.getString("prepayid");

                // When sendReq returns false the request was not sent, and the toast asks the user
                // to check that the app is installed.
                Boolean isSuccess = Constants.iwxapi.sendReq(req);
                if (!isSuccess) {
                    showToast("调用微信失败,请检查是否安装微信");
                }
            } else {
                ToastUtil.showToast(UserFragment.this.getActivity(), response == null ? "支付请求失败，请稍后重试" : response.getString("returnMsg"));
            }
        }
    };

    /**
     * Bridge methods run on a WebView background thread, not the UI thread. Each returns at once
     * unless isOwnPage accepts the current pageUrl against the portal root.
     */
    private class JsInterface {

        public JsInterface() {
        }

        @JavascriptInterface
        public void openSetting() {
            if (!isOwnPage(pageUrl, "http://m.courier-portal.example/"))
                return;
            UserFragment.this.intent2Activity(UserSettingActivity.class);
        }


        @JavascriptInterface
        public void getWXPayInfo(final String orderCode,final String type) {
            if (!isOwnPage(pageUrl, "http://m.courier-portal.example/"))
                return;
            Log.e("开始请求微信支付信息", String.valueOf(true));
            // The order code is kept in Constants before the request starts, so it is available
            // after the payment flow leaves this fragment.
            Constants.ORDERCODE = orderCode;
            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            // orderCode and type are signed into the unified-order URL by SignatureUtil; params
            // stays empty, so the POST carries no form fields.
            client.post(UserFragment.this.getActivity(), SignatureUtil.buildUrlSignature("weixinPay/wxAppUnifiedorder", new HashMap<String, String>() {
                {
                    put("orderCode", orderCode);
                    put("type", type);
                }
            }), params, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers,
                                      byte[] responseBody) {
                    result = new String(responseBody);
                    // A body of 0 or 1 bytes is not posted to handler, so neither a payment nor a
                    // toast follows. The parse below only logs backUrl.
                    if (responseBody.length > 1) {
                        handler.sendEmptyMessage(1);
                    }
                    try {
                        JSONObject response = JSON.parseObject(result);
                        if (response != null && response.getJSONObject("resData") != null) {
                            Log.e("支付回调地址", response.getJSONObject("resData").getString("backUrl"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers,
                                      byte[] responseBody, Throwable error) {

                    Log.e("出错", "出错");
                    // The handler shows the failure (the server's message, if it sent one).
                    result = responseBody == null ? "" : new String(responseBody);
                    handler.sendEmptyMessage(1);
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        // Both receivers are unregistered here, so a broadcast that arrives after the view is gone
        // no longer reaches the old webView.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(backReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(tabChangeReceiver);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // handler sets WXBACKURL just before it sends a payment. It is loaded here under the
        // portal root once, then cleared so later resumes do not reload it.
        if (!StringUtils.isEmpty(Constants.WXBACKURL)) {
            webView.loadUrl("http://m.courier-portal.example/" + Constants.WXBACKURL);
            Constants.WXBACKURL = null;
        }
    }
}
