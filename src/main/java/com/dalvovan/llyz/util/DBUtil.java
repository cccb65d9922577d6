/*
 * Records phone numbers once each. The constructor gets the shared DBManager, opens it and stores
 * it in a static field; insert then checks the in-memory Constants.phoneData list and, for a new
 * number, puts it at the front of that list and writes a row to the phone table.
 */
package com.dalvovan.llyz.util;

import android.content.ContentValues;
import android.content.Context;

import com.dalvovan.llyz.constant.Constants;

public class DBUtil {


    static DBManager dbManager = null;

    public DBUtil(Context context){
        dbManager = DBManager.getInstance(context);
        dbManager.open();
    }

    public void insert(String phone){
        System.out.println("检测号码是否已记录");
        if(dbManager != null){
            // Duplicates are checked only against the in-memory list, not the table.
            if(!Constants.phoneData.contains(phone)){
                System.out.println("添加号码"+phone);
                // The list is updated before the write, so a failed insert still leaves the number
                // marked as recorded.
                Constants.phoneData.add(0,phone);
                ContentValues contentValues = new ContentValues();
                contentValues.put("phone_number",phone);
                contentValues.put("updateDate",System.currentTimeMillis());
                try{
                    dbManager.insert("phone",null,contentValues);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }


}
