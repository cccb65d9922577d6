/*
 * Gathers search filters (a date range, company, express number, status and two phone numbers) and
 * opens SearchResult2Activity with them. On create it fetches companies from API.companySkip and
 * statuses from API.statusList. Each list fills a modal popup, and a click on a row sets
 * companyEntity or searchStatusEntity by position. The date buttons start at today's date and are
 * edited with SlideDateTimePicker, where a reset shows 全部, meaning no bound. On confirm, a phone
 * entry of exactly 11 characters is stored through DBUtil, and the filters are passed on, with
 * each unset choice sent as null.
 */
package com.dalvovan.llyz.activities.search;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListPopupWindow;

import com.alibaba.fastjson.JSONArray;
import com.github.jjobes.slidedatetimepicker.SlideDateTimeListener;
import com.github.jjobes.slidedatetimepicker.SlideDateTimePicker;
import com.dalvovan.llyz.R;
import com.dalvovan.llyz.activities.base.BaseActivity;
import com.dalvovan.llyz.adapter.PhoneAdapter;
import com.dalvovan.llyz.constant.API;
import com.dalvovan.llyz.constant.Constants;
import com.dalvovan.llyz.entity.CompanyEntity;
import com.dalvovan.llyz.entity.SearchStatusEntity;
import com.dalvovan.llyz.http.ArrayResponseHandler;
import com.dalvovan.llyz.http.RequestClient;
import com.dalvovan.llyz.util.DBUtil;
import com.dalvovan.llyz.util.JSONUtils;
import com.dalvovan.llyz.util.NavBarBuilder;
import com.dalvovan.llyz.util.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class SearchActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {

    /**
     * Both shows the picked dates and parses the button text back when a picker opens, so a date
     * button's text is either in this pattern or 全部.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

    private Button dateStartButton;
    private Button dateEndButton;
    private Button sureButton;
    private EditText orderCompany;
    private EditText orderNumber;
    private EditText orderStatus;
    private AutoCompleteTextView orderSenderPhone;
    private AutoCompleteTextView orderRevicePhone;

    private ListPopupWindow orderCompanysLPW;
    /**
     * Company chosen in the popup. It is null when none is chosen or after a tap clears the field,
     * and then the results screen gets a null company.
     */
    private CompanyEntity companyEntity;
    /**
     * Replaced by the companySkip reply; popup positions map into this list because the labels are
     * built from it in order.
     */
    private List<CompanyEntity> companyEntities = new ArrayList<>();

    private ListPopupWindow orderStatusLPW;
    /**
     * Chosen status; the list it comes from is the shared Constants.searchStatusEntities, not a
     * field of this activity.
     */
    private SearchStatusEntity searchStatusEntity;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        navBar = new NavBarBuilder(this).setLeftImage(R.drawable.back).setTitle("查询筛选");

        dateStartButton = (Button) findViewById(R.id.date_picker_start);
        dateStartButton.setOnClickListener(this);
        // Both ends default to today's date, so an untouched form searches a single day.
        dateStartButton.setText(simpleDateFormat.format(new Date()));

        dateEndButton = (Button) findViewById(R.id.date_picker_end);
        dateEndButton.setOnClickListener(this);
        dateEndButton.setText(simpleDateFormat.format(new Date()));

        orderCompany = (EditText) findViewById(R.id.order_company);
        orderCompany.setOnTouchListener(this);

        orderNumber = (EditText) findViewById(R.id.order_number);

        orderStatus = (EditText) findViewById(R.id.order_status);
        orderStatus.setOnTouchListener(this);

        orderSenderPhone = (AutoCompleteTextView) findViewById(R.id.order_sender_phone);
        // Suggestions appear after one typed character and are drawn by PhoneAdapter from
        // Constants.phoneData.
        orderSenderPhone.setThreshold(1);
        orderSenderPhone.setAdapter(new PhoneAdapter(this,android. R.layout.simple_list_item_1, Constants.phoneData));

        orderRevicePhone = (AutoCompleteTextView) findViewById(R.id.order_receive_phone);
        orderRevicePhone.setThreshold(1);
        orderRevicePhone.setAdapter(new PhoneAdapter(this,android. R.layout.simple_list_item_1, Constants.phoneData));

        sureButton = (Button) findViewById(R.id.sure_button);
        sureButton.setOnClickListener(this);

        orderCompanysLPW = new ListPopupWindow(this);
        orderCompanysLPW.setAnchorView(orderCompany);
        orderCompanysLPW.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        orderCompanysLPW.setModal(true);
        orderCompanysLPW.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only this entity's id is sent on search; its name is shown here for the user.
                companyEntity = companyEntities.get(position);
                orderCompany.setText(companyEntity.getCompanyName());
                orderCompanysLPW.dismiss();
            }
        });

        orderStatusLPW = new ListPopupWindow(this);
        orderStatusLPW.setAnchorView(orderStatus);
        orderStatusLPW.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        orderStatusLPW.setModal(true);
        orderStatusLPW.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows map to the shared Constants list filled by the statusList reply, whose
                // labels were built from it in order.
                searchStatusEntity = Constants.searchStatusEntities.get(position);
                orderStatus.setText(searchStatusEntity.getStatusDesc());
                orderStatusLPW.dismiss();
            }
        });

        // The handler closes progressDialog, the same dialog shown below for the status request.
        RequestClient.post(this, API.companySkip, Constants.getDefaultUserParams(), new ArrayResponseHandler(this) {
            @Override
            public void onResult(JSONArray result, String errorMsg) {
                progressDialog.dismiss();
                if (errorMsg == null) {
                    // After an error the previous list and popup adapter stay as they were, so the
                    // company popup may have no rows.
                    companyEntities = JSONUtils.parseArray(result, CompanyEntity.class);
                    String[] data = new String[companyEntities.size()];
                    for (int i = 0; i < companyEntities.size(); i++)
                        data[i] = companyEntities.get(i).getCompanyName();
                    orderCompanysLPW.setAdapter(new ArrayAdapter<String>(SearchActivity.this,android. R.layout.simple_list_item_1, data));
                } else {
                    showToast(errorMsg);
                }
            }
        });

        progressDialog = ProgressDialog.show(this,"","加载数据中");
        RequestClient.post(this,API.statusList,Constants.getDefaultUserParams(),new ArrayResponseHandler(this){
            @Override
            public void onResult(JSONArray result, String errorMsg) {
                progressDialog.dismiss();
                if (errorMsg == null){
                    // The status list is stored in Constants, shared beyond this screen, and
                    // replaced on each successful load.
                    Constants.searchStatusEntities = JSONUtils.parseArray(result,SearchStatusEntity.class);
                    String[] data = new String[Constants.searchStatusEntities.size()];
                    for (int i = 0;i < data.length;i++)
                        data[i] = Constants.searchStatusEntities.get(i).getStatusDesc();
                    orderStatusLPW.setAdapter(new ArrayAdapter<String>(SearchActivity.this,android. R.layout.simple_list_item_1, data));
                }else{
                    showToast(errorMsg);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == dateStartButton.getId()) {
            SlideDateTimePicker.Builder slideDateTimePicker = new SlideDateTimePicker.Builder(getSupportFragmentManager());
            try {
                // When the button shows 全部 the parse fails, setInitialDate is skipped and the
                // picker opens on its own default.
                slideDateTimePicker.setInitialDate(simpleDateFormat.parse(dateStartButton.getText().toString()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            slideDateTimePicker.setListener(new SlideDateTimeListener() {
                @Override
                public void onDateTimeSet(Date date) {
                    dateStartButton.setText(simpleDateFormat.format(date));
                }

                @Override
                public void onDateReset() {
                    // 全部 is the marker that the confirm branch turns into a null dateStart.
                    dateStartButton.setText("全部");
                }

                // Cancelling leaves the button text, and so the filter, unchanged.
                @Override
                public void onDateTimeCancel() {

                }
            }).build().show();
        } else if (v.getId() == dateEndButton.getId()) {
            SlideDateTimePicker.Builder slideDateTimePicker = new SlideDateTimePicker.Builder(getSupportFragmentManager());
            try {
                slideDateTimePicker.setInitialDate(simpleDateFormat.parse(dateEndButton.getText().toString()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            slideDateTimePicker.setListener(new SlideDateTimeListener() {
                @Override
                public void onDateTimeSet(Date date) {
                    dateEndButton.setText(simpleDateFormat.format(date));
                }

                @Override
                public void onDateReset() {
                    // Same reset marker for the end date; on confirm it becomes a null dateEnd.
                    dateEndButton.setText("全部");
                }

                @Override
                public void onDateTimeCancel() {

                }
            }).build().show();
        }else if (v.getId() == sureButton.getId()){
            // Remember complete 11-digit phone numbers for autocompletion
            if (!StringUtils.isEmpty(orderSenderPhone.getText()) && orderSenderPhone.getText().length() == 11) new DBUtil(this).insert(orderSenderPhone.getText().toString());
            // Each phone is checked on its own, so one valid number is stored even when the other
            // is not.
            if (!StringUtils.isEmpty(orderRevicePhone.getText()) && orderRevicePhone.getText().length() == 11) new DBUtil(this).insert(orderRevicePhone.getText().toString());
            // Filters go to the results screen as a map. Dates showing 全部 and an unselected
            // company or status become null, while the number and phone fields pass their text
            // even when it is empty.
            intent2Activity(SearchResult2Activity.class,new HashMap<String, Object>(){
                {
                    put("dateStart",dateStartButton.getText().toString().equals("全部") ? null : dateStartButton.getText().toString());
                    put("dateEnd",dateEndButton.getText().toString().equals("全部") ? null : dateEndButton.getText().toString());
                    // The company is sent by its id and the status by getStatusValue, not by the
                    // labels shown.
                    put("orderCompany",companyEntity == null ? null : companyEntity.getId());
                    put("orderNumber",orderNumber.getText().toString());
                    put("orderStatus",searchStatusEntity == null ? null : searchStatusEntity.getStatusValue());
                    put("orderSenderPhone",orderSenderPhone.getText().toString());
                    put("orderRevicePhone",orderRevicePhone.getText().toString());
                }
            });
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A tap on the right-hand drawable opens the list, elsewhere clears the selection
        if (event.getAction() == MotionEvent.ACTION_UP && v.getId() == orderCompany.getId()){
            // getCompoundDrawables()[2] is the right drawable: in a 600-pixel field with a
            // 48-pixel icon, an up event at x 560 opens the list and one at x 300 clears the
            // company.
            if (event.getX() >= orderCompany.getWidth() - orderCompany.getCompoundDrawables()[2].getBounds().width()) {
                orderCompanysLPW.show();
                // With no input type the keyboard stays closed, so the field is set only through
                // the popup or cleared by a tap.
                orderCompany.setInputType(InputType.TYPE_NULL);
            }else{
                orderCompany.setText("");
                companyEntity = null;
            }
        }else if (event.getAction() == MotionEvent.ACTION_UP && v.getId() == orderStatus.getId()){
            // Same split for the status field: the icon opens its list, and a tap elsewhere clears
            // the text and searchStatusEntity.
            if (event.getX() >= orderStatus.getWidth() - orderStatus.getCompoundDrawables()[2].getBounds().width()) {
                orderStatusLPW.show();
                orderStatus.setInputType(InputType.TYPE_NULL);
            }else{
                orderStatus.setText("");
                searchStatusEntity = null;
            }
        }
        // Returning false leaves normal touch handling to the EditText.
        return false;
    }
}
