/*
 * Reads, writes and clears plain text on the system clipboard, looking only at the first item of
 * the primary clip and optionally filtering by the clip's label. A null context or a missing
 * clipboard service makes each method return null, false or nothing.
 */
package com.pribetia.life.utils;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

public class ClipboardUtil {

    /**
     * 获取粘贴板上的文本内容
     *
     * @param context
     * @return 取出的文本
     */
    public static String getClipboardText(Context context, String realLabel) {
        if (context == null) {
            return null;
        }

        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboardManager == null) {
            return null;
        }

        ClipData clipData = clipboardManager.getPrimaryClip();
        // Only item 0 is read; an empty clip, or one whose first item has no text, yields null.
        if (clipData != null && clipData.getItemCount() > 0) {
            ClipDescription clipDescription = clipData.getDescription();
            // A clip without a description or label gets a null label, and that matches only when
            // realLabel is empty.
            String label = (clipDescription != null && clipDescription.getLabel() != null) ? clipDescription.getLabel().toString() : null;
            ClipData.Item item = clipData.getItemAt(0);
            if (item != null && item.getText() != null) {
                // An empty realLabel accepts any label; otherwise the labels must be equal. For
                // example, realLabel "a" with a clip labelled "b" returns null.
                if (TextUtils.isEmpty(realLabel) || TextUtils.equals(realLabel, label)) {
                    return item.getText().toString();
                }
            }
        }
        return null;
    }

    /**
     * 获取剪切板数据，忽略掉特定label的任务
     *
     * @param context
     * @param ignoreLabel
     * @return
     */
    public static String getClipboardTextIgnoreLabel(Context context, String ignoreLabel) {
        if (context == null) {
            return null;
        }
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboardManager == null) {
            return null;
        }

        ClipData clipData = clipboardManager.getPrimaryClip();
        if (clipData != null && clipData.getItemCount() > 0) {
            ClipDescription clipDescription = clipData.getDescription();
            String label = (clipDescription != null && clipDescription.getLabel() != null) ? clipDescription.getLabel().toString() : null;
            ClipData.Item item = clipData.getItemAt(0);
            if (item != null && item.getText() != null) {
                // This is the reverse filter: text is returned unless its label equals a non-empty
                // ignoreLabel, so a clip with a null label is never ignored.
                if (TextUtils.isEmpty(ignoreLabel) || !TextUtils.equals(ignoreLabel, label)) {
                    return item.getText().toString();
                }
            }
        }
        return null;
    }

    /**
     * 复制文本到粘贴板
     *
     * @param context
     * @param text
     */
    public static void copyToClipboard(Context context, String text) {
        if (context == null) {
            return;
        }

        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboardManager == null) {
            return;
        }

        // Every copy made here carries the label "szteachermobile", which
        // getClipboardTextIgnoreLabel can skip to leave out this app's own copies.
        ClipData clip = ClipData.newPlainText("szteachermobile", text);
        clipboardManager.setPrimaryClip(clip);
    }

    /**
     * 清空粘贴板上的文本内容
     *
     * @param context
     * @return 是否已清空
     */
    public static boolean clearClipboard(Context context) {
        if (context == null) {
            return false;
        }

        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

        if (clipboardManager == null) {
            return false;
        } else {
            clipboardManager.setText(null);
            // True means a clipboard service was found and the call was made, not that the
            // clipboard was checked afterwards and found empty.
            return true;
        }
    }

}
