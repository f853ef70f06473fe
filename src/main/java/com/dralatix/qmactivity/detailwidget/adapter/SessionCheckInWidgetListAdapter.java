/*
 * Fills recycled rows for a list of checked-in sessions. The session title takes the title colour,
 * and the date/time and location lines take the subtitle colour. The date is formatted in the
 * event's selected language.
 */
package com.dralatix.qmactivity.detailwidget.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dralatix.conference.events.dao.EventDAO;
import com.dralatix.conference.events.model.QMEvent;
import com.dralatix.conference.sessioncheckin.dao.MySessionCheckInDAO;
import com.dralatix.parker17.R;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.quickstart.configuration.QMQuickEvent;
import com.dralatix.utility.DateTimeExtensions;

import java.util.ArrayList;

/**
 * The rows of the sessions the attendee checked in to: title, date with start and end time, and
 * location (hidden when the session has none).
 */
public class SessionCheckInWidgetListAdapter extends ArrayAdapter<QMEvent> {

    private final QMQuickEvent mQuickEvent;
    private final QMStyleSheet mStyleSheet;

    /**
     * resource and textViewResourceId go to ArrayAdapter; the rows use their own layout.
     */
    public SessionCheckInWidgetListAdapter(QMQuickEvent quickEvent, Context context, MySessionCheckInDAO mySessionCheckInDAO,
                                           EventDAO eventDAO, int resource, int textViewResourceId, ArrayList<QMEvent> events,
                                           QMStyleSheet styleSheet) {
        super(context, resource, textViewResourceId, events);
        mQuickEvent = quickEvent;
        mStyleSheet = styleSheet;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // A new row is inflated only when no recycled row is given. A reused row gets its text,
        // visibility and colours set again below, so nothing from the session it showed before
        // remains.
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(R.layout.widget_session_check_in_row, parent, false);
        }
        QMEvent event = getItem(position);
        TextView title = (TextView) row.findViewById(R.id.sessionCheckInRowTitle);
        TextView dateTime = (TextView) row.findViewById(R.id.sessionCheckInRowDateTime);
        TextView location = (TextView) row.findViewById(R.id.sessionCheckInRowLocation);

        title.setText(event.getTitle());
        // The localized date and the formatted start and end times are joined as "date, start -
        // end". The style argument 0 is passed as it stands.
        dateTime.setText(DateTimeExtensions.formatLocaleDate(event.getEventDate(), 0,
                mQuickEvent.getQMEventLocaleManager().getSelectedLanguage())
                + ", " + DateTimeExtensions.formatTime(event.getStartTime())
                + " - " + DateTimeExtensions.formatTime(event.getEndTime()));
        location.setText(event.getLocation());
        // TextUtils.isEmpty is true for both null and "", so either hides the line. Visibility is
        // set on every call because a recycled row may have been hidden for an earlier session.
        location.setVisibility(TextUtils.isEmpty(event.getLocation()) ? View.GONE : View.VISIBLE);

        // The colours are read from the style sheet on each call, so every row, new or reused,
        // uses the current style sheet.
        title.setTextColor(mStyleSheet.getTitleColor());
        dateTime.setTextColor(mStyleSheet.getSubtitleColor());
        location.setTextColor(mStyleSheet.getSubtitleColor());
        return row;
    }
}
