/*
 * Saves a bitmap as a quality-100 JPEG in an "extiankai" folder on external storage and returns
 * the file path, or null if saving fails.
 */
package com.dalvovan.llyz.util;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileUtil {

    public static String createFile(Bitmap bitmap){
        String path = null;
        FileOutputStream fos = null;
        try {
            String exterPath = Environment.getExternalStorageDirectory()+"/extiankai";
            File dir = new File(exterPath);
            if(!dir.exists()){
                // mkdir creates only the last folder; the external storage root must already
                // exist.
                dir.mkdir();
            }

            //图片名称
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
            // The name is "MT" plus a yyyyMMddHHmmssSSS timestamp; two saves in the same
            // millisecond share a name, and the second overwrites the first.
            String name = "MT"+sdf.format(new Date())+".jpg";

            //将要保存图片的路径
            File file = new File(exterPath, name);
            fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);

            //返回文件的路径
            path = file.getPath();

        } catch (Exception e) {
            e.printStackTrace();
            // path is assigned last in the try block, so any exception above returns null.
            return path;
        } finally {
            try {
                if(fos!=null)
                    fos.close();
            } catch (Exception e) {
                e.printStackTrace();
                // A return in finally replaces the try's result, but it returns the same path
                // value.
                return path;
            }
        }

        return path;

    }

}
