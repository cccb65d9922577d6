package com.dalvovan.llyz;

import android.app.Activity;
import android.content.Intent;
import android.app.Dialog;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvovan.llyz.activities.LoginActivity;
import com.dalvovan.llyz.activities.WelcomeActivity;
import com.dalvovan.llyz.activities.base.BaseScanActivity;
import com.dalvovan.llyz.constant.Constants;
import com.dalvovan.llyz.http.RequestClient;
import com.loopj.android.http.AsyncHttpClient;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import backend.Backend;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the backend replacement runs on this machine and the app points at it
 * through its setting (llyz.backend); each test starts with no session.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Harness {

    protected static Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = Backend.start(0);
        System.setProperty("llyz.backend", backend.address());
        Constants.TOKEN = "";
        Constants.USERID = "";
        Constants.COURIERENTITY = null;
        Constants.phoneData = new ArrayList<String>();
    }

    /** Replies still on their way belong to the test that asked: they land before its end. */
    @After
    public void awaitPendingReplies() throws Exception {
        Field field = RequestClient.class.getDeclaredField("client");
        field.setAccessible(true);
        ThreadPoolExecutor pool = (ThreadPoolExecutor) ((AsyncHttpClient) field.get(null)).getThreadPool();
        await(() -> pool.getActiveCount() == 0);
    }

    /** Runs the main looper until condition holds (the replies come on other threads). */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("timed out; last toast: " + ShadowToast.getTextOfLatestToast(), System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity that from started, waited for. */
    public static Intent awaitStarted(Activity from) {
        final Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Starts the activity that the intent names, as the system would. */
    public static <T extends Activity> T launch(Intent intent) throws Exception {
        return Harness.<T>start(intent).get();
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> start(Intent intent) throws Exception {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, parceled(intent)).setup();
    }

    /** The intent as the system hands it over: through a Parcel, so its extras are copies. */
    public static Intent parceled(Intent intent) {
        Parcel parcel = Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return Intent.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    /** The LoginActivity that the app's start reaches with no saved login. */
    public static LoginActivity start() throws Exception {
        return launch(awaitStarted(Robolectric.buildActivity(WelcomeActivity.class).setup().get()));
    }

    /** Signs in from the app's start as a user would; answers the MainActivity intent. */
    public static Intent signIn(String user, String password) throws Exception {
        LoginActivity login = start();
        ((TextView) login.findViewById(R.id.username_et)).setText(user);
        ((TextView) login.findViewById(R.id.password_et)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        return awaitStarted(login);
    }

    /** Signs in as the seeded agent. */
    public static void signIn() throws Exception {
        signIn("13800000001", "123456");
    }

    /** Picks the item named text in the list of the dialog that shows last (framework or v7). */
    public static void chooseItem(String text) {
        await(() -> listOf(ShadowDialog.getLatestDialog()) != null && ShadowDialog.getLatestDialog().isShowing());
        ListView list = listOf(ShadowDialog.getLatestDialog());
        int position = positionOf(list, text);
        if (position < 0)
            throw new AssertionError(text + " is not in the list");
        list.performItemClick(null, position, position);
    }

    /** Where text stands in the list's items, or -1. */
    public static int positionOf(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (text.equals(String.valueOf(list.getAdapter().getItem(i))))
                return i;
        return -1;
    }

    /** The item list of a framework or v7 alert dialog, or null. */
    public static ListView listOf(Dialog dialog) {
        if (dialog instanceof android.app.AlertDialog)
            return ((android.app.AlertDialog) dialog).getListView();
        if (dialog instanceof android.support.v7.app.AlertDialog)
            return ((android.support.v7.app.AlertDialog) dialog).getListView();
        return null;
    }

    /** A tap on the field at x. */
    public static void tap(EditText field, float x) {
        long now = SystemClock.uptimeMillis();
        field.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
        field.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 5, 0));
    }

    /** A tap on the right-hand icon of the field. */
    public static void tapIcon(Activity screen, int fieldId) {
        EditText field = screen.findViewById(fieldId);
        tap(field, field.getWidth() - 2);
    }

    /** A tap on the field's right-hand icon opens its popup list; pick the row at position. */
    public static void pickFromPopup(Activity screen, int fieldId, int position) {
        tapIcon(screen, fieldId);
        ListPopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow();
        assertTrue(popup.isShowing());
        popup.performItemClick(position);
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * The camera's part: the preview surface comes up, and the opened camera hands the screen a
     * preview frame (YUV, luminance first) that holds a Code 128 barcode of code, drawn with zxing.
     */
    public static void scan(Activity screen, String code) throws Exception {
        SurfaceView preview = screen.findViewById(R.id.scan_surface);
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks())
            callback.surfaceCreated(preview.getHolder());
        Field field = BaseScanActivity.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(screen);
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The code is held where a person holds it: in the scan frame that the screen shows on its
        // preview (scaled to the preview frame), or across the middle where it shows none.
        Rect area = new Rect(0, size.height / 4, size.width, size.height * 3 / 4);
        View scanFrame = screen.findViewById(R.id.problem_scan_view);
        if (scanFrame != null) {
            View shown = screen.findViewById(R.id.scan_bg_view);
            area = new Rect(scanFrame.getLeft() * size.width / shown.getWidth(), scanFrame.getTop() * size.height / shown.getHeight(),
                    scanFrame.getRight() * size.width / shown.getWidth(), scanFrame.getBottom() * size.height / shown.getHeight());
        }
        BitMatrix matrix = new Code128Writer().encode(code, BarcodeFormat.CODE_128, area.width() - 10, area.height());
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 255);
        for (int y = 0; y < matrix.getHeight(); y++)
            for (int x = 0; x < matrix.getWidth(); x++)
                if (matrix.get(x, y))
                    frame[(y + area.top) * size.width + x + area.left + 5] = 0;
        Arrays.fill(frame, size.width * size.height, frame.length, (byte) 128);
        shadowOf(camera).invokePreviewCallback(frame);
    }

    /** The alert dialog that shows message, waited for. */
    public static android.app.AlertDialog awaitDialog(String message) {
        await(() -> {
            android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            return dialog != null && dialog.isShowing() && message.equals(String.valueOf(shadowOf(dialog).getMessage()));
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Waits until no dialog shows (a screen's progress dialog closes when its reply came). */
    public static void awaitNoDialog() {
        await(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs())
                if (dialog.isShowing()) return false;
            return true;
        });
    }

    public static void awaitToast(String text) {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
