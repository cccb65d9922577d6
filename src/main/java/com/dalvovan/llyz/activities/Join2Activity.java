/*
 * Runs the second shop registration step: the user enters shop name, address, licence number and
 * contact, picks province, city and county from three server-fed lists, and attaches a licence
 * photo and a shop photo, then sends it all in one request. Picking a picture records imageType,
 * opens the camera or gallery, and onActivityResult turns the result into a file plus a preview
 * bitmap for uploadFile. uploadFile posts the file on a worker thread, stores the returned server
 * path in busniessPath or shopPath, and hands the preview back to the UI through handler. For
 * areas, showArea writes a name into a TextView, and that view's text watcher clears the level
 * below and fetches its list through getAreaInfo. submit posts only once every field, all three
 * area codes and both stored paths are non-empty.
 */
package com.dalvovan.llyz.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalvovan.llyz.R;
import com.dalvovan.llyz.activities.base.BaseActivity;
import com.dalvovan.llyz.constant.API;
import com.dalvovan.llyz.constant.Constants;
import com.dalvovan.llyz.entity.AreaEntity;
import com.dalvovan.llyz.http.ArrayResponseHandler;
import com.dalvovan.llyz.http.RequestClient;
import com.dalvovan.llyz.http.ResponseHandler;
import com.dalvovan.llyz.util.FileUtil;
import com.dalvovan.llyz.util.JSONUtils;
import com.dalvovan.llyz.util.NavBarBuilder;
import com.dalvovan.llyz.util.StringUtils;
import com.dalvovan.llyz.util.SystemUtil;
import com.dalvovan.llyz.util.ToastUtil;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class Join2Activity extends BaseActivity implements View.OnClickListener {

	/**
	 * Target of the hand-built multipart upload in uploadFile; the other requests go through
	 * RequestClient instead.
	 */
	private String RequestURL = API.HOST + "common/img_file_upload";
	private TextView cityTV;
	private TextView areaTV;
	private TextView provinceTV;
	private Button sureBT;// 注册
	private ImageView buinessLicensIV;
	private ImageView shopIV;
	private EditText shoppingET;
	private EditText shopAddressET;
	private EditText buniessCertET;
	private EditText inviteET;
	private EditText usernameET;
	/**
	 * Lists behind the three pickers; each is replaced whole when its server response arrives, and
	 * showArea maps a dialog index straight back into the list, so names and entities must stay in
	 * the same order.
	 */
	private List<AreaEntity> provinces = new ArrayList<AreaEntity>();
	private List<AreaEntity> cities =  new ArrayList<AreaEntity>();
	private List<AreaEntity> areas =  new ArrayList<AreaEntity>();
	/**
	 * Set by selectPicture before the chooser opens and read by uploadFile to decide where the
	 * returned path goes.
	 */
	private Integer imageType = 0;
	// Empty until chosen; a new province or city clears the levels below it.
	private String provinceCode = "";
	private String cityCode = "";
	private String areaCode = "";
	/**
	 * Server-side paths returned by uploads, written from the upload thread; submit refuses to
	 * send while either is empty.
	 */
	private String busniessPath = "";
	private String shopPath = "";
    /**
     * Preview of the latest chosen picture, set in onActivityResult just before uploadFile is
     * called.
     */
    private Bitmap tempBitmap = null;
	/**
	 * Built on the main thread with the default constructor, so messages run on the main looper;
	 * the upload thread posts here because views and toasts must be touched from that thread.
	 * Codes 3 and 5 carry a Bitmap for the licence and shop previews; 6, 7 and 8 show uploading,
	 * success and failure toasts.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == 3)
			{
                buinessLicensIV.setImageBitmap((Bitmap) msg.obj);
			}
			else  if(msg.what == 5)
			{
				shopIV.setImageBitmap((Bitmap) msg.obj);

			}
			else if(msg.what == 6)
			{
				ToastUtil.showToast(Join2Activity.this,"上传中");
			}else if(msg.what == 7)
			{
				ToastUtil.showToast(Join2Activity.this,"上传成功");
			}else if(msg.what == 8)
			{
				ToastUtil.showToast(Join2Activity.this,"上传失败");
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_join2);
		this.navBar = new NavBarBuilder(this).setLeftImage(R.drawable.back)
				.setTitle("注册加盟");
        provinceTV = (TextView) findViewById(R.id.province_tv);
        cityTV = (TextView) findViewById(R.id.city_tv);
		areaTV = (TextView) findViewById(R.id.area_tv);
		buinessLicensIV = (ImageView) findViewById(R.id.business_license_iv);
		shopIV = (ImageView) findViewById(R.id.shop_iv);
		shoppingET = (EditText) findViewById(R.id.shop_name_et);
		shopAddressET = (EditText) findViewById(R.id.shop_address_et);
		buniessCertET = (EditText) findViewById(R.id.business_license_et);
		usernameET = (EditText) findViewById(R.id.username_et);
		sureBT = (Button) findViewById(R.id.submit_bt);
		inviteET = (EditText) findViewById(R.id.invite_code_tv);
		provinceTV.setOnClickListener(this);
		cityTV.setOnClickListener(this);
		areaTV.setOnClickListener(this);
		buinessLicensIV.setOnClickListener(this);
		shopIV.setOnClickListener(this);
		sureBT.setOnClickListener(this);
		// pid "0" asks for the top level; provinces go through parseAreaArray while the lower
		// levels use the generic parseArray.
		getAreaInfo("0", new ArrayResponseHandler(Join2Activity.this) {

				@Override
				public void onResult(JSONArray result, String errorMsg) {
					if ( errorMsg == null) {
							provinces = JSONUtils.parseAreaArray(result);
					}
					else
					{
						showToast(errorMsg);
					}

				}
				
			});
		// Fires on any text change, including the setText in showArea, so choosing a province is
		// what starts the city download.
		provinceTV.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Clearing the city text also fires the city watcher below, which empties the area
				// text and areaCode.
				cityTV.setText("");
				cityCode = "";
				AreaEntity areaEntity = null;
				// Matched by display name: with duplicate names the last match wins, and with no
				// match no request is sent and the current cities list stays as it is.
				for(AreaEntity p : provinces)
				{
					if(p.getDEPTNAME().equals(s.toString()))
					{
						areaEntity = p;
					}
				}
				if(areaEntity != null) {
					getAreaInfo(areaEntity.getDEPTID(), new ArrayResponseHandler(Join2Activity.this) {

						@Override
						public void onResult(JSONArray result, String errorMsg) {
							if (errorMsg == null) {
								cities = JSONUtils.parseArray(result, AreaEntity.class);
							}
							else {
								showToast(errorMsg);
							}
						}

					});
				}
				}
			});
		cityTV.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				areaTV.setText("");
				areaCode = "";
				AreaEntity areaEntity = null;
				// The empty text written by the province watcher matches no city with a non-empty
				// name, so no request follows.
				for(AreaEntity p : cities)
				{
					if(p.getDEPTNAME().equals(s.toString()))
					{
						areaEntity = p;
					}
				}
				if(areaEntity != null) {
					getAreaInfo(areaEntity.getDEPTID(), new ArrayResponseHandler(Join2Activity.this) {

						@Override
						public void onResult(JSONArray result, String errorMsg) {
							if (errorMsg == null) {
								areas = JSONUtils.parseArray(result, AreaEntity.class);
							}
							else {
								showToast(errorMsg);
							}
						}

					});
				}
			}
		});
		}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onStart() {
		super.onStart();

		// Set again on every onStart; the back arrow asks for confirmation before finish(), since
		// leaving discards the entered form.
		navBar.getLeftImageView().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(Join2Activity.this);
				builder.setTitle("提示");
				builder.setMessage("信息未保存,确认退出?");
				builder.setPositiveButton("退出", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
				// Only dismisses the dialog and leaves the form as it was.
				builder.setNeutralButton("继续填写", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				builder.show();
			}
		});
	
	}

    @Override
    public void onClick(View v) {
        // Licence and shop taps map to picture types 0 and 2, matching the branches in uploadFile.
        switch (v.getId()) {
            case R.id.province_tv:
                showArea(0);
                break;
            case R.id.city_tv:
                showArea(1);
                break;
            case R.id.area_tv:
                showArea(2);
                break;
            case R.id.business_license_iv:
                selectPicture(0);
                break;
            case R.id.id_card_iv:
                selectPicture(1);
                break;
            case R.id.shop_iv:
                selectPicture(2);
                break;
            case R.id.submit_bt:
                submit();
                break;
            case R.id.protocol_tv:
                showProtocol();
                break;
            default:
                break;
        }
    }

    /**
     * Shows the page at API.agreement in a WebView inside a one-button dialog.
     */
    private void showProtocol() {
        View layout = getLayoutInflater().inflate(R.layout.activity_argement, null);
        WebView webView = (WebView) layout.findViewById(R.id.web_view);
        webView.loadUrl(API.agreement);
        new android.support.v7.app.AlertDialog.Builder(this).setView(layout).setPositiveButton("我知道了", null).show();
    }


    /**
     * Level 0, 1 or 2 selects provinces, cities or areas; names are copied in list order, so the
     * dialog index which is also the list index. An empty list gives a dialog with no items.
     */
    private void showArea(final Integer level) {
        String[] aresString = null;
        List<AreaEntity> tempArea = null;
        if (level == 0) {
            aresString = new String[provinces.size()];
            tempArea = provinces;
        }
        if (level == 1) {
            aresString = new String[cities.size()];
            tempArea = cities;
        }
        if (level == 2) {
            aresString = new String[areas.size()];
            tempArea = areas;
        }
        for (int i = 0; i < tempArea.size(); i++) {
            aresString[i] = tempArea.get(i).getDEPTNAME();
        }
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        final String[] finalAresString = aresString;
        builder.setItems(aresString, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // setText runs before the code is stored: for a province it fires the watcher,
                // which clears cityCode and starts the city request, and then provinceCode is set.
                if (level == 0) {
                    provinceTV.setText(finalAresString[which]);
                    provinceCode = provinces.get(which).getDEPTID();
                }
                if (level == 1) {
                    cityTV.setText(finalAresString[which]);
                    cityCode = cities.get(which).getDEPTID();
                }
                if (level == 2) {
                    areaTV.setText(finalAresString[which]);
                    areaCode = areas.get(which).getDEPTID();
                }
            }
        });
        builder.show();
    }

	/**
	 * pid goes through Long.valueOf, so it must be a decimal number within long range, or a
	 * NumberFormatException is thrown before any request is sent.
	 */
	private void getAreaInfo(final String pid,ArrayResponseHandler arrayResponseHandler) {
        RequestClient.post(this,API.getdeptinfoList, new HashMap<String, Object>() {
            {
                put("pid", Long.valueOf(pid));
            }
        },arrayResponseHandler);
	}

    /**
     * The type is stored first because the picture arrives later in onActivityResult, and
     * uploadFile reads this field then.
     */
    private void selectPicture(Integer type) {
		imageType = type;
        android.support.v7.app.AlertDialog.Builder alertDialog = new android.support.v7.app.AlertDialog.Builder(this);
        alertDialog.setItems(new String[]{"相册", "拍照"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
               // Item 1 opens the camera with request code 2; without EXTRA_OUTPUT the camera
               // returns a small Bitmap in the "data" extra, which onActivityResult handles.
               if(which ==1)
               {
                   Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                   intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                   startActivityForResult(intent, 2);
               }

                else if(which ==0)
               {

					Intent intent = new Intent();

					/* 开启Pictures画面Type设定为image */

					intent.setType("image/*");

					/* 使用Intent.ACTION_GET_CONTENT这个Action */

					intent.setAction(Intent.ACTION_GET_CONTENT);

					/* 取得相片后返回本画面 */

					startActivityForResult(intent, 3);



               }
            }
        });
        alertDialog.show();
    }

	// the method for upload picture to server
	public void uploadFile(final File file) {
		// The type and picture of this upload, taken now: a later pick does not redirect its result.
		final Integer imageType = this.imageType;
		final Bitmap bitmap = tempBitmap;
		// Network work runs off the main thread; results reach the UI only through handler
		// messages.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// A new boundary for each request; the same value is declared in the Content-Type
				// header and written between parts.
				String BOUNDARY = UUID.randomUUID().toString(); // random boundary
				String PREFIX = "--"; // separator
				String LINE_END = "\r\n"; // breakline
				HttpURLConnection conn = null;
				try {
					String CONTENT_TYPE = "multipart/form-data"; // content type

					URL url = new URL(RequestURL);
					conn = (HttpURLConnection) url.openConnection();
					conn.setReadTimeout(1000 * 60); // time out
					conn.setConnectTimeout(1000 * 60); // time out
					conn.setDoInput(true); // allow to input
					conn.setDoOutput(true); // allow to output
					conn.setUseCaches(false); // cache off
					conn.setRequestMethod("POST"); // method

					conn.setRequestProperty("Charset", "UTF-8"); // request head
					conn.setRequestProperty("connection", "keep-alive");
					conn.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary=" + BOUNDARY); // request head

					// A null file sends no body and posts no status message; the connection is
					// still closed in finally.
					if (file != null) {
						/**
						 * new dataOutputStream
						 */
						DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
						StringBuffer sb = new StringBuffer();
						sb.append(PREFIX);
						sb.append(BOUNDARY);
						sb.append(LINE_END);
						/**
						 * 这里重点注意： name里面的值为服务器端需要key 只有这里正确了，服务器才会返回正确的值
						 */
						sb.append("Content-Disposition: form-data; name=\"businessLicencePic\"; filename=\"" + file.getName() + "\"" + LINE_END);

						sb.append("Content-Type: application/octet-stream; charset=UTF-8" + LINE_END);
						// The blank line ends the part headers, and the raw file bytes follow
						// directly.
						sb.append(LINE_END);
						dos.write(sb.toString().getBytes());
						try (InputStream is = new FileInputStream(file)) {
							// Copies chunks of up to 1024 bytes and posts message 6 after each, so
							// a 10,240-byte file triggers at least 10 uploading toasts.
							byte[] bytes = new byte[1024];
							int len = 0;
							while ((len = is.read(bytes)) != -1) {
								dos.write(bytes, 0, len);
								handler.sendEmptyMessage(6);
							}
						}
						// A CRLF ends the file data, then "--" + boundary + "--" closes the
						// multipart body.
						dos.write(LINE_END.getBytes());
						byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINE_END).getBytes();
						dos.write(end_data);
						dos.flush();
						/**
						 * get response code 200 ==successful
						 */
						int res = conn.getResponseCode();
						Log.e("file upload", "response code:" + res);
						// Only status 200 is read; any other code, and any exception such as a
						// reply without resData, ends in message 8 instead of 7.
						if(res==200)
						{
							Log.e("file upload", "request success");
							InputStreamReader input = new InputStreamReader(conn.getInputStream(), "UTF-8");
							StringBuffer sb1= new StringBuffer();
							int ss ;
							while((ss=input.read())!=-1)
							{
								sb1.append((char)ss);
							}
							String result = sb1.toString();
							Log.e("转码后", new String(result.getBytes(),"Unicode"));
							JSONObject jsonObject = JSON.parseObject(result);
							// Uses the captured type: 0 stores the licence path and 2 the shop
							// path, each with its preview message, while any other type still
							// reports success but stores no path.
							if(imageType == 0)
							{
								busniessPath = jsonObject.getJSONObject("resData").getString("filePath").replaceAll("/","\\/");
                                handler.obtainMessage(3, bitmap).sendToTarget();

							}
							if(imageType == 2)
							{
								shopPath = jsonObject.getJSONObject("resData").getString("filePath").replaceAll("/","\\/");
                                handler.obtainMessage(5, bitmap).sendToTarget();
							}
							handler.sendEmptyMessage(7);
							Log.e("file upload", "result : "+result);
						}
						else
						{
							Log.e("file upload", "request error");
							handler.sendEmptyMessage(8);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(8);
				} finally {
					// disconnect runs after success, failure and the null-file case alike.
					if (conn != null)
						conn.disconnect();
				}
			}
		}).start();
	}

    /**
     * Checks run in a fixed order and stop at the first failure with its own toast; trim makes
     * whitespace-only text count as empty.
     */
    private void submit() {
        if (shoppingET.getText().toString().trim().length() ==0) {
            showToast("请输入店名");
            return;
        }
        if (shopAddressET.getText().toString().trim().length() ==0) {
            showToast("请输入详细地址");
            return;
        }
        if (buniessCertET.getText().toString().trim().length() ==0) {
            showToast("请输入营业执照号码");
            return;
        }
		if (usernameET.getText().toString().trim().length() ==0) {
			showToast("请输入联系人号码");
			return;
		}
        // All three codes are needed; since a new province clears city and area, the user must
        // pick those again after changing it.
        if (StringUtils.isEmpty(provinceCode) || StringUtils.isEmpty(cityCode) || StringUtils.isEmpty(areaCode)) {
            showToast("请先选择完整的地区");
            return;
        }
		if (StringUtils.isEmpty(busniessPath)) {
			showToast("请上传营业执照");
			return;
		}
        if (StringUtils.isEmpty(shopPath)) {
            showToast("请先上传店铺照片");
            return;
        }
        // agentRegisterId and mbVerifyCode come from Constants, not from this screen; the rest is
        // the form and the uploaded paths.
        RequestClient.post(this,API.perfectAgentInfo, new HashMap<String, Object>() {
            {
                put("agentRegisterId", Constants.AGENTREGISTERId);
                put("agentName", shoppingET.getText());
                put("province", provinceCode);
                put("city", cityCode);
                put("county", areaCode);
                put("address", shopAddressET.getText());
                put("businessLicenceNo", buniessCertET.getText());
                put("businessLicencePic", busniessPath);
                put("agentPic", shopPath);
                put("mbVerifyCode", Constants.VERIFYCODE);
				put("linkMan",usernameET.getText());

            }
        }, new ResponseHandler(this) {
            @Override
            public void onResult(JSONObject result, String errorMsg) throws Exception {
                // Finishing after opening the success screen keeps back navigation from returning
                // to the filled form.
                if (errorMsg == null) {
                    intent2Activity(JoinSuccessActivity.class);
                    Join2Activity.this.finish();
                    return;
                }
                showToast(errorMsg);
            }
        });
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode ==1)
		{
			String province = data.getStringExtra("p");
			String city = data.getStringExtra("c");
			String direct = data.getStringExtra("d");
			areaTV.setText(province + " " + city + " " + direct);
		}
		else if(requestCode == 2 || requestCode== 3)
		{
			// A Bitmap in the "data" extra, as the camera returns, is written to a file by
			// FileUtil.createFile and uploaded, and the same Bitmap becomes the preview.
			if(data != null && data.hasExtra("data")) {
				String imagePath = FileUtil.createFile((Bitmap) data.getParcelableExtra("data"));
				tempBitmap = (Bitmap)data.getParcelableExtra("data");
				uploadFile(new File(imagePath));
			}
			// A content Uri, as the gallery returns, is resolved to a file path by
			// SystemUtil.getRealFilePath and decoded for the preview; the upload is attempted even
			// if opening the file throws, and tempBitmap then keeps its earlier value.
			if(data !=null && data.getData() != null) {
                Uri uri = data.getData();
                String imagePath = SystemUtil.getRealFilePath(Join2Activity.this, uri);
                try (FileInputStream fis = new FileInputStream(imagePath)) {
                    // available() on a file stream gives the bytes left, so dividing by 1000 logs
                    // roughly kilobytes: 250,000 bytes logs 250.
                    Log.e("文件大小:", String.valueOf(fis.available() / 1000));
                    tempBitmap = BitmapFactory.decodeStream(fis);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                uploadFile(new File(imagePath));
            }
		}
	}
}
