/*
 * Shows a PIN field, a label and a scan button, each filled and shown or hidden per key from the
 * two mappers, and wires the field and button to the caller's callbacks. The section calls
 * setupView, styleView and bindView in that order. setupView caches the three child views from the
 * ViewHolder that the base class stores as the view's tag, so styleView and bindView depend on it
 * having run first.
 */
package com.dralatix.qmactivity.detailwidget.widget.input;

import android.content.Context;
import android.graphics.Typeface;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.dralatix.core.QMContext;
import com.dralatix.core.view.ViewHolder;
import com.dralatix.parker17.R;
import com.dralatix.qmactivity.detailwidget.action.QMWidgetAction;
import com.dralatix.qmactivity.detailwidget.datamapper.QMMultiTextVisibilityMapper;
import com.dralatix.qmactivity.detailwidget.datamapper.QMMultiTextWithButtonDataMapper;
import com.dralatix.qmactivity.detailwidget.widget.QMWidget;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.utility.TextUtility;

/**
 * A PIN entry field ("Text2"), a label between the inputs ("Text4") and a button ("Text5", the QR
 * scan), each shown as the visibility mapper says and filled from the data mapper. Entering the
 * PIN (the keyboard's done or enter key) hands it to the submit callback; tapping the field calls
 * the PIN click action with the field, tapping the button the button action.
 */
public class QMPinScannerWidget extends QMWidget {

    /**
     * View keys looked up in both mappers; this widget reads only these three.
     */
    private static final String KEY_PIN = "Text2";
    private static final String KEY_LABEL = "Text4";
    private static final String KEY_BUTTON = "Text5";

    private final QMMultiTextWithButtonDataMapper mDataMapper;
    private final QMMultiTextVisibilityMapper mVisibilityMapper;
    private final QMWidgetAction<QMWidget> mButtonAction;
    private final QMWidgetAction<QMWidget> mPinClickAction;
    private final QMCallback<String> mSubmitCallback;

    /**
     * Set by setupView from the inflated layout and used by styleView and bindView; null until
     * setupView runs.
     */
    private EditText mPinText;
    private TextView mLabel;
    private TextView mButton;

    /**
     * backgroundColor and numericPin are unused (the one caller passes 0 and false).
     */
    public QMPinScannerWidget(Context context, QMContext qmContext, QMStyleSheet styleSheet, int backgroundColor,
                              QMMultiTextWithButtonDataMapper dataMapper, QMMultiTextVisibilityMapper visibilityMapper,
                              QMWidgetAction<QMWidget> buttonAction, QMWidgetAction<QMWidget> pinClickAction,
                              QMCallback<String> submitCallback, boolean numericPin, String contentDescription) {
        super(context, qmContext, styleSheet, contentDescription);
        mDataMapper = dataMapper;
        mVisibilityMapper = visibilityMapper;
        mButtonAction = buttonAction;
        mPinClickAction = pinClickAction;
        mSubmitCallback = submitCallback;
    }

    @Override
    protected int getLayout() {
        return R.layout.widget_pin_scanner;
    }

    @Override
    public void setupView(View view) {
        super.setupView(view);
        // The tag is a ViewHolder by now because super.setupView installs one when it is missing,
        // so the cast holds.
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        mPinText = (EditText) viewHolder.get(R.id.widgetPinText);
        mLabel = (TextView) viewHolder.get(R.id.widgetPinOrLabel);
        mButton = (TextView) viewHolder.get(R.id.widgetPinScanButton);
    }

    @Override
    public void styleView() {
        super.styleView();
        // PIN text and label share the title colour and default size; only the PIN field's hint
        // gets the subtitle colour.
        TextUtility.setTextStyle(mPinText, styleSheet.getDefaultTextSize(), styleSheet.getTitleColor(), Typeface.NORMAL);
        TextUtility.setTextStyle(mLabel, styleSheet.getDefaultTextSize(), styleSheet.getTitleColor(), Typeface.NORMAL);
        TextUtility.setHintTextColor(mPinText, styleSheet.getSubtitleColor());
    }

    @Override
    public void bindView(View view) {
        // Each view keeps its current text when the mapper has none for its key, and is GONE,
        // taking no space, when the visibility mapper says so.
        bind(mPinText, KEY_PIN);
        bind(mLabel, KEY_LABEL);
        bind(mButton, KEY_BUTTON);

        // Listeners are set anew on each bind and replace any from an earlier bind, so rebinding a
        // recycled view does not stack handlers.
        mPinText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // Besides the IME done action, a physical enter key counts; only its ACTION_DOWN
                // event matches, so one press is not submitted again on key up. event is null for
                // plain IME actions, hence the null check.
                boolean enter = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN;
                if (actionId == EditorInfo.IME_ACTION_DONE || enter) {
                    // The PIN is trimmed before it is handed over, so "  1234 " is submitted as
                    // "1234"; the exception argument is always null here, and returning true
                    // consumes the action.
                    mSubmitCallback.done(textView.getText().toString().trim(), null);
                    return true;
                }
                return false;
            }
        });
        mPinText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPinClickAction.click(v, QMPinScannerWidget.this);
            }
        });
        // The first tap on a field only focuses it, so focusing counts as a tap too.
        mPinText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only gaining focus fires the action; losing focus does nothing.
                if (hasFocus) {
                    mPinClickAction.click(v, QMPinScannerWidget.this);
                }
            }
        });
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mButtonAction.click(v, QMPinScannerWidget.this);
            }
        });
    }

    private void bind(TextView textView, String key) {
        String text = mDataMapper.getText(key);
        // A null text leaves whatever the layout or an earlier bind put there; an empty string
        // does clear it.
        if (text != null) {
            textView.setText(text);
        }
        // Visibility is decided per key apart from the text, so a visible view can still have no
        // text.
        textView.setVisibility(mVisibilityMapper.isVisible(key) ? View.VISIBLE : View.GONE);
    }
}
