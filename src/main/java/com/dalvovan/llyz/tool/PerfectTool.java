/*
 * Shows a dialog saying the username is already registered and offering real-name verification.
 * Choosing to verify opens Join2Activity and closes the calling screen.
 */
package com.dalvovan.llyz.tool;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.dalvovan.llyz.activities.Join2Activity;

public class PerfectTool {
    /**
     * This constructor leaves context null, so show must be called only on an instance built with
     * a Context.
     */
    PerfectTool(){}

    private Context context;

    public PerfectTool(Context context) {
        this.context = context;
    }

    public void show(){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("提示");
        builder.setMessage("用户名已注册,请前往实名认证");
        builder.setPositiveButton("前往认证", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent=new Intent(context,Join2Activity.class);
                // NEW_TASK is needed because the start goes through the application context
                // instead of an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                // context must be an Activity, because it is cast and finished right after this
                // call.
                context.getApplicationContext().startActivity(intent);
                ((Activity)context).finish();
            }
        });
        // The handler is empty, so this button only closes the dialog.
        builder.setNeutralButton("切换用户", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }
}
