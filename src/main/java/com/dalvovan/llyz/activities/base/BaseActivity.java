/*
 * Shared base for the screens. onCreate fetches the input-method service that hideKeyBoard later
 * needs. The helpers start activities, show toasts and log under the subclass's simple name.
 * onResume and onPause send matching page start and end events to MobclickAgent under that same
 * name.
 */
package com.dalvovan.llyz.activities.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.dalvovan.llyz.util.NavBarBuilder;
import com.dalvovan.llyz.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.Map;

/**
 * Base for activities: the nav bar, navigation helpers and Umeng page statistics.
 */
public class BaseActivity extends AppCompatActivity {

    public NavBarBuilder navBar;

    protected ProgressDialog progressDialog;

    protected InputMethodManager inputMethodManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate; until then inputMethodManager is null, so hideKeyBoard only
        // works once onCreate has run.
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    protected void intent2Activity(Class<? extends Activity> targetActivity) {
        startActivity(new Intent(this, targetActivity));
    }

    /**
     * Every value must be Serializable; targets read them from the extras by the same key.
     */
    protected void intent2Activity(Class<? extends Activity> targetActivity, Map<String, Object> params) {
        // A null params map throws at keySet, and a non-Serializable value throws
        // ClassCastException inside the loop, so in both cases nothing is started. A null value
        // passes the cast and is stored as null.
        Intent intent = new Intent(this, targetActivity);
        Bundle bundle = new Bundle();
        for (String key : params.keySet()) {
            bundle.putSerializable(key, (Serializable) params.get(key));
        }
        intent.putExtras(bundle);
        startActivity(intent);
    }

    protected void showToast(String msg) {
        ToastUtil.showToast(this, msg);
    }

    protected void showLog(String msg) {
        Log.d(getClass().getSimpleName(), msg);
    }

    protected void hideKeyBoard() {
        View view = getCurrentFocus();
        // With no focused view there is no window token to hand over, so the call is skipped and
        // the keyboard is left as it is.
        if (view != null)
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPageStart here and onPageEnd in onPause use the same getSimpleName string, which is
        // how the two events pair up for one page.
        MobclickAgent.onPageStart(getClass().getSimpleName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
    }
}
