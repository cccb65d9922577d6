/*
 * Shows an HTML page fetched by POST from a URL that the caller passes in the intent, under a
 * title passed the same way. onCreate sends the request with the default user parameters and loads
 * the returned HTML into the WebView. onResume installs the client and a timer that can also close
 * the loading spinner.
 */
package com.dalvovan.llyz.activities.setting;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalvovan.llyz.R;
import com.dalvovan.llyz.activities.base.BaseActivity;
import com.dalvovan.llyz.constant.Constants;
import com.dalvovan.llyz.http.HtmlResponseHandler;
import com.dalvovan.llyz.http.RequestClient;
import com.dalvovan.llyz.util.NavBarBuilder;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 通用的WebView代码
 */
public class CommonWebViewActivity extends BaseActivity {
	private String url;
	private WebView webView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_web_view);
		navBar = new NavBarBuilder(this).setLeftImage(R.drawable.back).setTitle((String) getIntent().getSerializableExtra("title"));
		
		// Both "title" and "url" come from the caller's extras, in the form AboutUsActivity
		// supplies them.
		url=(String) getIntent().getSerializableExtra("url");
		Log.e("url", url);
		
		webView = (WebView) findViewById(R.id.web_view);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBlockNetworkImage(false);
		
		progressDialog = ProgressDialog.show(this,"","加载中");
		RequestClient.post(this, url, Constants.getDefaultUserParams(), new HtmlResponseHandler(){
			@Override
			public void onResult(String result, String errorMsg) {
				if (errorMsg==null) {
					// The fetched HTML is loaded as data with a null base URL, rather than letting
					// the WebView request url itself.
					webView.loadDataWithBaseURL(null, result, "text/html", "utf-8", null);
				}else{
					showToast(errorMsg);
				}
				// dismiss runs after either branch, so the spinner closes on failure as well.
				progressDialog.dismiss();
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The spinner can be closed by the response handler, by onPageFinished or by this 3000 ms
		// timer, whichever comes first. Each onResume schedules another timer, which ends after its
		// one run.
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				progressDialog.dismiss();
			}
		});
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (progressDialog!=null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				timer.cancel();
			}
		}, 3000l);
	}
	
}
