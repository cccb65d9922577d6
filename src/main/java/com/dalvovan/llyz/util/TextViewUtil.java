/*
 * Styles text for TextViews. changeColor colours red each position that getChartIndex reports for
 * a digit, '.' or '*', and boldChange bolds the first place a target string appears.
 */
package com.dalvovan.llyz.util;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import java.util.ArrayList;
import java.util.List;

public class TextViewUtil {

    /**
     * Every character in this string counts as one to colour.
     */
    private static String charts = "0123456789.*";

    public static SpannableStringBuilder changeColor(String text) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);

        List<Integer> positions = getChartIndex(text);
        for (Integer position : positions) {
            ForegroundColorSpan redSpan = new ForegroundColorSpan(android.graphics.Color.RED);
            // Each match gets its own one-character span.
            ssb.setSpan(redSpan, position, position + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return ssb;
    }




    //获得所有的符号
    public static List<Integer> getChartIndex(String text) {
        StringBuffer sb = new StringBuffer(text);
        int length = sb.length();
        List<Integer> positions = new ArrayList<Integer>();
        for (int i = 0; i < length; i++) {
            // Each pass reads and then deletes the first character, so at step i charAt(0) is
            // original character i; for "a1.b" the result is [1, 2].
            if (charts.contains(""+sb.charAt(0))) {
                positions.add(i);
            }
            sb.deleteCharAt(0);
        }
        return positions;
    }

    public static SpannableStringBuilder boldChange(String allText , String targetText) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(allText);
        // Bold where the target stands, whether or not the text has digits; nothing if it is absent.
        if (allText.indexOf(targetText) >= 0) {
            StyleSpan bss = new StyleSpan(Typeface.BOLD);
            // indexOf finds only the first occurrence; any later repeats of the target stay plain.
            ssb.setSpan(bss,allText.indexOf(targetText),allText.indexOf(targetText)+targetText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return ssb;
    }
}
