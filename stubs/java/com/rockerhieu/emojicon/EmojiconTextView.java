// Stand-in for com.rockerhieu.emojicon.EmojiconTextView (emojicon library): a TextView; emoji show as plain Unicode text.
package com.rockerhieu.emojicon;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class EmojiconTextView extends TextView {

    public EmojiconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
