/*
 * Looks up a parcel by a scanned or returned express number, shows its details, lets the user pick
 * a return reason and sends it to the server. On create it loads two reason lists from
 * API.getOptionss. A lookup, from the camera decoder in handleDecode or from a scanner result in
 * onActivityResult, posts to API.getExpress and wraps the first match in backReasonAndOrderEntity,
 * which reloadAll then shows. ProblemEditActivity can instead return a ready entity under the
 * extra "o". The reason popup needs an order, since its express type picks the list, and
 * submitting needs both order and reason; success closes the screen.
 */
package com.dalvovan.llyz.activities.problem;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.Result;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.dalvovan.llyz.R;
import com.dalvovan.llyz.activities.base.BaseScanActivity;
import com.dalvovan.llyz.constant.API;
import com.dalvovan.llyz.constant.Constants;
import com.dalvovan.llyz.entity.BackReasonAndOrderEntity;
import com.dalvovan.llyz.entity.BackReasonEntity;
import com.dalvovan.llyz.entity.OrderEntity;
import com.dalvovan.llyz.http.ArrayResponseHandler;
import com.dalvovan.llyz.http.RequestClient;
import com.dalvovan.llyz.http.ResponseHandler;
import com.dalvovan.llyz.util.JSONUtils;
import com.dalvovan.llyz.util.NavBarBuilder;
import com.dalvovan.llyz.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ProblemScanActivity extends BaseScanActivity implements View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener {

    /**
     * Holds the current order plus the chosen reason and remark. It is null until a lookup or the
     * edit screen supplies one, and it is replaced whole on each new lookup, which drops any
     * reason chosen before.
     */
    private BackReasonAndOrderEntity backReasonAndOrderEntity;

    private TextView orderNumber;
    private TextView courierName;
    private TextView companyName;
    private TextView orderRecivePhone;
    private TextView orderSenderPhone;
    private TextView numberTextView;
    private EditText backTypeEditText;

    private EditText remark;
    private Button sureButton;

    /**
     * Reasons shown for express type "1", filled from the "JJYY" array of the options reply; it
     * stays empty until that reply succeeds, so a popup opened earlier has no rows.
     */
    private List<BackReasonEntity> jjyy = new ArrayList<>();
    /**
     * Reasons shown for express type "2", filled from the "PJYY" array, with the same empty start.
     */
    private List<BackReasonEntity> pjyy = new ArrayList<>();

    /**
     * Modal, full-width reason popup anchored under backTypeEditText; this activity receives its
     * item clicks.
     */
    private ListPopupWindow lpw;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_problem_scan);
        navBar = new NavBarBuilder(this).setLeftImage(R.drawable.back).setTitle("退件扫描面单").setRightImage(R.drawable.edit);
        navBar.getRightImageView().setOnClickListener(this);
        backTypeEditText = (EditText) findViewById(R.id.back_type_ev);
        backTypeEditText.setOnTouchListener(this);

        scanPreview= (SurfaceView) findViewById(R.id.scan_surface);

        orderNumber = (TextView) findViewById(R.id.order_number);
        courierName = (TextView) findViewById(R.id.courier_name);
        companyName = (TextView) findViewById(R.id.order_company);
        orderRecivePhone = (TextView) findViewById(R.id.order_receive_phone);
        orderSenderPhone = (TextView) findViewById(R.id.order_sender_phone);
        numberTextView = (TextView) findViewById(R.id.number_tv);
        remark = (EditText) findViewById(R.id.remark);
        sureButton = (Button) findViewById(R.id.sure_button);
        sureButton.setOnClickListener(this);
        lpw = new ListPopupWindow(this);
        lpw.setAnchorView(backTypeEditText);
        lpw.setModal(true);
        lpw.setOnItemClickListener(this);
        lpw.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);

        // Kept apart from progressDialog, which a scan made before this reply takes over.
        final ProgressDialog loading = progressDialog = ProgressDialog.show(this,"","加载数据");
        RequestClient.post(this,API.getOptionss, Constants.getDefaultUserParams(),new ResponseHandler(this){
            @Override
            public void onResult(JSONObject result, String errorMsg) {
                loading.dismiss();
                if (errorMsg != null){
                    showToast(errorMsg);
                }else{
                    // Both lists are replaced only on success; after an error they keep their
                    // empty start.
                    jjyy = JSONUtils.parseArray(result.getJSONArray("JJYY"),BackReasonEntity.class);
                    pjyy = JSONUtils.parseArray(result.getJSONArray("PJYY"),BackReasonEntity.class);
                }
            }
        });
    }

    @Override
    public void handleDecode(final Result rawResult, Bundle bundle) {

        // A missing or empty decode posts no lookup and leaves the screen unchanged.
        if (rawResult == null || StringUtils.isEmpty(rawResult.getText())) return;
        progressDialog = ProgressDialog.show(this,"","查询中");
        RequestClient.post(this,API.getExpress, new HashMap<String, Object>(){
            {
                put("userId", Constants.USERID);
                put("expressNo",rawResult.getText());
            }
        },new ArrayResponseHandler(this){
            @Override
            public void onResult(JSONArray result, String errorMsg) {
                progressDialog.dismiss();
                if (errorMsg == null){
                    // An empty array means no parcel matched; the current entity and the shown
                    // fields are left as they were.
                    if (result.size() == 0){
                        showToast("没有查询到快递单");
                    }else{
                        backReasonAndOrderEntity = new BackReasonAndOrderEntity();
                        // Only the first element is used; it is turned back into a string so
                        // JSONUtils can bind it to OrderEntity.
                        OrderEntity orderEntity = JSONUtils.parseObject(result.getJSONObject(0).toJSONString(),OrderEntity.class);
                        backReasonAndOrderEntity.setOrderEntity(orderEntity);
                        reloadAll();
                    }
                }else{
                    showToast(errorMsg);
                }
            }
        });
    }

    /**
     * Labels last given to the popup, in the same order as the reason list they came from, so
     * onItemClick can map a clicked position back to jjyy or pjyy.
     */
    private String[] data;
    // Fills the popup with the reasons matching the order's express type
    public void setLPW(){
        // Type "1" uses jjyy and type "2" uses pjyy; for any other type data keeps whatever it
        // held before.
        if (backReasonAndOrderEntity.getOrderEntity().getExpressType().equals("1")){
            data = new String[jjyy.size()];
            for (int i = 0;i<jjyy.size();i++){
                data[i] = jjyy.get(i).getValue();
            }
        }else if(backReasonAndOrderEntity.getOrderEntity().getExpressType().equals("2")){
            data = new String[pjyy.size()];
            for (int i = 0;i<pjyy.size();i++){
                data[i] = pjyy.get(i).getValue();
            }
        }
        // A new adapter is set on every opening, so a change of order or of its type shows up the
        // next time.
        lpw.setAdapter(new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1,data));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == navBar.getRightImageView().getId()) {
            Intent intent = new Intent(this,ProblemEditActivity.class);
            // Request code 2 routes the returned entity to the first branch of onActivityResult.
            startActivityForResult(intent,2);
        }else if (v.getId() == sureButton.getId()){
            // Without an order there is nothing to submit; the reason check comes next in
            // backSureAction.
            if (backReasonAndOrderEntity == null){
                showToast("没有快递");
            }else {
                backSureAction();
            }
        }
    }

    private void backSureAction(){
        if (backReasonAndOrderEntity.getBackReasonEntity() == null){
            showToast("请选择退件原因");
        }else{
            // The remark is copied into the entity just before sending, so the map built next
            // carries the latest text.
            backReasonAndOrderEntity.setRemark(remark.getText().toString());
            progressDialog = ProgressDialog.show(this,"","正在提交");
            RequestClient.post(this,API.setExpress, new HashMap<String, Object>(){
                {
                    // The server receives the order's id, the chosen reason's key as matterType,
                    // the remark and the user id.
                    put("expressID",backReasonAndOrderEntity.getOrderEntity().getId());
                    put("matterType",backReasonAndOrderEntity.getBackReasonEntity().getKey());
                    put("remark",backReasonAndOrderEntity.getRemark());
                    put("userId",Constants.USERID);
                }
            },new ResponseHandler(this){
                @Override
                public void onResult(JSONObject result, String errorMsg) throws Exception {
                    progressDialog.dismiss();
                    if (errorMsg == null){
                        showToast("操作成功");
                        // Success closes the screen; on an error it stays open with the same
                        // entity so the user can send again.
                        finish();
                    }else{
                        showToast(errorMsg);
                    }
                }
            });
        }
    }

    /**
     * Copies the order's fields into the five text views; each blank value, and a missing courier
     * or company object, is shown as 无.
     */
    private void reloadAll(){
        OrderEntity orderEntity = backReasonAndOrderEntity.getOrderEntity();
        orderNumber.setText(StringUtils.isBlank(orderEntity.getExpressNo()) ? "无" : orderEntity.getExpressNo());
        courierName.setText(orderEntity.getCourier() == null || StringUtils.isBlank(orderEntity.getCourier().getCourierName()) ? "无" : orderEntity.getCourier().getCourierName());
        companyName.setText(orderEntity.getCompany() == null || StringUtils.isBlank(orderEntity.getCompany().getShortName()) ? "无" : orderEntity.getCompany().getShortName());
        orderRecivePhone.setText(StringUtils.isBlank(orderEntity.getRecipientPhone()) ? "无" : orderEntity.getRecipientPhone());
        orderSenderPhone.setText(StringUtils.isBlank(orderEntity.getSenderPhone()) ? "无" : orderEntity.getSenderPhone());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2){
            // An edit screen that returns no intent or no "o" extra leaves the current entity in
            // place.
            if (data == null || data.getSerializableExtra("o") == null) return;
            this.backReasonAndOrderEntity = (BackReasonAndOrderEntity) data.getSerializableExtra("o");
            reloadAll();
        }else{
            // Any other request code is read as a ZXing IntentIntegrator scan; parseActivityResult
            // returns null for results that are not its own, which ends the handling here.
            IntentResult intentResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
            if (intentResult == null || StringUtils.isEmpty(intentResult.getContents())) return;
            // From here the lookup matches handleDecode: the first matching parcel becomes a new
            // entity and the view is refilled.
            progressDialog = ProgressDialog.show(this,"","查询中");
            RequestClient.post(this,API.getExpress, new HashMap<String, Object>(){
                {
                    put("userId", Constants.USERID);
                    put("expressNo",intentResult.getContents());
                }
            },new ArrayResponseHandler(this){
                @Override
                public void onResult(JSONArray result, String errorMsg) {
                    progressDialog.dismiss();
                    if (errorMsg == null){
                        if (result.size() == 0){
                            showToast("没有查询到快递单");
                        }else{
                            backReasonAndOrderEntity = new BackReasonAndOrderEntity();
                            OrderEntity orderEntity = JSONUtils.parseObject(result.getJSONObject(0).toJSONString(),OrderEntity.class);
                            backReasonAndOrderEntity.setOrderEntity(orderEntity);
                            reloadAll();
                        }
                    }else{
                        showToast(errorMsg);
                    }
                }
            });
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A tap on the right-hand drawable opens the reason list
        if (event.getAction() == MotionEvent.ACTION_UP && event.getX() >= backTypeEditText.getWidth() - backTypeEditText.getCompoundDrawables()[2].getBounds().width()) {
            // With no input type the soft keyboard stays closed, so the field acts only as a
            // picker.
            backTypeEditText.setInputType(InputType.TYPE_NULL);
            if (backReasonAndOrderEntity == null){
                showToast("没有订单号");
            }else {
                setLPW();
                lpw.show();
            }
        }
        // Returning false lets the EditText still handle the touch itself.
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes data and the matching reason list alike, since setLPW built data from
        // that list in order.
        backTypeEditText.setText(data[position]);
        // The reason comes from the list that the order's type chose when the popup was filled.
        if (backReasonAndOrderEntity.getOrderEntity().getExpressType().equals("1")){
            backReasonAndOrderEntity.setBackReasonEntity(jjyy.get(position));
        }else if(backReasonAndOrderEntity.getOrderEntity().getExpressType().equals("2")){
            backReasonAndOrderEntity.setBackReasonEntity(pjyy.get(position));
        }
        lpw.dismiss();
    }
}
