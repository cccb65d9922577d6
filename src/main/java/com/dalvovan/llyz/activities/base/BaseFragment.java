/*
 * Serves as the base for the app's fragments: RxFragment makes it lifecycle-aware, and it adds
 * helpers to start activities, show toasts and test page URLs, plus Umeng page tracking tied to
 * resume and pause.
 */
package com.dalvovan.llyz.activities.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.trello.rxlifecycle.components.support.RxFragment;
import com.umeng.analytics.MobclickAgent;
import com.dalvovan.llyz.constant.API;
import com.dalvovan.llyz.util.ToastUtil;

import java.io.Serializable;
import java.util.Map;

public class BaseFragment extends RxFragment {


    protected void intent2Activity(Class<? extends Activity> targetActivity) {
        Intent intent = new Intent(getActivity(), targetActivity);
        startActivity(intent);
    }

    protected void intent2Activity(Class<? extends Activity> targetActivity, Map<String, Object> params) {
        Intent intent = new Intent(getActivity(), targetActivity);

        // Every value must be Serializable; a value of another type makes the cast throw
        // ClassCastException, and a null map throws on keySet.
        Bundle bundle = new Bundle();
        for (String key : params.keySet()) {
            bundle.putSerializable(key, (Serializable) params.get(key));
        }
        intent.putExtras(bundle);

        startActivity(intent);
    }

    /**
     * Whether url is one of the app's own pages, on the signed-page host or the tab's portal: the
     * only pages whose script the web bridges answer.
     */
    protected static boolean isOwnPage(String url, String portal) {
        return url != null && (url.startsWith(API.SERVICE_HOST) || url.startsWith(portal));
    }

    protected void showLog(String msg) {
    }

    protected void showToast(String msg) {
        ToastUtil.showToast(getActivity(), msg);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Start and end use the same simple class name, so each subclass is tracked as its own
        // page between resume and pause.
        MobclickAgent.onPageStart(getClass().getSimpleName()); //统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
    }

}
