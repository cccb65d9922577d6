/*
 * Shows the current user's feedback entries in a pull-to-refresh list and opens the form for
 * adding one. Each time the screen resumes, loadSuggestList posts a page request, parses the
 * returned array into suggestEntityList, and reloadAll wraps that list in a fresh SuggestAdapter.
 * A centred text view stands in while the list has no rows.
 */
package com.dalvovan.llyz.activities.setting;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalvovan.llyz.R;
import com.dalvovan.llyz.activities.base.BaseActivity;
import com.dalvovan.llyz.adapter.SuggestAdapter;
import com.dalvovan.llyz.constant.API;
import com.dalvovan.llyz.constant.Constants;
import com.dalvovan.llyz.entity.SuggestEntity;
import com.dalvovan.llyz.http.ArrayResponseHandler;
import com.dalvovan.llyz.http.RequestClient;
import com.dalvovan.llyz.util.JSONUtils;
import com.dalvovan.llyz.util.NavBarBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SuggestActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	private PullToRefreshListView listView;
	private List<SuggestEntity> suggestEntityList = new ArrayList<SuggestEntity>();
	/**
	 * Sent as pageNumber; it stays 1 here, so with pageSize 100 each load asks for the first 100
	 * entries.
	 */
	private Integer currPage = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_suggest);
		navBar = new NavBarBuilder(this).setLeftImage(R.drawable.back)
				.setTitle("意见反馈").setRightImage(R.drawable.add_suggest);
		navBar.getRightImageView().setOnClickListener(this);

		listView = (PullToRefreshListView) findViewById(R.id.list_view);
		listView.setOnItemClickListener(this);

		TextView emptyView = new TextView(this);
		emptyView.setLayoutParams(new AbsListView.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT));
		emptyView.setText("没有意见反馈");
		emptyView.setGravity(Gravity.CENTER_HORIZONTAL
				| Gravity.CENTER_VERTICAL);
		emptyView.setVisibility(View.GONE);
		((ViewGroup) listView.getParent()).addView(emptyView);
		// The empty view is first added to the list's parent so that it gets laid out; the list
		// then shows it in place of rows whenever the adapter has no items.
		listView.setEmptyView(emptyView);

	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Loading here rather than in onCreate also refreshes the list on return from
		// SuggestAddActivity, so a just-submitted entry shows up.
		loadSuggestList();

	}

	public void loadSuggestList() {
		progressDialog = ProgressDialog.show(this, "", "加载列表中");
		RequestClient.post(this, API.instantMessagePage,
				new HashMap<String, Object>() {
					{
						put("userId", Constants.USERID);
						put("pageNumber", currPage);
						put("pageSize", 100);
					}
				}, new ArrayResponseHandler(this) {
					@Override
					public void onResult(JSONArray result, String errorMsg) {
						progressDialog.dismiss();
						if (errorMsg == null) {
							// Results whose JSON text is 10 characters or shorter, such as the
							// empty array "[]" (2 characters), are skipped and leave the list
							// already on screen in place.
							if (result.toJSONString().length() > 10) {
								suggestEntityList = JSONUtils.parseArray(
										result, SuggestEntity.class);
								reloadAll();
							}
						} else {
							showToast(errorMsg);
						}
					}
				});
	}

	public void reloadAll() {
		// A new adapter is built on every reload, so it always wraps the list object that
		// loadSuggestList just assigned.
		BaseAdapter baseAdapter = new SuggestAdapter(suggestEntityList, this);
		listView.setAdapter(baseAdapter);
		baseAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == navBar.getRightImageView().getId()) {
			intent2Activity(SuggestAddActivity.class);
		} 
	}

}
