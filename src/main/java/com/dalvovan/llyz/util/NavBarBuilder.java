/*
 * Wraps a navigation bar that is found by the id nav_bar_fragment inside a view or an activity.
 * init caches its title, left and right image and text children, and the chainable setters fill
 * them in and hide each one when given empty text or a resource id of 0 or less. Setters do
 * nothing when the bar was not found, but hidden and show need it to be present.
 */
package com.dalvovan.llyz.util;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvovan.llyz.R;

public class NavBarBuilder {
    private View titleView;
    private TextView titleTextView;
    private ImageView leftImageView;
    private TextView leftTextView;
    private ImageView rightImageView;
    private TextView rightTextView;

    public NavBarBuilder(View view){
        titleView = view.findViewById(R.id.nav_bar_fragment);
        init();
    }

    public NavBarBuilder(Activity activity){
        titleView = activity.findViewById(R.id.nav_bar_fragment);
        init();
    }

    /**
     * Public, so it can be called again to look up the children afresh; if the bar is absent the
     * child fields stay null and the getters return null.
     */
    public void init(){
        if(titleView!=null){
            titleTextView = (TextView)titleView.findViewById(R.id.titleTextView);
            leftImageView = (ImageView)titleView.findViewById(R.id.leftImageView);
            leftTextView = (TextView)titleView.findViewById(R.id.leftTextView);
            rightImageView = (ImageView)titleView.findViewById(R.id.rightImageView);
            rightTextView = (TextView)titleView.findViewById(R.id.rightTextView);
        }
    }

    public NavBarBuilder setTitle(String title){
        if(titleView!=null){
            // Null or empty text hides the title, but the text is still assigned.
            titleTextView.setVisibility(TextUtils.isEmpty(title)?View.GONE:View.VISIBLE);
            titleTextView.setText(title);
        }
        return this;
    }

    public NavBarBuilder setLeftImage(int imgId){
        if(titleView!=null){
            // An id of 0 or less hides the image; it is still passed to setImageResource.
            leftImageView.setVisibility(imgId > 0 ? View.VISIBLE : View.GONE);
            leftImageView.setImageResource(imgId);
        }
        return this;
    }

    public NavBarBuilder setLeftText(String text){
        if(titleView!=null){
            leftTextView.setVisibility(TextUtils.isEmpty(text)?View.GONE:View.VISIBLE);
            leftTextView.setText(text);
        }
        return this;
    }

    public NavBarBuilder setRightImage(int imgId){
        if(titleView!=null){
            rightImageView.setVisibility(imgId > 0 ? View.VISIBLE : View.GONE);
            rightImageView.setImageResource(imgId);
        }
        return this;
    }

    public NavBarBuilder setRightText(String text){
        if(titleView!=null){
            rightTextView.setVisibility(TextUtils.isEmpty(text)?View.GONE:View.VISIBLE);
            rightTextView.setText(text);
        }
        return this;
    }

    public View getTitleView() {
        return titleView;
    }

    public TextView getTitleTextView() {
        return titleTextView;
    }

    public ImageView getLeftImageView() {
        return leftImageView;
    }

    public ImageView getRightImageView() {
        return rightImageView;
    }

    public TextView getLeftTextView() {
        return leftTextView;
    }

    public TextView getRightTextView() {
        return rightTextView;
    }

    public void hidden(){
        // Unlike the setters, this does not check that the bar exists.
        titleView.setVisibility(View.GONE);
    }

    public void show(){
        titleView.setVisibility(View.VISIBLE);
    }
}
