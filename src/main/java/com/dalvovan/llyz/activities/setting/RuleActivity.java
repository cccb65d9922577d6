/*
 * Fetches the operation-guide HTML from API.messagePage with the default user parameters and shows
 * it in a WebView with JavaScript enabled. The spinner shown before the request closes when the
 * response arrives, whether it succeeds or fails.
 */
package com.dalvovan.llyz.activities.setting;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.webkit.WebView;

import com.dalvovan.llyz.R;
import com.dalvovan.llyz.activities.base.BaseActivity;
import com.dalvovan.llyz.constant.API;
import com.dalvovan.llyz.constant.Constants;
import com.dalvovan.llyz.http.HtmlResponseHandler;
import com.dalvovan.llyz.http.RequestClient;
import com.dalvovan.llyz.util.NavBarBuilder;

/**
 * 操作指南
 *
 */
public class RuleActivity extends BaseActivity {
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rule);
		navBar = new NavBarBuilder(this).setLeftImage(R.drawable.back).setTitle("操作指南");

		webView = (WebView) findViewById(R.id.web_view);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBlockNetworkImage(false);

		progressDialog = ProgressDialog.show(this, "", "加载中");

		RequestClient.post(this, API.messagePage, Constants.getDefaultUserParams(), new HtmlResponseHandler() {
			@Override
			public void onResult(String result, String errorMsg) {
				progressDialog.dismiss();
				if (errorMsg == null) {
					// The HTML is loaded as data with a null base URL, in the same way as in
					// CommonWebViewActivity.
					webView.loadDataWithBaseURL(null, result, "text/html", "utf-8", null);
				} else {
					showToast(errorMsg);
				}
			}
		});
	}

}
