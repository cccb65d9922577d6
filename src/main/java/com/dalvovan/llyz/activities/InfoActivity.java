/*
 * Collects a shop's registration details and submits them to the server. The details are a
 * three-level region choice loaded from the server, three pictures each uploaded on its own worker
 * thread, and an SMS verification code with a resend countdown. Choosing a province in showArea
 * sets provinceTV's text, whose watcher clears the city and fetches that province's cities; the
 * city watcher does the same for districts. A picture goes from selectPicture through
 * onActivityResult into uploadFile, which hands results to the main thread through handler
 * messages and stores the returned server path that submit checks. The countdown timer thread and
 * the upload threads write fields (time, timer and the path fields) that main-thread code reads.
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
import android.widget.CheckBox;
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
import com.dalvovan.llyz.http.ReturnCode;
import com.dalvovan.llyz.util.FileUtil;
import com.dalvovan.llyz.util.JSONUtils;
import com.dalvovan.llyz.util.NavBarBuilder;
import com.dalvovan.llyz.util.StringUtils;
import com.dalvovan.llyz.util.SystemUtil;
import com.dalvovan.llyz.util.ToastUtil;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * Handles its own clicks through onClick, which routes each registered view id to one action.
 */
public class InfoActivity extends BaseActivity implements View.OnClickListener {


    private TextView provinceTV, cityTV, areaTV;
    private ImageView buinessLicensIV, idCardIV, shopIV;
    private EditText shoppingET;
    private EditText shopAddressET;
    private EditText buniessCertET;
    private EditText vcodeET;
    private EditText usernameET;
    /**
     * Although named like an edit field, this is a TextView whose text is the number that
     * sendVcode posts.
     */
    private TextView phoneET;
    private Button sendVcodeBT;
    private CheckBox checkBox;
    private TextView protocolTV;
    private Button sureBT;

    /* 请求URL */
    private String RequestURL = API.HOST + "common/img_file_upload";
    /**
     * Each list backs one level of showArea's picker, and a dialog item's index is the index into
     * the matching list. Each list is replaced as a whole when its server response arrives, so it
     * stays empty until then.
     */
    private List<AreaEntity> provinces = new ArrayList<>();
    private List<AreaEntity> cities = new ArrayList<>();
    private List<AreaEntity> areas = new ArrayList<>();

    /**
     * Set by selectPicture before the picker opens and taken by uploadFile when the upload starts.
     * 0 stores busniessPath, 1 idcardPath and 2 shopPath, with handler messages 3, 4 and 5
     * respectively.
     */
    private Integer imageType = 0;
    /**
     * Empty until chosen: each code is overwritten with the chosen entry's DEPTID in showArea, and
     * a new province or city clears the levels below it.
     */
    private String provinceCode = "";
    private String cityCode = "";
    private String areaCode = "";
    private String busniessPath = "";
    private String idcardPath = "";
    private String shopPath = "";
    /**
     * Countdown seconds: the timer thread decrements it and resets it to 60, and handler code 1
     * reads it for the button label.
     */
    private Integer time = 60;
    /**
     * Non-null only while a countdown runs, and sendVcode uses null as its sign that a new code
     * may be requested.
     */
    private Timer timer = null;

    /**
     * Set in onActivityResult just before uploadFile, which copies it so the upload shows the
     * picture that started it.
     */
    private Bitmap tempBitmap = null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        navBar = new NavBarBuilder(this).setLeftImage(R.drawable.back).setTitle("完善资料");
        provinceTV = (TextView) findViewById(R.id.province_tv);
        cityTV = (TextView) findViewById(R.id.city_tv);
        areaTV = (TextView) findViewById(R.id.area_tv);
        buinessLicensIV = (ImageView) findViewById(R.id.business_license_iv);
        shopIV = (ImageView) findViewById(R.id.shop_iv);
        phoneET = (TextView) findViewById(R.id.user_phone_et);
        vcodeET = (EditText) findViewById(R.id.vcode_et);
        sendVcodeBT = (Button) findViewById(R.id.send_vcode_bt);
        // Chooses which stored number is shown, and therefore which number the verification code
        // is sent to.
        if (ReturnCode.returnCode == 2001) {
            phoneET.setText(Constants.LOGINMOBILE);
        }else{
            phoneET.setText(Constants.MOBILE);
        }
        shoppingET = (EditText) findViewById(R.id.shop_name_et);
        shopAddressET = (EditText) findViewById(R.id.shop_address_et);
        buniessCertET = (EditText) findViewById(R.id.business_license_et);
        usernameET = (EditText) findViewById(R.id.username_et);
        checkBox = (CheckBox) findViewById(R.id.checkbox);
        protocolTV = (TextView) findViewById(R.id.protocol_tv);
        sureBT = (Button) findViewById(R.id.submit_bt);
        provinceTV.setOnClickListener(this);
        cityTV.setOnClickListener(this);
        areaTV.setOnClickListener(this);
        buinessLicensIV.setOnClickListener(this);
        shopIV.setOnClickListener(this);
        sureBT.setOnClickListener(this);
        sendVcodeBT.setOnClickListener(this);
        protocolTV.setOnClickListener(this);
        // Pid "0" fetches the top level. If the request fails, provinces stays empty and the
        // province picker opens with no items.
        getAreaInfo("0", new ArrayResponseHandler(this) {
            @Override
            public void onResult(JSONArray result, String errorMsg) {
                if (errorMsg == null) {
                    provinces = JSONUtils.parseAreaArray(result);
                } else {
                    showToast(errorMsg);
                }
            }
        });
        // Fires on every change of provinceTV's text, including the setText done by showArea.
        // Clearing cityTV here fires the city watcher in turn, so a new province also clears the
        // district text and code.
        provinceTV.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(final Editable editable) {
                cityTV.setText("");
                cityCode = "";
                AreaEntity areaEntity = null;
                // The loop does not break, so if two entries share a DEPTNAME the last one is
                // used; no match means no fetch.
                for (AreaEntity p : provinces) {
                    if (p.getDEPTNAME().equals(editable.toString())) {
                        areaEntity = p;
                    }
                }
                if (areaEntity != null) {
                    // The fetch is asynchronous: cities keeps its earlier entries until this
                    // response replaces it.
                    getAreaInfo(areaEntity.getDEPTID(), new ArrayResponseHandler(InfoActivity.this) {
                        @Override
                        public void onResult(JSONArray result, String errorMsg) {
                            if (errorMsg == null) {
                                cities = JSONUtils.parseArray(result, AreaEntity.class);
                            } else {
                                showToast(errorMsg);
                            }
                        }
                    });
                }
            }
        });
        cityTV.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // This watcher also runs when the province watcher clears cityTV, which is how a
                // province change reaches the district level.
                areaTV.setText("");
                areaCode = "";
                AreaEntity areaEntity = null;
                for (AreaEntity c : cities) {
                    if (c.getDEPTNAME().equals(editable.toString())) {
                        areaEntity = c;
                    }
                }
                if (areaEntity != null) {
                    getAreaInfo(areaEntity.getDEPTID(), new ArrayResponseHandler(InfoActivity.this) {
                        @Override
                        public void onResult(JSONArray result, String errorMsg) {
                            if (errorMsg == null) {
                                areas = JSONUtils.parseArray(result, AreaEntity.class);
                            } else {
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
    protected void onDestroy() {
        // Stops the countdown so its thread stops posting ticks to the handler after the activity
        // is gone.
        if (timer != null)
            timer.cancel();
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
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
            case R.id.send_vcode_bt:
                sendVcode();
                break;
            case R.id.protocol_tv:
                showProtocol();
                break;
        }
    }

    /**
     * Shows the agreement page from API.agreement in a WebView inside a dialog; the positive
     * button has no listener, so it only dismisses.
     */
    private void showProtocol() {
        View layout = getLayoutInflater().inflate(R.layout.activity_argement, null);
        WebView webView = (WebView) layout.findViewById(R.id.web_view);
        webView.loadUrl(API.agreement);
        new AlertDialog.Builder(this)
                .setView(layout)
                .setPositiveButton("我知道了", null).show();
    }

    /**
     * Level 0, 1 or 2 selects provinces, cities or areas, and onClick only passes those values.
     * The chosen item's name goes into the matching TextView and its DEPTID into the matching code
     * field. For example, picking item 2 at level 0 shows provinces.get(2)'s name and stores its
     * DEPTID; that setText then triggers the watcher that loads the province's cities.
     */
    private void showArea(final Integer level){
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
        // With an empty list the array has length 0 and the dialog opens with no items to pick.
        for (int i = 0; i < tempArea.size(); i++) {
            aresString[i] = tempArea.get(i).getDEPTNAME();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final String[] finalAresString = aresString;
        builder.setItems(aresString, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The code is read from the field at click time, by the same index as the
                // displayed name.
                if (level == 0) {
                    provinceTV.setText(finalAresString[i]);
                    provinceCode = provinces.get(i).getDEPTID();
                }
                if (level == 1) {
                    cityTV.setText(finalAresString[i]);
                    cityCode = cities.get(i).getDEPTID();
                }
                if (level == 2) {
                    areaTV.setText(finalAresString[i]);
                    areaCode = areas.get(i).getDEPTID();
                }
            }
        });
        builder.show();
    }

    /**
     * Posts the parent id as a number. Long.valueOf throws NumberFormatException on the calling
     * thread for a pid that is not a decimal integer, and then no request is sent.
     */
    private void getAreaInfo(final String pid, ArrayResponseHandler arrayResponseHandler) {
        RequestClient.post(this, API.getdeptinfoList, new HashMap<String, Object>() {
            {
                put("pid", Long.valueOf(pid));
            }
        }, arrayResponseHandler);
    }

    /**
     * The timer null check blocks a new request while a countdown runs. The countdown starts at
     * once, whatever the server later answers.
     */
    private void sendVcode() {
        if (timer == null) {
            RequestClient.post(InfoActivity.this, API.getMobileCheckCode, new HashMap<String, Object>() {{
                put("mobile", phoneET.getText());
            }}, new ResponseHandler(InfoActivity.this) {
                @Override
                public void onResult(JSONObject result, String errorMsg) throws Exception {
                    if(errorMsg == null) {
                        showToast("已发送,请注意查收");
                    } else {
                        showToast(errorMsg);
                    }
                }
            });
            timer = new Timer();
            // Delay 0 and period 1000 ms: the first run at once takes time from 60 to 59 and shows
            // 59. Later runs show 58 down to 2, and the run that reaches 1 restores the button
            // text. That is about 59 seconds in all.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    time--;
                    if (time > 1) {
                        handler.sendEmptyMessage(1);
                    } else {
                        handler.sendEmptyMessage(2);
                        time = 60;
                        // Cancelling from inside its own task ends the schedule. Clearing the
                        // field re-enables sendVcode, and resetting time readies the next
                        // countdown.
                        timer.cancel();
                        timer = null;
                    }
                }
            }, 0, 1000);
        }
    }

    /**
     * The image type is stored before the dialog opens because the picker result arrives later in
     * onActivityResult. Camera uses request code 2 and gallery uses 3, and both are handled the
     * same way there.
     */
    private void selectPicture(Integer type) {
        this.imageType = type;
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setItems(new String[] { "相册", "拍照"},
                new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if(which==1){
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(intent,2);//采用ForResult打开
                } else if (which == 0) {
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

    /**
     * Copies imageType and tempBitmap on the calling thread before starting the worker. It then
     * hand-builds one multipart/form-data body: a boundary line, a part header, a blank line, the
     * file bytes, CRLF and the closing boundary. Every image type is sent under the same part
     * name.
     */
    public void uploadFile(final File file) {
        final Integer imageType = this.imageType;
        final Bitmap bitmap = tempBitmap;
        new Thread(new Runnable() { //开启线程上传文件
            @Override
            public void run() {
                // A fresh random boundary per upload makes it very unlikely to appear inside the
                // file bytes, which would cut the part short.
                String BOUNDARY = UUID.randomUUID().toString(); // 边界标识 随机生成
                String PREFIX = "--" , LINE_END = "\r\n";
                String CONTENT_TYPE = "multipart/form-data"; // 内容类型
                HttpURLConnection conn = null;
                try {
                    URL url = new URL(RequestURL);
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setReadTimeout(60 * 1000); // 读取超时
                    conn.setConnectTimeout(60 * 1000);// 超时
                    conn.setDoInput(true); // 允许输入
                    conn.setDoOutput(true); // 允许输出
                    conn.setUseCaches(false); // 不允许使用缓存
                    conn.setRequestMethod("POST");//请求方式
                    conn.setRequestProperty("Charset", "UTF-8");//设置编码
                    conn.setRequestProperty("connection", "keep-alive");
                    // The boundary declared in this header must be the same string written around
                    // the part below, or the server cannot split the body.
                    conn.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary=" + BOUNDARY);
                    // With a null file the connection is opened but nothing is sent and no handler
                    // message is posted; finally still disconnects.
                    if(file!=null) {
                        /**
                         * 当文件不为空时执行上传
                         */
                        DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
                        StringBuffer sb = new StringBuffer();
                        sb.append(PREFIX);
                        sb.append(BOUNDARY);
                        sb.append(LINE_END);
                        /**
                         * 这里重点注意：
                         * name里面的值为服务器端需要key 只有这个key 才可以得到对应的文件
                         * filename是文件的名字，包含后缀名的   比如:abc.png
                         */

                        sb.append("Content-Disposition: form-data; name=\"businessLicencePic\"; filename=\""+file.getName()+"\""+LINE_END);
                        sb.append("Content-Type: application/octet-stream; charset=UTF-8"+LINE_END);
                        sb.append(LINE_END);
                        dos.write(sb.toString().getBytes());
                        try (InputStream is = new FileInputStream(file)) {
                            byte[] bytes = new byte[1024];
                            int len = 0;
                            while ((len = is.read(bytes)) != -1) {
                                dos.write(bytes, 0, len);
                                // Posts one progress message per chunk of up to 1024 bytes read,
                                // so a 100 KiB file queues about 100 "上传中" toasts.
                                handler.sendEmptyMessage(6);
                            }
                        }
                        dos.write(LINE_END.getBytes());
                        // Writes the closing delimiter, the boundary with "--" on both sides,
                        // which ends the multipart body.
                        byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINE_END).getBytes();
                        dos.write(end_data);
                        dos.flush();
                        /**
                         * 获取响应码  200=成功
                         * 当响应成功，获取响应的流
                         */
                        int res = conn.getResponseCode();
                        Log.e("file upload", "response code:" + res);
                        if (res == 200) {
                            Log.e("file upload", "request success");
                            InputStreamReader input = new InputStreamReader(conn.getInputStream(), "UTF-8");
                            StringBuffer sb1 = new StringBuffer();
                            int ss;
                            // Reads one char at a time through a UTF-8 reader, so multi-byte
                            // characters in the JSON are decoded correctly.
                            while ((ss = input.read()) != -1) {
                                sb1.append((char) ss);
                            }
                            String result = sb1.toString();
                            Log.e("转码后", new String(result.getBytes(), "Unicode"));
                            // Expects a resData object with a filePath. If resData is absent,
                            // fastjson returns null, the getString call throws, and the catch
                            // reports code 8.
                            com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(result);
                            // imageType and bitmap are the ones taken when this upload began, so a
                            // picture chosen during the upload does not redirect this result.
                            if(imageType == 0 ) {
                                busniessPath = jsonObject.getJSONObject("resData").getString("filePath");
                                handler.obtainMessage(3, bitmap).sendToTarget();
                            }
                            if(imageType == 1 ) {
                                idcardPath = jsonObject.getJSONObject("resData").getString("filePath");
                                handler.obtainMessage(4, bitmap).sendToTarget();
                            }
                            if(imageType == 2 ) {
                                shopPath = jsonObject.getJSONObject("resData").getString("filePath");
                                handler.obtainMessage(5, bitmap).sendToTarget();
                            }
                            // Sent after the path field is written, for any image type; a type
                            // outside 0 to 2 gets only this message.
                            handler.sendEmptyMessage(7);
                            Log.e("file upload", "result : " + result);
                        } else {
                            Log.e("file upload", "request error");
                            handler.sendEmptyMessage(8);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(8);
                } finally {
                    if (conn != null)
                        conn.disconnect();
                }
            }
        }).start();
    }
    /**
     * Built on the main thread during activity construction, so handleMessage runs there. Codes: 1
     * countdown tick, 2 countdown end, 3–5 show the uploaded bitmap (msg.obj) in the matching view,
     * 6 upload progress, 7 upload finished, 8 upload failed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // Shows the value of time when the message is handled on the main thread, not when
                // the tick posted it.
                sendVcodeBT.setText(time + "秒后重发");
            } else if (msg.what == 2) {
                sendVcodeBT.setText("获取验证码");
            } else if (msg.what == 3) {
                buinessLicensIV.setImageBitmap((Bitmap) msg.obj);
            }else if (msg.what == 4) {
                idCardIV.setImageBitmap((Bitmap) msg.obj);
            }else if (msg.what == 5) {
                shopIV.setImageBitmap((Bitmap) msg.obj);
            }else if (msg.what == 6) {
                ToastUtil.showToast(InfoActivity.this, "上传中");
            }else if (msg.what == 7) {
                ToastUtil.showToast(InfoActivity.this, "上传成功");
            }else if (msg.what == 8) {
                ToastUtil.showToast(InfoActivity.this, "上传失败");
            }
        }
    };
    /**
     * Checks run in a fixed order and only the first failing one is shown. The request is sent
     * only when all of them pass.
     */
    private void submit() {
        if (vcodeET.getText().toString().trim().length() == 0) {
            showToast("请输入验证码");
        } else if (shoppingET.getText().toString().trim().length() == 0) {
            showToast("请输入店名");
        } else if (shopAddressET.getText().toString().trim().length() == 0) {
            showToast("请输入详细地址");
        } else if (buniessCertET.getText().toString().trim().length() == 0) {
            showToast("请输入营业执照号码");
        } else if (usernameET.getText().toString().trim().length() == 0) {
            showToast("请输入联系人");
        } else if (!checkBox.isChecked()) {
            showToast("请先同意栈点协议");
        } else if (StringUtils.isEmpty(provinceCode) || StringUtils.isEmpty(cityCode)
                || StringUtils.isEmpty(areaCode)) {
            showToast("请先选择完整的地区");
        } else if (StringUtils.isEmpty(busniessPath)) {
            showToast("请上身份证照");
        }else if (StringUtils.isEmpty(shopPath)) {
            showToast("请先上传栈点照片");
        }
        else {
            // The verification code from sendVcode goes in mbVerifyCode, and the region and
            // picture values are the codes and server paths stored earlier.
            RequestClient.post(this, API.perfectAgentInfo, new HashMap<String, Object>() {
                {
                    put("agentRegisterId", Constants.AGENTREGISTERId);
                    put("agentName", shoppingET.getText());
                    put("province", provinceCode);
                    put("city", cityCode);
                    put("county", areaCode);
                    put("address", shopAddressET.getText());
                    put("businessLicenceNo", buniessCertET.getText());
                    put("certPic", busniessPath);
                    put("businessLicencePic", busniessPath);
                    put("agentPic", shopPath);
                    put("mbVerifyCode", vcodeET.getText());
                    put("linkMan", usernameET.getText());
                }
            }, new ResponseHandler(this) {
                @Override
                public void onResult(JSONObject result, String errorMsg) throws Exception {
                    if(errorMsg == null) {
                        showToast("提交成功");
                        // Finishing after the move to login keeps the back button from returning
                        // to this form once it has been submitted.
                        intent2Activity(LoginActivity.class);
                        finish();
                    } else {
                        showToast(errorMsg);
                    }
                }
            });
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            String province = data.getStringExtra("p");
            String city = data.getStringExtra("c");
            String direct = data.getStringExtra("d");
            areaTV.setText(province + " " + city + " " + direct);
        }
        if (requestCode == 2 || requestCode == 3) {
            // A camera capture started without an output location returns a small bitmap in the
            // "data" extra. It is written to a file for upload and also kept as tempBitmap for
            // display.
            if(data != null && data.hasExtra("data")){
                String imagePath  = FileUtil.createFile((Bitmap) data.getParcelableExtra("data"));
                tempBitmap  = (Bitmap) data.getParcelableExtra("data");
                uploadFile(new File(imagePath));
            }

            // A gallery pick returns a content URI, which is resolved to a file path. The file is
            // decoded for display and then uploaded.
            if (data != null && data.getData() != null) {

                Uri uri = data.getData();

                String imagePath = SystemUtil.getRealFilePath(this, uri);
                // If opening the file fails, tempBitmap keeps its earlier value and the upload
                // below still starts.
                try (FileInputStream fis = new FileInputStream(imagePath)) {
                    tempBitmap = BitmapFactory.decodeStream(fis);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                uploadFile(new File(imagePath));
            }
        }
    }
}
