/*
 * Lets the user pick a courier and carries that choice into a scan or send flow. A courier can be
 * chosen four ways: by typing an 11-digit number, from the autocomplete, from a popup list opened
 * by the input's right-hand icon, or by a server lookup in findCourier. setValue then fills the
 * detail views from currCourierEntity. The couriers already associated with the user are loaded
 * once in onCreate and back both the popup and the autocomplete. Confirming first binds a courier
 * that is not in that list, then calls findCourier with flag true. That call saves the mobile
 * locally and opens ToScanActivity for type "to" or SendSureActivity for type "send".
 */
package com.dalvovan.llyz.activities.to;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.dalvovan.llyz.R;
import com.dalvovan.llyz.activities.base.BaseActivity;
import com.dalvovan.llyz.activities.sendsure.SendSureActivity;
import com.dalvovan.llyz.adapter.CourierAdapter;
import com.dalvovan.llyz.adapter.PhoneAllAdapter;
import com.dalvovan.llyz.constant.API;
import com.dalvovan.llyz.constant.Constants;
import com.dalvovan.llyz.entity.CourierEntity;
import com.dalvovan.llyz.http.ArrayResponseHandler;
import com.dalvovan.llyz.http.RequestClient;
import com.dalvovan.llyz.http.ResponseHandler;
import com.dalvovan.llyz.util.DBUtil;
import com.dalvovan.llyz.util.JSONUtils;
import com.dalvovan.llyz.util.NavBarBuilder;
import com.dalvovan.llyz.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ToCourierActivity extends BaseActivity implements View.OnClickListener,
		View.OnTouchListener, AdapterView.OnItemClickListener {
	private AutoCompleteTextView editText;
	private TextView couierName;
	private TextView couierSex;
	private TextView couierCompany;
	private TextView couierNo;
	private TextView couierPhone;
	private ImageView expressLogo;

	private List<CourierEntity> courierEntities = new ArrayList<CourierEntity>();
	private String[] data;
	private ListPopupWindow lpw;
	private CourierEntity currCourierEntity;

	private String type;
	/**
	 * This flag flips on each text change of 11 or more characters, so only every other such
	 * change starts a lookup.
	 */
	private Boolean isClick = false;

	private ImageLoaderConfiguration imageLoaderConfiguration = null;

	private Button sureButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_to_courier);
		imageLoaderConfiguration = ImageLoaderConfiguration
				.createDefault(this);
		ImageLoader.getInstance().init(imageLoaderConfiguration);
		navBar = new NavBarBuilder(this).setTitle("选择快递员").setLeftImage(
				R.drawable.back);

		sureButton = (Button) findViewById(R.id.sure_button);
		sureButton.setOnClickListener(this);

		couierName = (TextView) findViewById(R.id.courier_name);
		couierSex = (TextView) findViewById(R.id.courier_sex);
		couierCompany = (TextView) findViewById(R.id.courier_company);
		couierNo = (TextView) findViewById(R.id.courier_code);
		couierPhone = (TextView) findViewById(R.id.courier_phone);
		expressLogo = (ImageView) findViewById(R.id.express_logo);

		editText = (AutoCompleteTextView) findViewById(R.id.editText);
		editText.setThreshold(1);
		editText.setOnTouchListener(this);

		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// When the 11th digit is typed, isClick turns true and a lookup starts. When
				// setValue later writes the matched mobile, this handler fires again and turns
				// isClick false, so no second lookup runs. A 12th digit would turn it true again
				// and look up the longer text.
				if (s.length() >= 11) {
					isClick = !isClick;
					if (isClick)
						findCourier(s.toString(), false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		if (getIntent().getExtras() != null)
			type = getIntent().getExtras().getString("type");

		// A courier already held in Constants.COURIERENTITY from an earlier "to" flow skips
		// selection and goes straight to the scan screen; the list request below still runs.
		if (Constants.COURIERENTITY != null && type.equals("to"))
			go2ToScanActivity();

		progressDialog = ProgressDialog.show(this, "", "加载关联快递员列表");
		RequestClient.post(this, API.agentcourierlist,
				Constants.getDefaultUserParams(),
				new ArrayResponseHandler(this) {

					@Override
					public void onResult(JSONArray result, String errorMsg) {
						progressDialog.dismiss();
						if (!StringUtils.isEmpty(errorMsg)) {
							showToast(errorMsg);
						} else {
							courierEntities = JSONUtils.parseArray(result,
									CourierEntity.class);
							// Each entry is the mobile followed by the courier code and short name
							// in parentheses; mobile 123, code C01 and short name SF give "123(C01
							// SF)".
							data = new String[courierEntities.size()];
							for (int i = 0; i < courierEntities.size(); i++) {
								data[i] = courierEntities.get(i).getMobile()
										+ "("
										+ courierEntities.get(i)
												.getCourierCode()
										+ " "
										+ courierEntities.get(i)
												.getShortName() + ")";
							}
							// The popup and the autocomplete are both built over courierEntities,
							// so the position in onItemClick indexes this same list.
							CourierAdapter courierAdapter = new CourierAdapter(
									ToCourierActivity.this, courierEntities);
							lpw.setAdapter(courierAdapter);
							editText.setAdapter(new PhoneAllAdapter(
									ToCourierActivity.this, courierEntities,
									android.R.layout.simple_list_item_1));
						}
					}

				});

		lpw = new ListPopupWindow(this);
		lpw.setAnchorView(editText);
		lpw.setWidth(ListPopupWindow.MATCH_PARENT);
		lpw.setModal(true);
		lpw.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == sureButton.getId()) {
			if (currCourierEntity == null) {
				showToast("请选择快递员");
				return;
			}

			// contains uses CourierEntity's equals to decide whether the courier is already
			// associated. A courier that is not, such as one found by the server lookup, is bound
			// first and then appended, so it is not bound twice.
			if (!courierEntities.contains(currCourierEntity)) {
				progressDialog = ProgressDialog.show(this, "", "正在绑定快递员");
				RequestClient.post(this, API.bindagentcourier,
						new HashMap<String, Object>() {
							{
								put("userId", Constants.USERID);
								put("courierId", currCourierEntity.getId());
							}
						}, new ResponseHandler(this) {

							@Override
							public void onResult(JSONObject result,
									String errorMsg) throws Exception {
								progressDialog.dismiss();
								if (errorMsg == null) {
									showToast("绑定成功");
									courierEntities.add(currCourierEntity);
									// Both confirm paths end in findCourier with flag true and
									// pass the courier code. The loop there compares it against
									// mobiles, so unless the code contains a listed mobile the
									// server is asked and the navigation branch runs.
									findCourier(
											currCourierEntity.getCourierCode(),
											true);
								} else {
									showToast(errorMsg);
								}
							}
						});
			} else {
				findCourier(currCourierEntity.getCourierCode(), true);
			}
		}
	}

	public void findCourier(final String courierPara, final Boolean flag) {
		// A local match only needs the input to contain a listed mobile. It returns after setValue
		// whatever flag is, so only a server reply can save the number or navigate.
		for (CourierEntity courierEntity : courierEntities) {
			if (courierPara.contains(courierEntity.getMobile())) {
				currCourierEntity = courierEntity;
				setValue();
				showToast("已匹配到快递员");
				return;
			}
		}
		progressDialog = ProgressDialog.show(this, "", "查找中");
		RequestClient.post(this, API.courierinfo,
				new HashMap<String, Object>() {
					{
						put("userId", Constants.USERID);
						put("courierPara", courierPara);
					}
				}, new ResponseHandler(this) {

					@Override
					public void onResult(JSONObject result, String errorMsg) {
						progressDialog.dismiss();
						if (errorMsg == null) {
							currCourierEntity = JSONUtils.parseObject(
									result.toString(), CourierEntity.class);
							// flag为true时保存号码并跳转，否则只显示快递员信息
							if (flag) {
								// Only a non-empty mobile of exactly 11 characters is stored
								// through DBUtil.
								if (!StringUtils.isEmpty(currCourierEntity
										.getMobile()) && currCourierEntity.getMobile().length() == 11)
									new DBUtil(ToCourierActivity.this)
											.insert(currCourierEntity
													.getMobile());
								// For any type other than "to" or "send", a successful lookup with
								// flag true leaves the screen as it is.
								if (type.equals("to")) {
									// Storing the courier globally lets the next visit with type
									// "to" skip selection, as onCreate checks.
									Constants.COURIERENTITY = currCourierEntity;
									go2ToScanActivity();
								} else if (type.equals("send")) {
									intent2Activity(SendSureActivity.class,
											new HashMap<String, Object>() {
												{
													put("c", currCourierEntity);
												}
											});
									finish();
								}
							} else {
								showToast("已查找到快递员");
								setValue();
							}

						} else {
							reset();
							showToast(errorMsg);
						}

					}
				});
	}

	public void go2ToScanActivity() {
		Intent intent = new Intent(this, ToScanActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("c", Constants.COURIERENTITY);
		intent.putExtras(bundle);
		// The scan screen is started for a result, so its reply reaches onActivityResult here.
		startActivityForResult(intent, 2);
	}

	public void reset() {
		// No setValue follows a failed lookup, so the flag is put back here; the next number
		// typed is looked up.
		isClick = false;
		couierName.setText("");
		couierSex.setText("");
		couierCompany.setText("");
		couierNo.setText("");
		couierPhone.setText("");
		expressLogo.setVisibility(View.GONE);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// 点击输入框右侧图标时弹出快递员列表
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// Element 2 of getCompoundDrawables is the right-hand drawable, and the check allows
			// 50 pixels of slack. With a 600-wide field and a 48-wide icon, any release at x 502
			// or more opens the popup.
			if (event.getX() + 50.0f >= editText.getWidth()
					- editText.getCompoundDrawables()[2].getBounds().width()) {
				lpw.show();
			}
		}
		// Returning false lets the field still handle the touch itself, such as taking focus.
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		currCourierEntity = courierEntities.get(position);
		// isClick is set true so that the text change caused by setValue flips it back to false
		// and does not start a lookup for the picked courier.
		isClick = true;
		setValue();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null && data.getExtras() != null) {
			// Any returning activity with a true "flag" extra also closes this screen; a missing
			// flag reads as false.
			if (data.getExtras().getBoolean("flag")) {
				finish();
			}
		}
	}

	public void setValue() {
		editText.setText(currCourierEntity.getMobile());
		couierName.setText(currCourierEntity.getCourierName());
		// Sex code 1 shows male, and any other value shows female.
		couierSex.setText(currCourierEntity.getSex() == 1 ? "男" : "女");
		couierCompany.setText(currCourierEntity.getShortName());
		couierNo.setText(currCourierEntity.getCourierCode());
		couierPhone.setText(currCourierEntity.getMobile());

		expressLogo.setVisibility(View.VISIBLE);

		// The logo URL is API.HOST, then "file_servelt", then the courier's logo path. Only a
		// completed load sets the bitmap, so a failed load leaves the view showing whatever it
		// held before.
		ImageLoader.getInstance().loadImage(
				API.HOST + "file_servelt"
						+ currCourierEntity.getLogo(), new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {

					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {

					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						expressLogo.setImageBitmap(loadedImage);

					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}
				});

		// Closing both lists, clearing focus and hiding the keyboard leave the details in view,
		// whichever path made the selection.
		editText.dismissDropDown();
		lpw.dismiss();
		editText.clearFocus();
		hideKeyBoard();
	}
}
