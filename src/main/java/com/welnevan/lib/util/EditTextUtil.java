/*
 * Keeps an Editable within a maximum length by removing the character before the cursor when the
 * limit is exceeded. It can show a tip toast and refresh an optional label with the number of
 * characters left.
 */
package com.welnevan.lib.util;

import android.content.Context;
import android.text.Editable;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class EditTextUtil {

    /**
     * @param aContext      上下文
     * @param s             Editable
     * @param editText      EditText
     * @param textView      字数计数的TextView，可为空
     * @param maxLength     最大长度
     * @param tipTxt        超出最大长度时的提示文字，可为空
     */
    public static void setEditViewContent(Context aContext, Editable s,
                                          EditText editText, TextView textView, int maxLength, String tipTxt) {
        String text = "";
        boolean nOverMaxLength = false;
        int nSelStart, nSelEnd;
        nSelStart = editText.getSelectionStart();
        nSelEnd = editText.getSelectionEnd();
        if (s.length() > maxLength) {
            nOverMaxLength = true;
        }

        if (nOverMaxLength) {

            if (tipTxt != null && tipTxt.length() > 0) {
                Toast.makeText(aContext, tipTxt, Toast.LENGTH_SHORT).show();
            }

            // Removes the range from one before the selection start to the selection end, which is
            // one character when the cursor is collapsed. setTextKeepState writes the text back
            // while keeping the selection.
            s.delete(nSelStart - 1, nSelEnd);
            editText.setTextKeepState(s);
        }

        if (textView != null) {
            // The count is floored at 0; for example, maxLength 10 and length 7 show "还可输入3字".
            int len = (maxLength - s.length());
            text = String.format("还可输入%d字", len > 0 ? len : 0);
            textView.setText(text);
        }
    }
}
