// Stand-in for com.rockerhieu.emojicon.emoji.Emojicon (emojicon library): one emoji as text.
package com.rockerhieu.emojicon.emoji;

import java.io.Serializable;

public class Emojicon implements Serializable {

    private final String emoji;

    public Emojicon(String emoji) {
        this.emoji = emoji;
    }

    public static Emojicon fromCodePoint(int codePoint) {
        return new Emojicon(new String(Character.toChars(codePoint)));
    }

    public String getEmoji() {
        return emoji;
    }

    /** The emoji itself, so a plain ArrayAdapter shows it. */
    @Override
    public String toString() {
        return emoji;
    }
}
