/*
 * Downloads whatever a URL serves into an in-memory byte array. It returns null when the
 * connection or the read throws, after printing the stack trace.
 */
package com.dalvovan.llyz.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageUtils {

    /** The bytes that url serves (a share thumbnail), or null when it can't be read. */
    public static byte[] getHtmlByteArray(Context context, String url) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // Only connecting is limited to 10 seconds; no read timeout is set here.
            conn.setConnectTimeout(10 * 1000);
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            // Copies in 1 KB chunks until read returns -1 at the end of the stream.
            while ((len = in.read(buffer)) != -1)
                out.write(buffer, 0, len);
            in.close();
            return out.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
