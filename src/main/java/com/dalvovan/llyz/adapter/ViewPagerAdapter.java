/*
 * Supplies the three pages of a pager: shopping at 0, home at 1 and user at 2. The fragments are
 * created when the adapter is constructed, so getItem returns the same instance for a position
 * each time it is asked.
 */
package com.dalvovan.llyz.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.dalvovan.llyz.activities.home.HomeFragment;
import com.dalvovan.llyz.activities.home.ShoppingFragment;
import com.dalvovan.llyz.activities.home.UserFragment;

/**
 * 类描述: ViewPager适配器
 */
public class ViewPagerAdapter extends FragmentPagerAdapter{

    private ShoppingFragment shoppingFragment =  new ShoppingFragment();
    private HomeFragment homeFragment = new HomeFragment();
    private UserFragment userFragment = new UserFragment();

    public ViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        // Any position other than 0 or 1 maps to the user page; with getCount fixed at 3 that is
        // only position 2.
        if(position == 0){
            fragment = shoppingFragment;
        }else if(position == 1){
            fragment = homeFragment;
        }else{
            fragment = userFragment;
        }
        return fragment;
    }

    public void refreshMessageCount(){

    }

    @Override
    public int getCount() {
        // This count must match the branches in getItem.
        return 3;
    }
}
