/*
 * Hosts three swipeable pages (shopping, home, user) in a ViewPager driven by a tab bar. Each
 * select method moves the pager and calls reset before highlighting its own tab. reset clears all
 * three tabs, hides the nav bar and broadcasts a tab-change event. Back presses are not handled
 * directly but sent as a local broadcast, and the back receiver shows an exit dialog when two
 * arrive within one second. Both receivers share the preTime timestamp.
 */
package com.dalvovan.llyz.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvovan.llyz.R;
import com.dalvovan.llyz.activities.base.BaseActivity;
import com.dalvovan.llyz.activities.user.UserSettingActivity;
import com.dalvovan.llyz.adapter.ViewPagerAdapter;
import com.dalvovan.llyz.constant.Constants;
import com.dalvovan.llyz.util.NavBarBuilder;

/**
 * 主界面Activity
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 主界面三个导航按钮
     */
    private LinearLayout shoppingLayout, homeLayout, userLayout;
    private ImageView shoppingImageView, homeImageView, userImageView;
    private TextView shoppingTV, homeTV, userTV;



    /**
     * ViewPager, 用于滑动
     */
    public ViewPager viewPager;

    /**
     * ViewPager Adapter
     */
    private ViewPagerAdapter viewPagerAdapter;

    // 退出提示
    private Long preTime = 0L;

    /**
     * Both receivers read and write preTime; they are registered in onCreate and unregistered in
     * onDestroy, because LocalBroadcastManager holds them until they are unregistered.
     */
    private BroadcastReceiver backReceiver, tabChangeReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // 导航栏
        navBar = new NavBarBuilder(this)
                .setTitle("邻里易栈");

        // The select methods below map positions 0, 1 and 2 to shopping, home and user, so the
        // adapter's page order has to match.
        viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());

        shoppingLayout = (LinearLayout) findViewById(R.id.tab_shopping);
        shoppingLayout.setOnClickListener(this);
        shoppingImageView = (ImageView) findViewById(R.id.tab_shopping_image);
        shoppingImageView.setOnClickListener(this);

        homeLayout = (LinearLayout) findViewById(R.id.tab_home);
        homeLayout.setOnClickListener(this);
        homeImageView = (ImageView) findViewById(R.id.tab_home_image);
        homeImageView.setOnClickListener(this);

        userLayout = (LinearLayout) findViewById(R.id.tab_user);
        userLayout.setOnClickListener(this);
        userImageView = (ImageView) findViewById(R.id.tab_user_image);
        userImageView.setOnClickListener(this);

        shoppingTV = findViewById(R.id.tab_shopping_tv);
        homeTV = findViewById(R.id.tab_home_tv);
        userTV = findViewById(R.id.tab_user_tv);

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        //绑定Adapter
        viewPager.setAdapter(viewPagerAdapter);
        //设置默认显示第几页
        viewPager.setCurrentItem(0);

        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter backFilter = new IntentFilter();
        backFilter.addAction(Constants.ACTIONBACK);

        IntentFilter tabChangeFilter = new IntentFilter();
        tabChangeFilter.addAction(Constants.ACTIONTABCHANGE);

        // 一秒内两次返回则弹出退出提示
        backReceiver = new BroadcastReceiver() {


            @Override
            public void onReceive(Context context, Intent intent) {
                // Example: a back press at 5000 ms stores preTime. A second press at 5600 ms is
                // 600 ms later, under 1000, so the dialog opens; a second press at 6200 ms only
                // restamps preTime.
                if(System.currentTimeMillis() - preTime < 1000){
                    showExitAlert();
                } else {
                    preTime = System.currentTimeMillis();
                }
            }
        };
        broadcastManager.registerReceiver(backReceiver, backFilter);

        tabChangeReceiver = new BroadcastReceiver() {


            @Override
            public void onReceive(Context context, Intent intent) {
                // A tab change refreshes preTime only if it is at least a second old, so a single
                // back press within a second after switching tabs already opens the exit dialog.
                if(System.currentTimeMillis() - preTime >= 1000){
                    preTime = System.currentTimeMillis();
                }
            }
        };
        broadcastManager.registerReceiver(tabChangeReceiver, tabChangeFilter);

        // Both receivers are registered before this call, so the tab-change broadcast sent by
        // reset is received and startup counts as a tab change for the back timing.
        selectShopping();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // event listener
        if (navBar != null && navBar.getLeftImageView() != null) {
            // The empty listener replaces any earlier one on the left image, so from onStart on
            // its taps do nothing.
            navBar.getLeftImageView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(backReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(tabChangeReceiver);
        super.onDestroy();
    }

    /**
     * 按钮点击事件
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        //跳转到个人设置页面
        if (v.getId() == navBar.getRightImageView().getId()) {
            intent2Activity(UserSettingActivity.class);
        }
        //跳转到首页
        else if (v.getId() == homeImageView.getId() || v.getId() == homeLayout.getId()) {
            selectHome();
        }
        //跳转到个人页面
        else if (v.getId() == userImageView.getId() || v.getId() == userLayout.getId()) {
            selectUser();
        }
        //左侧按钮: 退出提示
        else if (v.getId() == navBar.getLeftImageView().getId()) {
            showExitAlert();
        } else if (v.getId() == shoppingLayout.getId() || v.getId() == shoppingImageView.getId()) {
            selectShopping();
        }
    }

    /**
     * 购物页
     */
    public void selectShopping() {
        viewPager.setCurrentItem(0);
        // reset clears all three tabs, so it has to run before the highlight or the highlight
        // would be undone.
        reset();
        shoppingImageView.setImageDrawable(getResources().getDrawable(R.drawable.tab_shopping2_selected));
        shoppingTV.setTextColor(getResources().getColor(R.color.theme_color));
    }

    /**
     * 首页
     */
    public void selectHome() {
        viewPager.setCurrentItem(1);
        reset();
        // Home is the only page that shows the nav bar again after reset hides it.
        navBar.show();
        homeImageView.setImageDrawable(getResources().getDrawable(R.drawable.tab_home2_selected));
        homeTV.setTextColor(getResources().getColor(R.color.theme_color));
    }

    /**
     * 选择用户
     */
    public void selectUser() {
        viewPager.setCurrentItem(2);
        reset();
        userImageView.setImageDrawable(getResources().getDrawable(R.drawable.tab_user2_selected));
        userTV.setTextColor(getResources().getColor(R.color.theme_color));
    }

    /**
     * 恢复默认界面
     */
    private void reset() {
        navBar.hidden();
        // Each tab switch puts the clear drawable back on the left of the nav bar.
        navBar.setLeftImage(R.drawable.clear);

        shoppingImageView.setImageResource(R.drawable.tab_shopping2_select);
        homeImageView.setImageResource(R.drawable.tab_home2_select);
        userImageView.setImageResource(R.drawable.tab_user2_select);

        shoppingTV.setTextColor(getResources().getColor(R.color.black));
        homeTV.setTextColor(getResources().getColor(R.color.black));
        userTV.setTextColor(getResources().getColor(R.color.black));

        // The broadcast feeds tabChangeReceiver, so every tab switch, including the one from
        // onCreate, can restamp preTime.
        Intent intent = new Intent(Constants.ACTIONTABCHANGE);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }


    /**
     * 回退
     */
    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so back never finishes this activity; only the exit
        // dialog can end the app.
        Intent intent = new Intent(Constants.ACTIONBACK);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void showExitAlert() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("退出");
        dialog.setMessage("是否确定退出");
        // The button texts sit in swapped slots: the positive slot carries cancel and only closes
        // the dialog, while the negative slot carries confirm and ends the process.
        dialog.setPositiveButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        dialog.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);   //返回值为0代表正常退出
            }
        });
        dialog.show();
    }

}
