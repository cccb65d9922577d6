/*
 * Shows three rows, and each row opens CommonWebViewActivity with a title and a server address for
 * its page. The map keys "title" and "url" match the extras CommonWebViewActivity reads back, so
 * renaming either one breaks the page it opens.
 */
package com.dalvovan.llyz.activities.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.dalvovan.llyz.R;
import com.dalvovan.llyz.activities.base.BaseActivity;
import com.dalvovan.llyz.constant.API;
import com.dalvovan.llyz.util.NavBarBuilder;

import java.util.HashMap;

/**
 * 关于我们
 * ClassName:AboutUsActivity
 * 
 */
public class AboutUsActivity extends BaseActivity implements View.OnClickListener{
	private LinearLayout aboutEzhanLayout;
	private LinearLayout protocolLayout;
	private LinearLayout serverLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		navBar = new NavBarBuilder(this).setLeftImage(R.drawable.back).setTitle("关于我们");
		aboutEzhanLayout = (LinearLayout) findViewById(R.id.about_ezhan_layout);
		protocolLayout = (LinearLayout) findViewById(R.id.protocol_layout);
		serverLayout=(LinearLayout) findViewById(R.id.server_layout);
		aboutEzhanLayout.setOnClickListener(this);
		protocolLayout.setOnClickListener(this);
		serverLayout.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// 关于易栈
		if(v.getId()==aboutEzhanLayout.getId()){
			
			// The three checks are separate if blocks rather than else-if, but the three layout
			// ids differ, so at most one of them runs per click.
			intent2Activity(CommonWebViewActivity.class,new HashMap<String, Object>(){
				{
					put("title","关于易栈");
					put("url",API.aboutUs);
				}
			});
		}
		// 用户协议
		if(v.getId()==protocolLayout.getId()){
			intent2Activity(CommonWebViewActivity.class,new HashMap<String, Object>(){
				{
					put("title","用户协议");
					put("url",API.agreementUI);
				}
			});
		}
		// 易栈客服
		if(v.getId()==serverLayout.getId()){
			intent2Activity(CommonWebViewActivity.class,new HashMap<String, Object>(){
				{
					put("title","易栈客服");
					put("url",API.customerServiceUI);
				}
			});
		}
		
	}
}
