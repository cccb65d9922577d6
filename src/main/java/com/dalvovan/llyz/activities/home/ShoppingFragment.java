/*
 * Hosts the shop's web pages in a WebView and connects them to native payment and sharing. Page
 * script calls the JsInterface exposed as AndroidWebView. getWXPayInfo posts a signed order
 * request, stores the raw body in result and signals handler, which turns it into a PayReq sent
 * through Constants.iwxapi. wxShare builds a share request off the main thread and sends it
 * through api. The WebViewClient records each starting URL in pageUrl, which both bridge methods
 * check, and shows or hides MainActivity's nav bar by page; local broadcasts drive going back and
 * reloading, and onResume loads the return page a payment left in Constants.WXBACKURL.
 */
package com.dalvovan.llyz.activities.home;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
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
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.dalvovan.llyz.R;
import com.dalvovan.llyz.activities.MainActivity;
import com.dalvovan.llyz.activities.base.BaseFragment;
import com.dalvovan.llyz.constant.Constants;
import com.dalvovan.llyz.util.ImageUtils;
import com.dalvovan.llyz.util.SignatureUtil;
import com.dalvovan.llyz.util.StringUtils;
import com.dalvovan.llyz.util.ToastUtil;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ShoppingFragment extends BaseFragment implements IWXAPIEventHandler {

    private WebView webView;
    private ProgressDialog progressDialog;
    /**
     * Singleton fetched in onCreateView and bound there to the host activity and this WebView.
     */
    private ThirtyPartInit keyBoardInit = null;//安全键盘
    /**
     * Raw text of the last pay reply, written on the HTTP callback and read by handler; each
     * request overwrites it before the message is posted, so handler always parses the newest
     * reply.
     */
    private String result;
    /** The page now shown (set as it starts); the bridge answers only the app's own pages. */
    private volatile String pageUrl;
    private BroadcastReceiver backReceiver, tabChangeReceiver;
    /**
     * Runs for the message posted after each pay request ends; every what value takes the same
     * path. Payment starts only with a parsed object, a resData object and returnCode "0": e.g.
     * {"returnCode":"0","resData":{...}} sends a PayReq, while returnCode "1" shows that reply's
     * returnMsg.
     */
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
            if (response != null && response.getJSONObject("resData") != null
                    && "0".equals(response.getString("returnCode"))) {
                JSONObject jsonObject = response.getJSONObject("resData");
                // Saved before sending so that onResume, which runs when the user comes back to
                // this screen, can load this page once and then clear it.
                Constants.WXBACKURL = jsonObject.getString("backUrl");
                showToast("发起支付请求");
                PayReq payReq = new PayReq();
                payReq.appId = Constants.WXAPPID;
                payReq.timeStamp = jsonObject.getString("timestamp");
                payReq.partnerId = jsonObject.getString("partnerid");
                payReq.packageValue = jsonObject.getString("package");
                payReq.nonceStr = jsonObject.getString("noncestr");
                payReq.sign = jsonObject.getString("sign");
                payReq.prepayId = jsonObject.getString("prepayid");
                // sendReq reports only whether the request was handed over; the payment outcome
                // arrives separately as a BaseResp.
                Boolean isSuccess = Constants.iwxapi.sendReq(payReq);
                if (!isSuccess) {
                    showToast("调用失败");
                }
            } else {
                // response is null only when parsing failed, so a fixed retry message is shown
                // instead of reading returnMsg from it.
                ToastUtil.showToast(getActivity(), response == null ? "支付请求失败，请稍后重试" : response.getString("returnMsg"));
            }
        }
    };

    /**
     * Used for shares, while payments go through the static Constants.iwxapi; both register the
     * same app id.
     */
    private IWXAPI api;

    @Override
    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shopping, container, false);
        //微信支付申请注册
        api = WXAPIFactory.createWXAPI(getContext(), Constants.WXAPPID, true);
        api.registerApp(Constants.WXAPPID);
        try {
            webView = (WebView) view.findViewById(R.id.web_view);
            webView.getSettings().setJavaScriptEnabled(true);
            // Passing true also drops cached files on disk, so each new view fetches the pages
            // fresh.
            webView.clearCache(true);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);//支持通过JS打开新窗口
            // JavaScript must be enabled for the bridge to be callable; only the
            // @JavascriptInterface methods of JsInterface are reachable from page script.
            webView.addJavascriptInterface(new JsInterface(), "AndroidWebView");//js调app
            keyBoardInit = ThirtyPartInit.getInstance();
            keyBoardInit.initThirtyPartMethord(getActivity(), webView);
            if (webView != null) {
                // Starts at the signed appLogin URL with requestPage=1, the same entry the
                // tab-change receiver reloads.
                webView.loadUrl(SignatureUtil.buildUrlSignature("appLogin", new HashMap<String, String>() {
                    {
                        put("requestPage", "1");
                    }
                }));
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                        super.onReceivedHttpAuthRequest(view, handler, host, realm);
                    }

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        Log.e("url", url);
                        // Written here on the UI thread but read by the bridge methods on the
                        // WebView's background thread, which is why the field is volatile.
                        pageUrl = url;
                        super.onPageStarted(view, url, favicon);
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // A new keyboard helper is made for each navigation; HandleUrlCall
                        // returning false means it did not take the URL, which then goes to the
                        // default handling and loads normally.
                        CMBKeyboardFunc keyBoard = new CMBKeyboardFunc(getActivity());
                        //处理招行控件的js调用
                        if (!keyBoard.HandleUrlCall(webView, url)) {
                            /************* 处理非安全键盘的操作 ******************/
                            return super.shouldOverrideUrlLoading(view, url);

                        }
                        else {
                            // Taken URLs without "cmbls" are loaded in this same WebView; either
                            // way true is returned so the WebView does not also load the URL
                            // itself.
                            if (!url.contains("cmbls")) {
                                view.loadUrl(url);
                                return true;
                            }
                            return true;
                        }
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        // Assumes the host activity is MainActivity. Pages on the listed bank and
                        // payment hosts get a back arrow that loads the order list and hides the
                        // bar; other pages hide the arrow and bar unless the pager is on item 1.
                        MainActivity mainActivity = (MainActivity) getActivity();
                        if (url.contains("cmbls/cmbKeyboard") || url.contains("cmbchina.com")
                                || url.contains("abchina.com") || url.contains("203.0.113.118") || url.contains("cmbcpay")) {
                            mainActivity.navBar.setLeftImage(R.drawable.back);
                            mainActivity.navBar.getLeftImageView().setVisibility(View.VISIBLE);
                            mainActivity.navBar.getLeftImageView().setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    webView.loadUrl("http://m.shop.example/order/index");
                                    mainActivity.navBar.hidden();
                                }
                            });
                            mainActivity.navBar.show();
                        } else {
                            if (mainActivity.viewPager.getCurrentItem() != 1) {
                                mainActivity.navBar.getLeftImageView().setVisibility(View.GONE);
                                mainActivity.navBar.hidden();
                            }
                        }
                        super.onPageFinished(view, url);
                    }
                });
                // webChromeClient is a field initialiser, so it is already built when this runs;
                // its overrides only defer to the default dialog handling.
                webView.setWebChromeClient(webChromeClient);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter backFilter = new IntentFilter();
        backFilter.addAction(Constants.ACTIONBACK);
        //广播接收者
        backReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (webView.getUrl() != null && !webView.getUrl().contains("http://m.shop.example/autoLogin") && !webView.getUrl().contains("http://m.shop.example/index")) {
                    if (webView.canGoBack()) {
                        webView.goBack();
                    }
                }
            }
        };
        //注册广播
        localBroadcastManager.registerReceiver(backReceiver, backFilter);
        IntentFilter tabChangeFilter = new IntentFilter();
        tabChangeFilter.addAction(Constants.ACTIONTABCHANGE);
        // On ACTIONTABCHANGE, reloads the signed login entry unless already on autoLogin or index;
        // e.g. switching tabs while on an order page returns the shop to its start.
        tabChangeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (webView.getUrl() != null && !webView.getUrl().contains("http://m.shop.example/autoLogin") && !webView.getUrl().contains("http://m.shop.example/index")) {
                    webView.loadUrl(SignatureUtil.buildUrlSignature("appLogin", new HashMap<String, String>() {
                        {
                            put("requestPage", "1");
                        }
                    }));
                }
            }
        };
        localBroadcastManager.registerReceiver(tabChangeReceiver, tabChangeFilter);
        // 将该app注册到微信
        Constants.iwxapi = WXAPIFactory.createWXAPI(getActivity(), Constants.WXAPPID);
        Constants.iwxapi.registerApp(Constants.WXAPPID);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Both receivers were registered in onCreateView; removing them here stops later
        // broadcasts from touching this view's WebView after it is gone.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(backReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(tabChangeReceiver);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!StringUtils.isEmpty(Constants.WXBACKURL)) {
            webView.loadUrl("http://m.shop.example/" + Constants.WXBACKURL);
            Constants.WXBACKURL = null;
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        // 0 is success, -1 shows the SDK's error text, -2 is a user cancel; any other code shows
        // nothing.
        if (baseResp.errCode == 0) {
            showToast("支付成功");
        } else if (baseResp.errCode == -1) {
            showToast(baseResp.errStr);
        } else if (baseResp.errCode == -2) {
            showToast("取消支付");
        }
    }

    /**
     * Its methods are called from page script on a WebView background thread, not the UI thread;
     * both return without doing anything unless isOwnPage accepts pageUrl against the shop base.
     */
    class JsInterface {
        public static final String RESULT_FAILED = "1";
        public static final String RESULT_KEY = "pay_status";
        public static final String RESULT_PAYING = "0";
        public static final String RESULT_SUCCESS = "2";
        private String resultCode = "0";

        public JsInterface() {

        }

        @JavascriptInterface
        public void getWXPayInfo(final String orderCode, final String type) {
            if (!isOwnPage(pageUrl, "http://m.shop.example/"))
                return;
            Log.e("开始请求微信支付信息", String.valueOf(true));
            Constants.ORDERCODE = orderCode;
            AsyncHttpClient httpClient = new AsyncHttpClient();
            RequestParams requestParams = new RequestParams();
            // orderCode and type go into the URL signed by SignatureUtil; the POST body params are
            // empty.
            httpClient.post(getActivity(),
                    SignatureUtil.buildUrlSignature("weixinPay/wxAppUnifiedorder", new HashMap<String, String>() {
                        {
                            put("orderCode", orderCode);
                            put("type", type);
                        }
                    }),
                    requestParams, new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            result = new String(responseBody);
                            // A body of one byte or less posts no message and so starts no payment
                            // and shows no toast.
                            if (responseBody.length > 1) {
                                handler.sendEmptyMessage(1);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            Log.e("出错", "出错");
                            // The handler shows the failure (the server's message, if it sent one).
                            result = responseBody == null ? "" : new String(responseBody);
                            handler.sendEmptyMessage(1);
                        }
                    });
        }

        @JavascriptInterface
        public void wxShare(String url, String title, String description, String thumbUrl, String scene) {
            if (!isOwnPage(pageUrl, "http://m.shop.example/"))
                return;
            // The dialog opens on subscribe on the main thread, the message and thumbnail are
            // built on an io thread, and sending plus dismissing run back on the main thread;
            // bindToLifecycle from the base fragment ties the chain to the fragment's lifecycle.
            Observable.just(thumbUrl)
                    .compose(bindToLifecycle())
                    .defaultIfEmpty("")
                    .doOnSubscribe(() -> {
                        progressDialog = ProgressDialog.show(getActivity(), "", "加载中...");
                    })
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(Schedulers.io())
                    .map(tu -> {
                                WXWebpageObject webpage = new WXWebpageObject();
                                webpage.webpageUrl = url;
                                WXMediaMessage msg = new WXMediaMessage(webpage);
                                msg.title = title;
                                msg.description = description;
                                // The thumbnail is fetched only when a URL was given; otherwise
                                // the share goes out without one.
                                if (!TextUtils.isEmpty(tu)) {
                                    msg.thumbData = ImageUtils.getHtmlByteArray(getContext(), tu);
                                }
                                SendMessageToWX.Req req = new SendMessageToWX.Req();
                                // The current time in milliseconds makes the transaction id differ
                                // between calls made in different milliseconds.
                                req.transaction = "ezhanShare" + System.currentTimeMillis();
                                req.message = msg;
                                // A missing or non-numeric scene keeps 0; e.g. "1" picks the
                                // timeline, "2" favorites, and "5" or "x" falls back to a chat
                                // session.
                                int tmpScene = 0;
                                try {
                                    tmpScene = Integer.parseInt(scene);
                                } catch (Exception e) {
                                }
                                switch (tmpScene) {
                                    case 0:
                                        req.scene = SendMessageToWX.Req.WXSceneSession;
                                        break;
                                    case 1:
                                        req.scene = SendMessageToWX.Req.WXSceneTimeline;
                                        break;
                                    case 2:
                                        req.scene = SendMessageToWX.Req.WXSceneFavorite;
                                        break;
                                    default:
                                        req.scene = SendMessageToWX.Req.WXSceneSession;
                                }
                                return req;
                            }
                    )
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            req -> {
                                api.sendReq(req);
                                progressDialog.dismiss();
                            },
                            throwable -> {
                                // The dialog is dismissed on failure too, so a failed thumbnail
                                // fetch does not leave it on screen.
                                throwable.printStackTrace();
                                progressDialog.dismiss();
                            }
                    );
        }
    }

    private WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }
    };
}
