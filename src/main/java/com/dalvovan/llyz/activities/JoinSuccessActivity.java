/*
 * Shows the registration-complete screen, whose single button ends the app.
 */
package com.dalvovan.llyz.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dalvovan.llyz.R;
import com.dalvovan.llyz.activities.base.BaseActivity;
import com.dalvovan.llyz.util.NavBarBuilder;

/**
 * 注册完成页面
 */
public class JoinSuccessActivity extends BaseActivity {

    private Button closeBT;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_success);
        navBar = new NavBarBuilder(this)
                .setTitle("注册完成");
        closeBT = findViewById(R.id.sure_bt);

        closeBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // System.exit ends the whole process, so the user does not return to any earlier
                // screen and the app starts fresh on next launch.
                System.exit(0);
            }
        });


    }
}
