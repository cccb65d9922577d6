/*
 * Checks the cold start: a phone number stored in the local database is loaded into
 * Constants.phoneData when WelcomeActivity is set up, and with no saved login the start leads to
 * LoginActivity, which shows version 2.1.9.
 */
package com.dalvovan.llyz;

import android.content.ContentValues;
import android.content.Intent;

import com.dalvovan.llyz.activities.LoginActivity;
import com.dalvovan.llyz.activities.WelcomeActivity;
import com.dalvovan.llyz.constant.Constants;
import com.dalvovan.llyz.util.DBManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

public class StartTest extends Harness {

    @Test
    public void startLoadsSavedPhonesChecksVersionAndOpensLogin() throws Exception {
        // The row goes in through DBManager before WelcomeActivity is built; the list must already
        // be filled when setup returns.
        DBManager db = DBManager.getInstance(RuntimeEnvironment.getApplication());
        db.open();
        ContentValues row = new ContentValues();
        row.put("phone_number", "13700000077");
        row.put("updateDate", 1L);
        db.insert("phone", null, row);

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals("[13700000077]", Constants.phoneData.toString());

        Intent next = awaitStarted(welcome);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        LoginActivity login = launch(next);
        assertEquals("2.1.9", text(login, R.id.login_version));
    }
}
