/*
 * Stand-in for the bank security keyboard (cn.com.cmbcpay / cmb.pb.util), which is not served
 * here: only the members that the app calls. It shows no keyboard.
 */
package cn.com.cmbcpay;

import android.app.Activity;
import android.webkit.WebView;

public class ThirtyPartInit {

    private static final ThirtyPartInit instance = new ThirtyPartInit();

    public static ThirtyPartInit getInstance() {
        return instance;
    }

    public void initThirtyPartMethord(Activity activity, WebView webView) {
    }
}
