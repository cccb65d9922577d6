/*
 * Phone-number input field that pops up a dropdown of fixed numbers under itself whenever its text
 * changes. The popup is built lazily on the first change after construction, then reused and shown
 * again on each later change, while the field keeps input focus.
 */
package com.dalvovan.llyz.tool;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListPopupWindow;

public class PhoneEditView extends EditText implements AdapterView.OnItemClickListener {

    private ListPopupWindow popupWindow;

    /**
     * Fixed suggestion list; the entries do not depend on what has been typed.
     */
    String[] phones = new String[]{
      "13000000001","13000000002","13000000003"
    };

    private Context context;
    /**
     * Each constructor stores context after super returns, so text changes fired during super
     * construction are ignored.
     */
    public PhoneEditView(Context context) {
        super(context);
        this.context=context;

    }

    public PhoneEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
    }

    public PhoneEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context=context;
    }
    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // context is still null while the super constructor runs
        if(context!=null){
            // Built once and reused, anchored to this field at full width.
            if(popupWindow==null){
                popupWindow=new ListPopupWindow(getContext());
                popupWindow.setAnchorView(this);
                popupWindow.setWidth(ListPopupWindow.MATCH_PARENT);
                // Not modal, so the field keeps the input focus while the popup shows.
                popupWindow.setModal(false);
                popupWindow.setOnItemClickListener(this);
                // The adapter is backed by the phones array, so the dropdown lists its three
                // numbers in array order.
                ArrayAdapter<String> adapter=new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1,phones);
                popupWindow.setAdapter(adapter);
            }
            // A new background drawable is set before every show.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            // Runs on every text change, deletions included, so the list reopens even after it has
            // been dismissed.
            popupWindow.show();
            this.setFocusable(true);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }
}
