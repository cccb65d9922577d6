/*
 * Stand-in for the bank security keyboard (cn.com.cmbcpay / cmb.pb.util), which is not served
 * here: only the members that the app calls. It shows no keyboard.
 */
package cmb.pb.util;

import android.app.Activity;
import android.webkit.WebView;

public class CMBKeyboardFunc {

    public CMBKeyboardFunc(Activity activity) {
    }

    /** True for the keyboard's own calls (cmbls: URLs), which it takes; every other URL goes through. */
    public boolean HandleUrlCall(WebView webView, String url) {
        return url != null && url.startsWith("cmbls");
    }
}
