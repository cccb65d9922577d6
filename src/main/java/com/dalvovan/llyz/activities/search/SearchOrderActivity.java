/*
 * Lets the user pick a courier company from a popup list and enter an order number, then opens
 * SearchResultActivity with them as an OrderNumber search. The company list is fetched once in
 * onCreate, and its names fill the popup's adapter in the same order as companyEntities, so a
 * popup row position indexes straight into that list. A touch on the company field's right-hand
 * icon opens the popup, and picking a row sets companyEntity, which the search button then sends
 * along.
 */
package com.dalvovan.llyz.activities.search;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListPopupWindow;

import com.alibaba.fastjson.JSONArray;
import com.dalvovan.llyz.R;
import com.dalvovan.llyz.activities.base.BaseActivity;
import com.dalvovan.llyz.constant.API;
import com.dalvovan.llyz.constant.Constants;
import com.dalvovan.llyz.constant.SearchType;
import com.dalvovan.llyz.entity.CompanyEntity;
import com.dalvovan.llyz.http.ArrayResponseHandler;
import com.dalvovan.llyz.http.RequestClient;
import com.dalvovan.llyz.util.JSONUtils;
import com.dalvovan.llyz.util.NavBarBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchOrderActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, View.OnTouchListener {

    private Button searchButton;

    private EditText editText;
    private EditText orderNumber;

    private ListPopupWindow lpw;

    private List<CompanyEntity> companyEntities = new ArrayList<>();
    private CompanyEntity companyEntity;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_order);
        navBar = new NavBarBuilder(this)
                .setTitle("快递单号/编号")
                .setLeftImage(R.drawable.back);

        searchButton = (Button) findViewById(R.id.search_button);
        searchButton.setOnClickListener(this);
        editText = (EditText) findViewById(R.id.edit_text);
        editText.setOnTouchListener(this);
        orderNumber = (EditText) findViewById(R.id.order_number);
        progressDialog = ProgressDialog.show(this, "", "加载快递列表");
        // The popup gets its adapter only from this callback, so until the company list arrives it
        // has no rows to show.
        RequestClient.post(this, API.companySkip, Constants.getDefaultUserParams(), new ArrayResponseHandler(this) {
            @Override
            public void onResult(JSONArray result, String errorMsg) {
                progressDialog.dismiss();
                if (errorMsg == null) {
                    companyEntities.addAll(JSONUtils.parseArray(result, CompanyEntity.class));
                    String[] data = new String[companyEntities.size()];
                    // Names are copied in list order: companies [A, B] give rows "A", "B", and
                    // tapping row 1 later selects B.
                    for (int i = 0; i < companyEntities.size(); i++) {
                        data[i] = companyEntities.get(i).getCompanyName();
                    }
                    lpw.setAdapter(new ArrayAdapter<>(SearchOrderActivity.this, android.R.layout.simple_list_item_1, data));
                } else {
                    showToast(errorMsg);
                }
            }
        });
        lpw = new ListPopupWindow(this);
        lpw.setAnchorView(editText);
        lpw.setModal(true);
        lpw.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == searchButton.getId()) {
            // Either a chosen company or a non-empty order number is enough. With only a number, a
            // null company is passed on, and SearchResultActivity then skips the company filter.
            if (companyEntity == null && orderNumber.getText().length() < 1) {
                showToast("请至少填一种条件");
            } else {
                intent2Activity(SearchResultActivity.class, new HashMap<String, Object>() {
                    {
                        put("type", SearchType.OrderNumber.name());
                        put("company", companyEntity);
                        put("orderNumber", orderNumber.getText().toString());
                    }
                });
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position matches companyEntities because the adapter rows were built in that order. The
        // field shows the name while companyEntity keeps the full record.
        companyEntity = companyEntities.get(position);
        editText.setText(companyEntity.getCompanyName());
        lpw.dismiss();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A tap on the right-hand drawable opens the company list
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Index 2 of getCompoundDrawables is the right drawable, and the hit area is its width
            // from the right edge: a 400 px field with a 48 px icon reacts to taps at x ≥ 352.
            if (event.getX() >= (editText.getWidth() - editText.getCompoundDrawables()[2].getBounds().width())) {
                lpw.show();
                // TYPE_NULL stops the soft keyboard from editing the field, so its text comes from
                // a picked company.
                editText.setInputType(InputType.TYPE_NULL);
            }
        }
        // Returning false lets the EditText handle the touch as usual as well.
        return false;
    }
}
