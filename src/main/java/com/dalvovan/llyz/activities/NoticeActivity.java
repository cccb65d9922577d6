/*
 * Shows one notice in full: it reads the notice id from the launching intent, posts it with the
 * current user id to the notice-info endpoint behind a progress dialog, and renders the returned
 * notice content as HTML in a web view. HomeFragment launches it with the id of the tapped marquee
 * notice.
 */
package com.dalvovan.llyz.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.dalvovan.llyz.R;
import com.dalvovan.llyz.activities.base.BaseActivity;
import com.dalvovan.llyz.constant.API;
import com.dalvovan.llyz.constant.Constants;
import com.dalvovan.llyz.entity.MarqueeEntity;
import com.dalvovan.llyz.http.RequestClient;
import com.dalvovan.llyz.http.ResponseHandler;
import com.dalvovan.llyz.util.JSONUtils;
import com.dalvovan.llyz.util.NavBarBuilder;

import java.util.HashMap;

public class NoticeActivity extends BaseActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);

        navBar = new NavBarBuilder(this)
                .setLeftImage(R.drawable.back)
                .setTitle("公告");
        webView = (WebView) findViewById(R.id.web_view);
        // Overview mode plus the single-column layout lay the notice HTML out to the screen width.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        progressDialog = ProgressDialog.show(this, "", "加载中");

        RequestClient.post(this, API.noticeInfo, new HashMap<String, Object>() {
            {
                put("userId", Constants.USERID);
                // The id must be put as an int extra; getInt returns 0 when the key is absent.
                put("noticeId",getIntent().getExtras().getInt("noticeId"));
            }
        }, new ResponseHandler(this) {
            @Override
            public void onResult(JSONObject result, String errorMsg) {
                progressDialog.dismiss();
                // The result is turned back into a JSON string and parsed as a MarqueeEntity, the
                // same type the home marquee lists.
                MarqueeEntity me = JSONUtils.parseObject(JSONUtils.toJsonString(result),MarqueeEntity.class);
                webView.loadDataWithBaseURL(null,me.getNoticeContent(),"text/html", "utf-8",null);
            }
        });
    }
}
