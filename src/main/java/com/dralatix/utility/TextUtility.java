package com.dralatix.utility;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

/**
 * Null-safe text checks and small text-view helpers.
 */
public class TextUtility {

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /**
     * Hides the soft keyboard shown for the view; a null view does nothing.
     */
    public static void hideKeyboardFromTextView(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager inputMethodManager = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Text size in sp, colour and typeface style (Typeface.NORMAL, BOLD, ...).
     */
    public static void setTextStyle(TextView textView, float textSize, int color, int typefaceStyle) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        textView.setTextColor(color);
        textView.setTypeface(Typeface.defaultFromStyle(typefaceStyle));
    }

    public static void setHintTextColor(TextView textView, int color) {
        textView.setHintTextColor(color);
    }

    /**
     * A null view does nothing.
     */
    public static void setViewVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    public static void setText(TextView textView, String text) {
        textView.setText(text);
    }

    /**
     * Shows title in a section header (a TextView) with the given colour, size in sp, typeface
     * style and background colour. An empty title hides the header.
     */
    public static void setSectionHeaderView(View header, String title, int color, float textSize,
                                            int typefaceStyle, int backgroundColor) {
        TextView titleView = (TextView) header;
        setTextStyle(titleView, textSize, color, typefaceStyle);
        titleView.setText(title);
        titleView.setBackgroundColor(backgroundColor);
        titleView.setVisibility(isEmpty(title) ? View.GONE : View.VISIBLE);
    }
}
