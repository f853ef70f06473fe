/*
 * Shows one string, given at construction, in a single TextView styled from the style sheet.
 * setupView finds the TextView through the base class's ViewHolder, and styleView and bindView use
 * it, so they must run after setupView.
 */
package com.dralatix.qmactivity.detailwidget.widget.presentation.text;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.dralatix.core.QMContext;
import com.dralatix.core.view.ViewHolder;
import com.dralatix.parker17.R;
import com.dralatix.qmactivity.detailwidget.widget.QMWidget;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.utility.TextUtility;

/**
 * One block of text, in the style sheet's title colour and default size.
 */
public class QMSingleTextWidget extends QMWidget {

    private final String mText;
    /**
     * Null until setupView has run.
     */
    private TextView mTextView;

    public QMSingleTextWidget(Context context, QMContext qmContext, QMStyleSheet styleSheet, String text,
                              String contentDescription) {
        super(context, qmContext, styleSheet, contentDescription);
        mText = text;
    }

    @Override
    protected int getLayout() {
        return R.layout.widget_single_text;
    }

    @Override
    public void setupView(View view) {
        super.setupView(view);
        mTextView = (TextView) ((ViewHolder) view.getTag()).get(R.id.widgetSingleText);
    }

    @Override
    public void styleView() {
        super.styleView();
        TextUtility.setTextStyle(mTextView, styleSheet.getDefaultTextSize(), styleSheet.getTitleColor(), Typeface.NORMAL);
    }

    @Override
    public void bindView(View view) {
        // The text comes only from the constructor, so every bind shows the same string.
        TextUtility.setText(mTextView, mText);
    }
}
