/*
 * Fixed set of stickers, each pairing a text code with a drawable resource id. Both lookups scan
 * values() in declaration order with exact, case-sensitive matching and stop at the first hit.
 */
package com.dralatix.conference.social.model;

import com.dralatix.parker17.R;

import java.util.ArrayList;

/**
 * Available Emoji Stickers
 */
public enum QMEmojiSticker {
    QM_STICKERS_WOW("QM_WOW_0002", R.drawable.qm_wow_0002),
    QM_STICKERS_YEAH("QM_YEAH_0002", R.drawable.qm_yeah_0002),
    QM_STICKERS_HMMM("QM_HMMM_0002", R.drawable.qm_hmmm_0002),
    QM_STICKERS_ZZZ("QM_ZZZ_0002", R.drawable.qm_zzz_0002);

    /**
     * Code compared with String.equals, so "qm_wow_0002" does not match QM_STICKERS_WOW.
     */
    String text;
    int imageDrawable;

    QMEmojiSticker(String text, int imageDrawable) {
        this.text = text;
        this.imageDrawable = imageDrawable;
    }

    public static boolean isTextASticker(String text) {
        boolean isASticker = false;
        for (QMEmojiSticker type : QMEmojiSticker.values()) {
            // A null argument matches nothing, since equals(null) is false, so the result is
            // false.
            if (type.getText().equals(text)) {
                isASticker = true;
                break;
            }
        }
        return isASticker;
    }

    /**
     * Returns null when no code matches, e.g. "QM_WOW_0001" gives null.
     */
    public static QMEmojiSticker getEnum(String text) {
        QMEmojiSticker qmemoji = null;

        for (QMEmojiSticker type : QMEmojiSticker.values()) {
            if (type.getText().equals(text)) {
                qmemoji = type;
                break;
            }
        }
        return qmemoji;
    }

    /**
     * Builds a new list on each call, in declaration order, so callers may change it freely.
     */
    public static ArrayList<QMEmojiSticker> toArray() {
        ArrayList<QMEmojiSticker> emojis = new ArrayList<>();
        for (QMEmojiSticker emoji : QMEmojiSticker.values()) {
            emojis.add(emoji);
        }
        return emojis;
    }

    public String getText() {
        return this.text;
    }

    public int getImageDrawable() {
        return this.imageDrawable;
    }
}
