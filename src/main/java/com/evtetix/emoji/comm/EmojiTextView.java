/*
 * Before text is shown, every token that EmojiUtil.getEmojiImgByFilename returns for a listed
 * emoji name is replaced with the character whose hex code point follows "emoji_" in that name.
 * The result then goes to the normal TextView setText.
 */
package com.evtetix.emoji.comm;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that shows the emoji tokens of EmojiUtil (e.g. [1f60a]) as the emoji characters.
 */
public class EmojiTextView extends TextView {

    public EmojiTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Text without '[' skips the loop. Text that goes through it becomes a plain String, so
        // any spans it carried are dropped.
        if (text != null && text.toString().indexOf('[') >= 0) {
            String s = text.toString();
            for (String name : EmojiUtil.getEmojiNameList()) {
                // Every listed name must be "emoji_" followed by hex, or parseInt throws. For
                // example, "emoji_1f60a" gives 0x1F60A, and toChars turns that into a two-char
                // surrogate pair.
                int codePoint = Integer.parseInt(name.substring("emoji_".length()), 16);
                s = s.replace(EmojiUtil.getEmojiImgByFilename(name), new String(Character.toChars(codePoint)));
            }
            text = s;
        }
        super.setText(text, type);
    }
}
