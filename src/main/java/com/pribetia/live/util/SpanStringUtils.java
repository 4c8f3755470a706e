/*
 * Replaces bracketed emoticon tokens in text with inline bitmaps. Each regex match is looked up
 * through EmotionUtils.getImgByName, and when an id other than -1 comes back, that resource is
 * decoded, scaled to about 1.3 times the TextView's text size and attached as a CustomerImageSpan
 * over the token's characters. The builder overload adds spans in place and returns the same
 * builder it was given, while the other overload builds a new SpannableString from str.
 */
package com.pribetia.live.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SpanStringUtils {
    public static SpannableStringBuilder getEmotionContent(Context context, TextView textView,
            String str, SpannableStringBuilder spannableString) {

        //对消息中存在的表情符号处理
        Resources res = context.getResources();
        // Matches "[" followed by one or more characters from the listed Unicode range or word
        // characters, then "]". The whole token, brackets included, is the name that gets looked
        // up.
        String expressionRegex = "\\[([\u4e00-\u9fa5\\w])+\\]";
        Pattern expressionPattern = Pattern.compile(expressionRegex);
        Matcher expressionMather = expressionPattern.matcher(spannableString);
        while (expressionMather.find()) {
            String expressionStr = expressionMather.group();
            int start = expressionMather.start();
            Integer id = EmotionUtils.getImgByName(expressionStr);
            // An id of -1 is skipped, so that token stays as plain text.
            if (id != -1) {
                // The cast binds before the multiplication, so the size is the truncated text size
                // times 13, integer-divided by 10. For example, 42.7f gives 42*13/10 = 54 pixels
                // square.
                int size = (int) textView.getTextSize() * 13 / 10;
                Bitmap bitmap = BitmapFactory.decodeResource(res, id);
                bitmap = Bitmap.createScaledBitmap(bitmap, size, size, true);
                ImageSpan span = new CustomerImageSpan(context, bitmap, DynamicDrawableSpan.ALIGN_BASELINE);
                // EXCLUSIVE_EXCLUSIVE keeps text inserted later at either edge outside the image
                // span.
                spannableString.setSpan(span, start, start + expressionStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannableString;
    }

    public static SpannableString getEmotionContent(Context context, TextView textView, String str) {
        //对消息中存在的表情符号处理
        Resources res = context.getResources();
        // The matcher runs over this same text, so each match's start and length are valid span
        // offsets in it.
        SpannableString spannableString = new SpannableString(str);
        String expressionRegex = "\\[([\u4e00-\u9fa5\\w])+\\]";
        Pattern expressionPattern = Pattern.compile(expressionRegex);
        Matcher expressionMather = expressionPattern.matcher(spannableString);
        while (expressionMather.find()) {
            String expressionStr = expressionMather.group();
            int start = expressionMather.start();
            Integer id = EmotionUtils.getImgByName(expressionStr);
            if (id != -1) {
                int size = (int) textView.getTextSize() * 13 / 10;
                Bitmap bitmap = BitmapFactory.decodeResource(res, id);
                bitmap = Bitmap.createScaledBitmap(bitmap, size, size, true);
                ImageSpan span = new CustomerImageSpan(context, bitmap, DynamicDrawableSpan.ALIGN_BASELINE);
                spannableString.setSpan(span, start, start + expressionStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannableString;
    }
}
