/*
 * Checks the server for a newer build of the app and runs the update flow. checkVersion posts a
 * request, and its response handler passes the parsed VersionEntity to doCheckVersion, which
 * compares the server version with the installed versionCode and opens either an optional or a
 * mandatory update dialog. Accepting starts DownloadFileAsync, which saves the APK to external
 * storage and checks its package name and signatures against the installed app before starting the
 * installer. Download failures post message 1 to the handler, which shows a retry dialog. The
 * context is static and set only by the constructor, so the static version getters need an
 * instance to exist first.
 */
package com.dalvovan.llyz.tool;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.dalvovan.llyz.constant.API;
import com.dalvovan.llyz.entity.VersionEntity;
import com.dalvovan.llyz.http.RequestClient;
import com.dalvovan.llyz.http.ResponseHandler;
import com.dalvovan.llyz.util.JSONUtils;
import com.dalvovan.llyz.util.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class UpdateTool {

    /**
     * Static, so each new instance replaces the context that every instance and the static getters
     * use.
     */
    private static Context context;
    /**
     * Called as onClick(null, 0) when the server has no version newer than the installed one.
     */
    private DialogInterface.OnClickListener noNewVersionListener;
    /**
     * Serves as the "下次更新" button of the optional dialog, and is called with (null, 0) after the
     * download-failed dialog is confirmed.
     */
    private DialogInterface.OnClickListener hasNewNotUpdateListener;
    /**
     * Called with a null view on every server response, before the result or error is handled.
     */
    private View.OnClickListener timeOutListener;
    /**
     * Optional; when null, download progress is not shown.
     */
    private ProgressBar progressBar;

    public UpdateTool(Context context, DialogInterface.OnClickListener noNewVersionListener, DialogInterface.OnClickListener hasNewNotUpdateListener, View.OnClickListener timeOut, ProgressBar progressBar) {
        this.context = context;
        this.noNewVersionListener = noNewVersionListener;
        this.hasNewNotUpdateListener = hasNewNotUpdateListener;
        this.timeOutListener = timeOut;
        this.progressBar = progressBar;
    }

    //获取版本号(内部识别号)
    public static String getAppVersionCode() {
        // Returns the installed versionCode as a decimal string; if the package lookup fails it
        // returns a fixed message, so the result is not always numeric.
        PackageManager manager = context.getPackageManager();
        String versionStr = null;
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            versionStr = String.valueOf(info.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionStr = "获取版本失败";
        }
        return versionStr;
    }

    //获取版本号
    public static String getAppVersionName() {
        // Returns the manifest versionName as is; a lookup failure gives a fixed message instead.
        PackageManager manager = context.getPackageManager();
        String versionStr = null;
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            versionStr = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionStr = "获取版本号失败";
        }
        return versionStr;
    }

    /**
     * Like getAppVersionName, but String.valueOf turns a null versionName into the text "null",
     * and a failure gives a different fixed message.
     */
    public String getLocalVersion() {
        PackageManager manager = context.getPackageManager();
        String versionStr = null;
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            versionStr = String.valueOf(info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionStr = "未知版本号";
        }
        return versionStr;
    }


    public void checkVersion() {
        // The body holds only appType = 1, built as an anonymous HashMap subclass.
        RequestClient.post(context, API.getNewestVersionInfo, new HashMap<String, Object>() {
            {
                put("appType", 1);
            }
        }, new ResponseHandler(context) {
            @Override
            public void onResult(JSONObject result, String errorMsg) throws Exception {
                // Runs before the error check, so the caller's timeout handling fires on success
                // and failure alike.
                timeOutListener.onClick(null);
                if (errorMsg == null) {
                    // The JSONObject is turned back into JSON text and bound to VersionEntity.
                    doCheckVersion(JSONUtils.parseObject(result.toJSONString(), VersionEntity.class));
                } else {
                    Toast.makeText(context, errorMsg, Toast.LENGTH_LONG).show();
                }
            }
        });
     }

    /**
     * Decides between "no update", the optional dialog and the mandatory dialog.
     */
    private void doCheckVersion(VersionEntity versionEntity) {
        Integer versionNo = null;
        PackageManager manager = context.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            versionNo = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The server version must be a decimal integer string, or parseInt throws; for example,
        // server "12" against installed 11 opens a dialog, while "11" or "10" calls
        // noNewVersionListener.
        if (!StringUtils.isEmpty(versionEntity.getVersion()) && !StringUtils.isEmpty(versionNo.toString()) && Integer.parseInt(versionEntity.getVersion()) > versionNo) {
            // "0" means optional; any other value shows the mandatory dialog.
            if(versionEntity.getIsMust().equals("0")){
                showNoMustAlert(versionEntity);
            }else{
                showMustAlert(versionEntity);
            }
        } else {
            noNewVersionListener.onClick(null,0);
        }

    }

    //不是强制升级
    private void showNoMustAlert(final VersionEntity versionEntity) {
        // Not cancelable, so a touch outside or the back key does not dismiss it; the user has to
        // choose a button.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        // The title shows getVersionNo, while the comparison used getVersion.
        builder.setTitle("检测到新版本" + versionEntity.getVersionNo());
        if (!StringUtils.isEmpty(versionEntity.getLaunchContent())) {
            builder.setMessage(versionEntity.getLaunchContent());
        }
        builder.setNegativeButton("确定更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The download URL and the versionNo go to the task; the versionNo becomes the APK
                // file name.
                new DownloadFileAsync().execute(versionEntity.getDownloadUrl() , versionEntity.getVersionNo());
            }
        });

        // onKey gets both the down and the up event of one back press; the 500 ms flag lets only
        // the first reach exitBy2Click, so one press counts once.
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    System.out.println("点击");
                    if (!isDoubleClick) {
                        System.out.println("一次点击");
                        // 第一次按键设置标志为true
                        isDoubleClick = true;
                        Timer tExit = new Timer();
                        tExit.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                isDoubleClick = false; // 取消退出
                            }
                        }, 500); // 如果500毫秒内没有按下返回键,则启动定时器取消掉刚才执行的任务


                        exitBy2Click(); // 调用双击退出函数
                    }
                }
                // Returning false leaves the key unconsumed, but the dialog is not cancelable and
                // stays open.
                return false;
            }
        });



        // Gives the optional dialog a "later" button that hands control to the caller's listener.
        builder.setNeutralButton("下次更新",hasNewNotUpdateListener);

        builder.show();
    }

    /**
     * Same as the optional dialog but without a "later" button, so the user can only update or
     * leave by pressing back twice.
     */
    private void showMustAlert(final VersionEntity versionEntity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        builder.setTitle("检测到新版本" + versionEntity.getVersionNo());
        if (!StringUtils.isEmpty(versionEntity.getLaunchContent())) {
            builder.setMessage(versionEntity.getLaunchContent());
        }
        builder.setNegativeButton("确定更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                new DownloadFileAsync().execute(versionEntity.getDownloadUrl() , versionEntity.getVersionNo());
            }
        });

        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    System.out.println("点击");
                    if (!isDoubleClick) {
                        System.out.println("一次点击");
                        // 第一次按键设置标志为true
                        isDoubleClick = true;
                        Timer tExit = new Timer();
                        tExit.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                isDoubleClick = false; // 取消退出
                            }
                        }, 500); // 如果500毫秒内没有按下返回键,则启动定时器取消掉刚才执行的任务


                        exitBy2Click(); // 调用双击退出函数
                    }
                }
                return false;
            }
        });


        builder.show();
    }


    //是否双击退出
    private static Boolean isDoubleClick = false;
    /**
     * Armed for 2 s by a counted back press; static, so it is shared by every instance.
     */
    private static Boolean isExit = false;
    /**
     * The first counted press toasts and arms isExit for 2 s; a second one inside that window ends
     * the process. Example: presses at 0 ms and 800 ms exit, while presses at 0 ms and 2500 ms
     * only re-arm.
     */
    private void exitBy2Click() {
        if (!isExit) {
            isExit = true; // 准备退出
            Toast.makeText(context, "再按一次退出程序", Toast.LENGTH_SHORT)
                    .show();
            Timer tExit = new Timer();
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false; // 取消退出
                }
            }, 2000); // 如果2秒钟内没有按下返回键,则启动定时器取消掉刚才执行的任务
        } else {

            // 退出程序
            System.exit(0);
        }
    }

    /**
     * Created with the no-argument Handler constructor, so it binds to the Looper of the thread
     * that builds this instance; the background download posts here to reach that thread.
     */
    Handler handler = new Handler(){
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            // Message 1 means the download failed; any other code shows a "downloading" toast.
            if(msg.what == 1){
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage("下载失败，请稍后重试");
                builder.setNeutralButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        hasNewNotUpdateListener.onClick(null,0);
                    }
                });
                builder.show();
            }else{
                Toast.makeText(context, "下载中", Toast.LENGTH_LONG).show();
            }
        }
    };



    /**
     * Params are {download URL, file base name}; progress values are percentage strings; the
     * result is unused.
     */
    class DownloadFileAsync extends AsyncTask<String, String, String> {
        /**
         * Read once per task instance and used both to save the APK and to build the install URI.
         */
        File rootDir = Environment.getExternalStorageDirectory();
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... aurl) {

            try {

                // aurl[0] is the APK URL and aurl[1] the name of the saved file.
                URL u = new URL(aurl[0]);
                HttpURLConnection c = (HttpURLConnection) u.openConnection();
                c.setRequestMethod("GET");
                c.connect();

                // -1 when the server sends no length; the loop below only reports progress when
                // the length is positive.
                int lenghtOfFile = c.getContentLength();
                // Saved as <external storage>/download/<versionNo>.apk; FileOutputStream truncates
                // any older file of that name.
                File file = new File(rootDir + "/download/" , aurl[1] + ".apk");
                file.getParentFile().mkdirs();
                if(!file.exists()){
                    file.createNewFile();
                }
                FileOutputStream f = new FileOutputStream(file);

                InputStream in = c.getInputStream();

                byte[] buffer = new byte[1024];
                int len1 = 0;
                long total = 0;

                // Progress is computed in long so total * 100 cannot overflow; for example, 512 of
                // 2048 bytes reports "25".
                while ((len1 = in.read(buffer)) > 0) {
                    total += len1;
                    // A server that sends no length (-1) gets no progress figures.
                    if (lenghtOfFile > 0)
                        publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                    f.write(buffer, 0, len1);
                }
                f.close();
                in.close();
                c.disconnect();

                // Only an APK with this app's package name and signatures is installed; any other
                // APK is deleted and the failure dialog is shown.
                if (!isSignedAsInstalledApp(file)) {
                    file.delete();
                    handler.sendEmptyMessage(1);
                    return null;
                }

                // ACTION_VIEW with the APK MIME type hands the saved file to the system installer.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(new File(rootDir + "/download/" , aurl[1] + ".apk")), "application/vnd.android.package-archive");
                context.startActivity(intent);

            } catch (Exception e) {
                //下载失败
                handler.sendEmptyMessage(1);
            }
            // The result is always null, and onPostExecute does nothing with it.
            return null;

        }

        /**
         * True only when the archive can be parsed, both signature arrays are present, the package
         * name matches this app, and Arrays.equals finds the same signatures in the same order.
         */
        private boolean isSignedAsInstalledApp(File apk) {
            try {
                PackageManager pm = context.getPackageManager();
                PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
                PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
                if (archive == null || archive.signatures == null || installed.signatures == null
                        || !context.getPackageName().equals(archive.packageName)) {
                    return false;
                }
                return Arrays.equals(archive.signatures, installed.signatures);
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        /**
         * Runs on the UI thread; the first update makes the bar visible, then the percentage
         * string is parsed into its progress.
         */
        protected void onProgressUpdate(String... progress) {
            System.out.println(progress[0]);
            if(progressBar!=null){
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(Integer.parseInt(progress[0]));
            }
        }

        /**
         * Nothing follows the download here; install and failure handling happen in
         * doInBackground.
         */
        @Override
        protected void onPostExecute(String unused) {

        }
    }


}
