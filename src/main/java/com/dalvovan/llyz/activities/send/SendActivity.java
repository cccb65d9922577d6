/*
 * Records an outgoing parcel, either by scanning its waybill barcode with the camera or by typing
 * the details by hand. A radio group swaps scrollView between the inflated scanView and editView,
 * and a decoded barcode moves the screen to editView with the waybill number filled in. At start
 * the courier company list is fetched from the server into a popup, which opens from the
 * right-hand icon of the company field. Picking a company sets currCompany. The confirm button
 * checks the company, waybill number and price, posts the record, and on success saves any
 * 11-character phone numbers locally and closes.
 */
package com.dalvovan.llyz.activities.send;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.Result;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.dalvovan.llyz.R;
import com.dalvovan.llyz.activities.base.BaseScanActivity;
import com.dalvovan.llyz.adapter.PhoneAdapter;
import com.dalvovan.llyz.constant.API;
import com.dalvovan.llyz.constant.Constants;
import com.dalvovan.llyz.entity.CompanyEntity;
import com.dalvovan.llyz.http.ArrayResponseHandler;
import com.dalvovan.llyz.http.RequestClient;
import com.dalvovan.llyz.http.ResponseHandler;
import com.dalvovan.llyz.util.DBUtil;
import com.dalvovan.llyz.util.JSONUtils;
import com.dalvovan.llyz.util.NavBarBuilder;
import com.dalvovan.llyz.util.StringUtils;
import com.dalvovan.llyz.util.TextViewUtil;

import java.util.HashMap;
import java.util.List;

public class SendActivity extends BaseScanActivity implements View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener {
    private LayoutInflater inflater;
    private RadioGroup radioGroup;
    private RadioButton scanRadioButton, editRadioButton;
    private EditText editText;
    private LinearLayout scrollView;
    /**
     * The popup is anchored to editText and modal; its adapter is set only once the company list
     * request returns.
     */
    private ListPopupWindow lpw;//输入快递公司名的时候
    /**
     * Set only by onItemClick and cleared in onActivityResult; while it is null the confirm button
     * refuses to submit.
     */
    private CompanyEntity currCompany;
    private List<CompanyEntity> companyEntities;
    /**
     * Kept parallel to companyEntities: data[i] is the name of companyEntities.get(i), so one
     * popup position indexes both.
     */
    private String[] data;
    /**
     * Both views are inflated once in initView and swapped in and out of scrollView, so only one
     * of them is attached at a time.
     */
    private View editView, scanView;
    private TextView orderNumberTV, recipitentTV, senderTV, priceTV;
    private EditText orderNumber, insuranceFee, price, senderName, recipitentName, recipitentAddress;
    private RadioButton isToPayNo, isToPayYes;
    private Button sureButton, resetButton;
    private AutoCompleteTextView recipientPhone, senderPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send);
        navBar = new NavBarBuilder(this).setTitle("寄件").setLeftImage(R.drawable.back);
        navBar.getLeftImageView().setOnClickListener(this);
        initView();
        initListener();
        // Scan mode is the starting state. initListener checks scanRadioButton before it registers
        // the change listener, so no callback attaches a view and it has to be added here.
        scrollView.addView(scanView, 0);
    }

    @Override
    public void handleDecode(Result result, Bundle bundle) {
        if (result != null) {
            intentToEditView(result.getText());
            orderNumber.setText(result.getText());
            // 获取焦点，避免弹不出键盘
            recipientPhone.requestFocus();
            // Toggles the soft keyboard after intentToEditView has called hideKeyBoard, so the
            // recipient phone field can be typed into at once.
            inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    protected void initCrop() {
        // Maps the crop frame (captureCropView, placed in scanCropView on scanBgView) into the
        // camera's preview frame: each rate is the preview size over scanBgView's size. An
        // unmeasured view (size 0) makes a rate Infinity; the rectangle is then empty and the
        // whole frame is read.
        double widthRate = (double) camera.getParameters().getPreviewSize().width / scanBgView.getMeasuredWidth();
        double heightRate = (double) camera.getParameters().getPreviewSize().height / scanBgView.getMeasuredHeight();
        double x = (scanCropView.getX() + captureCropView.getX()) * widthRate;
        double y = (scanCropView.getY() + captureCropView.getY()) * heightRate;
        // w and h are the right and bottom edges, not sizes, because Rect takes left, top, right,
        // bottom. For example, preview width 1280 over view width 640 gives a rate of 2.0; crop x
        // 100+50 maps to 300 and width 200 to 400, so right = 700.
        double w = x + captureCropView.getMeasuredWidth() * widthRate;
        double h = y + captureCropView.getMeasuredHeight() * heightRate;
        mCropRect = new Rect((int) x, (int) y, (int) w, (int) h);
    }

    /**
     * 初始化界面元素
     */
    public void initView() {
        inflater = LayoutInflater.from(this);
        radioGroup = findViewById(R.id.radio_group);
        scanRadioButton = findViewById(R.id.radio_button_1);
        editRadioButton = findViewById(R.id.radio_button_2);
        editText = findViewById(R.id.edit_text);
        scrollView = findViewById(R.id.scroll_view);
        resetButton = findViewById(R.id.reset_button);
        sureButton = findViewById(R.id.sure_button);
        scanView = inflater.inflate(R.layout.send_scan, null);
        scanPreview = scanView.findViewById(R.id.scan_surface);
        scanCropView = scanView.findViewById(R.id.problem_scan_view);
        scanLine = scanView.findViewById(R.id.capture_scan_line);
        captureCropView = scanView.findViewById(R.id.capture_crop_view);
        scanBgView = scanView.findViewById(R.id.scan_bg_view);
        editView = inflater.inflate(R.layout.send_edit, null);
        orderNumberTV = editView.findViewById(R.id.order_number_tv);
        recipitentTV = editView.findViewById(R.id.order_receive_phone_tv);
        senderTV = editView.findViewById(R.id.order_sender_phone_tv);
        priceTV = editView.findViewById(R.id.order_price_tv);
        orderNumberTV.setText(TextViewUtil.changeColor(orderNumberTV.getText().toString()));
        recipitentTV.setText(TextViewUtil.changeColor(recipitentTV.getText().toString()));
        senderTV.setText(TextViewUtil.changeColor(senderTV.getText().toString()));
        priceTV.setText(TextViewUtil.changeColor(priceTV.getText().toString()));
        orderNumber = editView.findViewById(R.id.order_number);
        recipientPhone = editView.findViewById(R.id.order_receive_phone);
        // Suggestions from PhoneAdapter appear from the first typed character.
        recipientPhone.setThreshold(1);
        recipientPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Eleven characters counts as a complete number, so focus jumps to the sender
                // phone. senderPhone is assigned further down, but this watcher reads it only on
                // later text changes.
                if (recipientPhone.getText().length() == 11) {
                    senderPhone.requestFocus();
                }
            }
        });
        recipientPhone.setAdapter(new PhoneAdapter(this, android.R.layout.simple_list_item_1, Constants.phoneData));
        senderPhone = editView.findViewById(R.id.order_sender_phone);
        senderPhone.setThreshold(1);
        senderPhone.setAdapter(new PhoneAdapter(this, android.R.layout.simple_list_item_1, Constants.phoneData));
        senderPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Likewise, a complete 11-character sender number moves focus on to the price
                // field.
                if (senderPhone.getText().length() == 11) {
                    price.requestFocus();
                }
            }
        });
        price = editView.findViewById(R.id.price);
        senderName = editView.findViewById(R.id.order_sender_name);
        recipitentName = editView.findViewById(R.id.order_receive_name);
        recipitentAddress = editView.findViewById(R.id.order_receive_address);
        isToPayNo = editView.findViewById(R.id.order_to_pay_no);
        insuranceFee = editView.findViewById(R.id.order_insurance_fee);
        isToPayNo.setChecked(true);
    }

    /**
     * 初始化事件监听逻辑
     */
    public void initListener() {
        scanRadioButton.setChecked(true);
        // The listener is attached after setChecked on purpose, so the initial check does not call
        // onCheckedChanged.
        radioGroup.setOnCheckedChangeListener(this);
        editText.setOnTouchListener(this);
        // The dialog is dismissed in the response callback on both success and error.
        progressDialog = ProgressDialog.show(this, "", "加载快递公司列表");
        //加载快递公司列表
        RequestClient.post(this, API.companySkip, Constants.getDefaultUserParams(), new ArrayResponseHandler(this) {
            @Override
            public void onResult(JSONArray result, String errorMsg) {
                progressDialog.dismiss();
                if (errorMsg == null) {
                    companyEntities = JSONUtils.parseArray(result, CompanyEntity.class);
                    data = new String[companyEntities.size()];
                    for (int i = 0; i < companyEntities.size(); i++) {
                        data[i] = companyEntities.get(i).getCompanyName();
                    }
                    // The adapter is a list of name strings; onItemClick maps the tapped position
                    // back to the entity.
                    lpw.setAdapter(new ArrayAdapter<>(SendActivity.this, android.R.layout.simple_list_item_1, data));
                } else {
                    showToast(errorMsg);
                }
            }
        });
        // The request callback above uses lpw, and lpw is only assigned here, after the request
        // has been sent.
        lpw = new ListPopupWindow(this);
        lpw.setAnchorView(editText);
        lpw.setModal(true);
        lpw.setOnItemClickListener(this);
        resetButton.setOnClickListener(this);
        sureButton.setOnClickListener(this);
    }

    /**
     * 跳到手工填写界面
     *
     * @param orderId 运单号
     */
    public void intentToEditView(String orderId) {
        // If edit mode was not already checked, this fires onCheckedChanged, which runs
        // intentToEditView("") nested inside this call. Setting orderNumber after setChecked
        // overwrites the blank text from that nested call with orderId.
        editRadioButton.setChecked(true);
        orderNumber.setText(orderId);
        scrollView.removeAllViews();
        scrollView.addView(editView);
        // Runs the base scan activity's pause logic while this activity stays in front;
        // intentToScanView pairs it with super.onResume().
        super.onPause();
        hideKeyBoard();
    }

    /**
     * 跳到扫码界面
     */
    public void intentToScanView() {
        scanRadioButton.setChecked(true);
        scrollView.removeAllViews();
        // Index 0 puts the scan view first in the container.
        scrollView.addView(scanView, 0);
        super.onResume();
        hideKeyBoard();
    }

    /**
     * 重置
     */
    public void reset() {
        // Leaves orderNumber, the company field and currCompany as they are. Only the parcel
        // detail fields are blanked, and the payer choice goes back to isToPayNo.
        price.setText("");
        insuranceFee.setText("");
        recipitentName.setText("");
        recipientPhone.setText("");
        senderName.setText("");
        senderPhone.setText("");
        recipitentAddress.setText("");
        isToPayNo.setChecked(true);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == navBar.getLeftImageView().getId()) {
            finish();
        } else if (view.getId() == resetButton.getId()) {
            reset();
        } else if (view.getId() == sureButton.getId()) {
            // Checks run in order company, waybill number, price, and only the first failure shows
            // a toast. Every other field is optional and is sent as an empty string when blank.
            if (currCompany == null) {
                showToast("请选择快递公司");
            } else if (StringUtils.isEmpty(orderNumber.getText().toString())) {
                showToast("请输入快递单号");
            } else if (StringUtils.isEmpty(price.getText().toString())) {
                showToast("请输入寄递费用");
            } else {
                // The anonymous HashMap subclass fills itself in an instance initializer, reading
                // each field's text at click time.
                RequestClient.post(this, API.addCustomerSend, new HashMap<String, Object>() {{
                    put("userId", Constants.USERID);
                    put("companyId", currCompany.getId());
                    put("companyCode", currCompany.getCompanyCode());
                    put("expressNo", orderNumber.getText().toString());
                    put("expressFee", price.getText().toString());
                    put("insuranceFee", insuranceFee.getText().toString());
                    put("recipientName", recipitentName.getText().toString());
                    put("recipientPhone", recipientPhone.getText().toString());
                    put("senderName", senderName.getText().toString());
                    put("senderPhone", senderPhone.getText().toString());
                    put("recipientAddress", recipitentAddress.getText().toString());
                    // Sends "1" when isToPayNo is checked and "2" otherwise.
                    put("isRecipientPay", isToPayNo.isChecked() ? "1" : "2");
                }}, new ResponseHandler(SendActivity.this) {
                    @Override
                    public void onResult(JSONObject result, String errorMsg) {
                        if (errorMsg == null) {
                            // Only numbers of exactly 11 characters are stored through DBUtil;
                            // shorter or longer input is submitted but not saved.
                            if (!StringUtils.isEmpty(recipientPhone.getText().toString()) && recipientPhone.getText().length() == 11) {
                                new DBUtil(SendActivity.this).insert(recipientPhone.getText().toString());
                            }
                            if (!StringUtils.isEmpty(senderPhone.getText().toString()) && senderPhone.getText().length() == 11) {
                                new DBUtil(SendActivity.this).insert(senderPhone.getText().toString());
                            }
                            showToast("寄件录入成功");
                            finish();
                        } else {
                            showToast(errorMsg);
                        }
                    }
                });
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Index 2 of getCompoundDrawables is the right-hand drawable. With width 600 and icon
            // width 48 the edge is 552, so with 10 px of slack an up event at x ≥ 542 opens the
            // popup.
            if (event.getX() + 10.0f >= editText.getWidth() - editText.getCompoundDrawables()[2].getBounds().width()) {
                //点击右侧图标时弹出快递公司列表
                lpw.show();
                // TYPE_NULL stops the field from taking keyboard input once the list is used.
                editText.setInputType(InputType.TYPE_NULL);
            }
        }
        // Returning false leaves the touch to the view's normal handling.
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position lines up with companyEntities because data was built from it in the same
        // order.
        currCompany = companyEntities.get(position);
        editText.setText(currCompany.getCompanyName());
        lpw.dismiss();//隐藏
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // SendConfirmActivity puts the extra "c" with value "reset" when its post succeeds. A
        // non-empty "c" clears the company, waybill and phones and sets the price to "0".
        if (requestCode == 0x0002) {
            if (data != null && !StringUtils.isEmpty(data.getStringExtra("c"))) {
                editText.setText("");
                orderNumber.setText("");
                recipientPhone.setText("");
                senderPhone.setText("");
                price.setText("0");
                currCompany = null;
            }
        } else {
            // ZXing's parseActivityResult returns non-null only for the integrator's own request
            // code, so other results are ignored.
            IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
            if (result != null) {
                intentToEditView(result.getContents());
                orderNumber.setText(result.getContents());
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // Any checked id other than the edit button selects scan mode.
        if (i == editRadioButton.getId()) {
            intentToEditView("");
        } else {
            intentToScanView();
        }
    }
}
