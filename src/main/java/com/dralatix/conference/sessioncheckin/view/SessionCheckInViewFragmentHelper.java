/*
 * Builds the session check-in screen as three widget sections (an instruction header, a PIN/QR
 * entry widget, and the list of sessions the current attendee has checked in to) and runs the
 * check-in flow behind them. A submitted code passes through submitPIN and validateAndSendWS. When
 * sync is on it goes to the web service through the component; when sync is off it is matched
 * against local events and saved as a local check-in record. Web service replies come back through
 * checkInCallback. A success shows a toast, posts gamification events and fetches check-ins again.
 * An error goes to processCheckInErrorResult, which turns the server's error text into a toast, an
 * alert dialog or a beacon alert event. mStatus and mPinCode carry state from that error mapping
 * to onAlertDialogOkButtonClicked, which resends the last code with force set.
 */
package com.dralatix.conference.sessioncheckin.view;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;

import com.dralatix.conference.beacons.QMBeaconsComponent;
import com.dralatix.conference.beacons.event.QMBeaconCheckInAlert;
import com.dralatix.conference.beacons.event.QMBeaconCheckinFinishEvent;
import com.dralatix.conference.events.dao.EventDAO;
import com.dralatix.conference.events.model.QMEvent;
import com.dralatix.conference.sessioncheckin.QMSessionCheckInComponent;
import com.dralatix.conference.sessioncheckin.dao.MySessionCheckInDAO;
import com.dralatix.conference.sessioncheckin.event.SessionCheckInSubmissionSuccessEvent;
import com.dralatix.conference.sessioncheckin.model.CheckInStatus;
import com.dralatix.conference.sessioncheckin.model.QMMySessionCheckIn;
import com.dralatix.core.database.QMObject;
import com.dralatix.core.networking.NetworkManagerException;
import com.dralatix.core.tools.bus.QMEventBus;
import com.dralatix.core.tools.log.QL;
import com.dralatix.qmactivity.ButtonActionProvider;
import com.dralatix.qmactivity.QMAlertDialogFragment;
import com.dralatix.qmactivity.codedLists.CodeType;
import com.dralatix.qmactivity.detailwidget.QMDetailViewFragmentHelper;
import com.dralatix.qmactivity.detailwidget.action.QMWidgetAction;
import com.dralatix.qmactivity.detailwidget.adapter.SessionCheckInWidgetListAdapter;
import com.dralatix.qmactivity.detailwidget.datamapper.QMMultiTextVisibilityMapper;
import com.dralatix.qmactivity.detailwidget.datamapper.QMMultiTextWithButtonDataMapper;
import com.dralatix.qmactivity.detailwidget.section.QMWidgetSection;
import com.dralatix.qmactivity.detailwidget.section.QMWidgetSectionInterface;
import com.dralatix.qmactivity.detailwidget.widget.QMWidget;
import com.dralatix.qmactivity.detailwidget.widget.input.QMPinScannerWidget;
import com.dralatix.qmactivity.detailwidget.widget.list.QMListWidgetWithBackground;
import com.dralatix.qmactivity.detailwidget.widget.presentation.text.QMSingleTextWidget;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QMQuickEvent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.localization.Localer;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.DateTimeExtensions;
import com.dralatix.utility.TextUtility;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONObject;

public class SessionCheckInViewFragmentHelper extends QMDetailViewFragmentHelper {

    /**
     * Rebuilt from scratch on every getWidgetSections call, so sections never pile up across
     * rebuilds.
     */
    private ArrayList<QMWidgetSectionInterface> mSections;
    private QMSessionCheckInComponent mSessionCheckInComponent;
    private Context mContext;
    private QMQuickEvent mQuickEvent;

    private QMStyleSheet mStyleSheet;
    private EventDAO mEventDAO;
    /**
     * Last code passed to submitPIN. It is resent as-is when the user confirms a conflict or
     * no-conflicts alert.
     */
    private String mPinCode;
    /**
     * Set to CHECK when a request is sent and reset to ABANDON at the start of error handling.
     * Only the "Sessions conflict" and "No Conflicts" errors raise it to PROCEED, which is the one
     * value that lets the dialog's OK button force a resend.
     */
    private CheckInStatus mStatus;
    /**
     * Null until the user taps the PIN field. After a successful web service check-in it is used
     * to hide the keyboard.
     */
    private View mPinText;

    private Localer mLocaler;

    public static final String EXTRA_CHECKIN_STATUS = "checkInStatus";

    /**
     * Seeded from the component's sync flag and cleared after a successful fetch, so later
     * rebuilds of the sections do not fetch again.
     */
    private boolean mShouldSync;

    /**
     * Used both as the dialog id and as the target-fragment request code for error alerts.
     */
    public static final int DIALOG_ALERT_CHECK_IN_ERRORS = 500;

    /**
     * Chooses how an error result is shown: a toast shows only the title string, and an alert
     * shows title, message and buttons.
     */
    private enum MessageKind {
        TOAST,
        ALERT
    }

    /**
     * Takes the localer from the quick event once. The sync flag is read here and can later be
     * changed through setShouldSync.
     */
    public SessionCheckInViewFragmentHelper(Context context, QMQuickEvent quickEvent, QMSessionCheckInComponent sessionCheckInComponent, EventDAO eventDAO ) {
        mQuickEvent = quickEvent;
        mLocaler = quickEvent.getLocaler();
        mEventDAO = eventDAO;
        mContext = context;
        mSessionCheckInComponent = sessionCheckInComponent;
        mShouldSync = mSessionCheckInComponent.isSync();
    }

    /**
     * Section order is fixed: instructions, then the code entry, then the checked-in list. The
     * fetch started here is queued on the UI thread, so the list is built from local data first
     * and refreshed when the fetch succeeds.
     */
    @Override
    public ArrayList<QMWidgetSectionInterface> getWidgetSections(
            Context context, QMStyleSheet styleSheetOrigin, QMObject detailObject,
            FragmentManager fragmentManager) {
        this.mContext = context;
        this.mStyleSheet = styleSheetOrigin;
        mSections = new ArrayList<QMWidgetSectionInterface>();

        mSections.add(createInstructionsSection());
        mSections.add(createUnlockingSection());

        if(mShouldSync){
            getCheckInsFromWS();
        }

        mSections.add(createCheckedInEventsListSection());

        return mSections;
    }

    /**
     * The header text depends on the configured code type; see getListHeaderMessage.
     */
    protected QMWidgetSection createInstructionsSection() {
        QMWidgetSection instructionsWidgetSection = new QMWidgetSection(
                mContext);

        String instructionText = getListHeaderMessage();

        QMSingleTextWidget instructionsWidget = new QMSingleTextWidget(mContext, mQuickEvent.getQMContext(), mStyleSheet, instructionText, "");

        instructionsWidgetSection.addWidget(instructionsWidget);
        return instructionsWidgetSection;
    }

    /**
     * Builds the widget that takes a typed PIN or starts a QR scan. Which parts show depends on
     * the code type.
     */
    protected QMWidgetSection createUnlockingSection() {

        QMWidgetSection unlockingWidgetSection = new QMWidgetSection(mContext);

        Hashtable<String, String> data = new Hashtable<String, String>();
        // Text4 is the "or" separator between PIN entry and the scan button, and Text5 is the scan
        // button label.
        data.put("Text4", mLocaler.getString(L.LABEL_OR));
        data.put("Text5", mLocaler.getString(L.BUTTON_SCAN_QR));

        CodeType codeType = getCodeType();
        // For example, PIN shows only Text2 (PIN entry), QR shows only Text5 (scan), and PIN_OR_QR
        // shows Text2, Text4 and Text5. Text1 and Text3 are always hidden.
        boolean shouldShowQRScanner = codeType.equals(CodeType.PIN_OR_QR) || codeType.equals(CodeType.QR);
        boolean shouldShowPinEntry = codeType.equals(CodeType.PIN_OR_QR) || codeType.equals(CodeType.PIN);

        QMMultiTextVisibilityMapper visibilityMapper = new QMMultiTextVisibilityMapper();
        visibilityMapper.setVisibility("Text1", false);
        visibilityMapper.setVisibility("Text3", false);
        visibilityMapper.setVisibility("Text4", codeType.equals(CodeType.PIN_OR_QR));
        visibilityMapper.setVisibility("Text2", shouldShowPinEntry);
        visibilityMapper.setVisibility("Text5", shouldShowQRScanner);

        QMMultiTextWithButtonDataMapper dataMapper = new QMMultiTextWithButtonDataMapper(data, null, null);

        // Passes the tap on to the fragment only when the fragment implements
        // ButtonActionProvider; otherwise the tap does nothing.
        QMWidgetAction<QMWidget> clickAction = new QMWidgetAction<QMWidget>(mContext, null) {
            @Override
            public void click(View view, QMWidget widget) {
                if (mFragment instanceof ButtonActionProvider) {
                    ((ButtonActionProvider) mFragment).onButtonClicked();
                }
            }
        };

        QMWidgetAction<QMWidget> pinWidgetClickAction = new QMWidgetAction<QMWidget>(mContext, null) {
            @Override
            public void click(View view, QMWidget widget) {
                // Keep the pin view so the keyboard can be hidden after check-in
                mPinText = view;
            }
        };
        // A null intent marks this as an in-app submission. Results then appear as toasts or
        // dialogs instead of beacon alert events.
        QMCallback<String> submitCallback = getSubmitCallback(null);
        QMPinScannerWidget pinScannerWidget = new QMPinScannerWidget(
                mContext,
                mQuickEvent.getQMContext(),
                mStyleSheet,
                0,
                dataMapper,
                visibilityMapper,
                clickAction,
                pinWidgetClickAction,
                submitCallback,
                false,
                ""
        );
        unlockingWidgetSection.addWidget(pinScannerWidget);
        return unlockingWidgetSection;
    }

    /**
     * Reads the current attendee's checked-in events from the local DAO, so the list shows
     * whatever was last saved or synced.
     */
    protected QMWidgetSectionInterface createCheckedInEventsListSection() {
        QMWidgetSection checkedInEventsListSection = new QMWidgetSection(mContext);

        MySessionCheckInDAO dao = mSessionCheckInComponent.getMySessionCheckInDAO();
        Cursor cursor = dao.getMySessionCheckedInEvents(mQuickEvent.getQMUserManager().getUserAttendeeId());
        final ArrayList<QMEvent> eventsList =  mEventDAO.convertToList(cursor);
        // The cursor is handed to mCursorList instead of being closed here, because the list data
        // came from it.
        mCursorList.add(cursor);

        SessionCheckInWidgetListAdapter sessionCheckInListAdapter = new SessionCheckInWidgetListAdapter(mQuickEvent, mContext,
                dao, mEventDAO, 0, 0, eventsList, mStyleSheet
        );

        Drawable placeholderDrawable = mSessionCheckInComponent.getPlaceholderDrawable(mContext);

        QMListWidgetWithBackground<QMEvent> listWidgetWithBackground = new QMListWidgetWithBackground<QMEvent>(mContext,
                mQuickEvent.getQMContext(), sessionCheckInListAdapter, mStyleSheet, mLocaler,
                placeholderDrawable,
                mLocaler.getString(L.LABEL_EMPTY_SESSION_CHECK_IN_TITLE),
                null,
                "", "");

        checkedInEventsListSection.addWidget(listWidgetWithBackground);

        return checkedInEventsListSection;
    }

    /**
     * A component with no configured code type is treated as PIN_OR_QR, so both entry methods are
     * shown.
     */
    protected CodeType getCodeType() {
        CodeType type = mSessionCheckInComponent.getComponentCodeType();
        if (type == null) {
            type = CodeType.PIN_OR_QR;
        }
        return type;
    }

    /**
     * Codes shorter than four characters are rejected before any lookup. For example, "123" shows
     * the empty-code toast and "1234" goes to submitPIN. The exception argument is not checked.
     */
    public QMCallback<String> getSubmitCallback(final Intent intent){
        return new QMCallback<String>() {
            @Override
            public void done(String code, Exception e) {
                if(!TextUtility.isEmpty(code) && code.length() >= 4){
                    submitPIN(code, intent);
                } else {
                    ActivityUtility.showShortToastMessage(mContext, mLocaler.getString(L.ALERT_EMPTY_CODE_SUBMIT));
                }

            }
        };
    }

    /**
     * The code is stored before validation so that a forced resend from the alert dialog uses the
     * same code.
     */
    public void submitPIN(String code, Intent extras){
        mPinCode = code;
        validateAndSendWS(code, extras);
    }

    /**
     * Has three outcomes. With sync on and the device online, the code goes to the web service.
     * With sync on and the device offline, only the no-connection toast from isOnline appears.
     * With sync off, the code is checked locally. isOnline is only called when sync is on, because
     * of the short-circuit.
     */
    protected void validateAndSendWS(String code, final Intent extra) {
        if (TextUtils.isEmpty(code)) {
            ActivityUtility.runOnUiThread(mContext, new Runnable() {
                @Override
                public void run() {
                    ActivityUtility.showSmartToastMessage(mContext, mLocaler.getString(L.ALERT_EMPTY_CODE_SUBMIT));
                }
            });
        } else if (mSessionCheckInComponent.isSync() && isOnline()) {
            checkInViaWS(code, false, extra);
        } else if (!mSessionCheckInComponent.isSync()) {
            final EventDAO eventDAO = mSessionCheckInComponent.getEventDAO();
            // Local mode looks up the event whose check-in code matches the entered code.
            final QMEvent event = eventDAO.getEventWithCheckInCode(code);
            if(!event.exists()) {
                ActivityUtility.runOnUiThread(mContext, new Runnable() {
                    @Override
                    public void run() {
                        ActivityUtility.showSmartToastMessage(mContext, mLocaler.getString(L.ALERT_INVALID_CODE));
                        event.invalidate();
                    }
                });
            } else {
                // An existing record for this event and attendee means the attendee already
                // checked in, so a duplicate toast is shown instead of saving again.
                final QMMySessionCheckIn checkin = mSessionCheckInComponent.getMySessionCheckInDAO().init(event.getEventId(), mQuickEvent.getQMUserManager().getUserAttendeeId());
                if (checkin.exists()) {
                    ActivityUtility.runOnUiThread(mContext, new Runnable() {
                        @Override
                        public void run() {
                            ActivityUtility.showSmartToastMessage(mContext, mLocaler.getString(L.ALERT_DUPLICATE_CHECK_IN_MESSAGE, event.getTitle()));
                            event.invalidate();
                            checkin.invalidate();
                        }
                    });
                } else {
                    // Both lookups are released before checkInLocally, which looks the event up
                    // again by the same code.
                    if(event != null) event.invalidate();
                    if(checkin != null) checkin.invalidate();
                    checkInLocally(code, extra);
                }
            }
        }
    }

    /**
     * Checks connectivity again because it is also called from the alert dialog. doForceCheckIn is
     * false for a normal submission and true when the user confirms a conflict or no-conflicts
     * alert.
     */
    public void checkInViaWS(String code, boolean doForceCheckIn, Intent extra){
        if (isOnline()) {
            mStatus = CheckInStatus.CHECK;
            mSessionCheckInComponent.validateAndSendSessionCheckIn(checkInCallback(extra), code, doForceCheckIn);
            // The progress bar is shown on the UI thread and is hidden again in checkInCallback on
            // both success and error.
            ActivityUtility.runOnUiThread(mContext, new Runnable() {
                @Override
                public void run() {
                    if (mFragment != null) {
                        mFragment.setLoadingProgressBarVisible(true);
                    }
                }
            });
        }
    }

    /**
     * Has a side effect: when offline it queues the no-connection toast, so callers need not show
     * their own message.
     */
    public boolean isOnline(){
        boolean isOnline = ActivityUtility.isOnline(mContext);
        if (!isOnline) {
            ActivityUtility.runOnUiThread(mContext, new Runnable() {
                @Override
                public void run() {
                    ActivityUtility.showSmartToastMessage(mContext, mLocaler.getString(L.ALERT_NO_CONNECTION_MESSAGE));
                }
            });
        }
        return isOnline;
    }

    /**
     * Maps the server's error text to what the user sees. Defaults are the generic title, the
     * application-error message, an OK button and no cancel button, and each case overrides only
     * what it needs.
     */
    private void processCheckInErrorResult(String errorCode, String errorParams, Intent extra) {
        final MessageKind messageKind;
        String checkInMessageTitle = mLocaler.getString(L.ALERT_CHECK_IN_TITLE);
        String checkInMessageMessage = mLocaler.getString(L.ALERT_APPLICATION_ERROR);
        String checkInMessagePositiveButtonTitle = mLocaler.getString(L.BUTTON_OK);
        String checkInMessageNegativeButtonTitle = null;
        String eventId;
        QMEvent event;

        // Reset first so that a PROCEED left over from an earlier alert cannot trigger a forced
        // resend after an unrelated error.
        mStatus = CheckInStatus.ABANDON;

        // Cases that name a session read "eventId" from the errorParams JSON. For example,
        // {"eventId":"42"} loads event 42 to put its title and times into the message. If that
        // event is not stored locally, a refresh title and message are shown instead.
        switch(errorCode){
            // Shows an alert with the session title inserted into the closed message.
            case "Check-In closed":
                messageKind = MessageKind.ALERT;
                checkInMessageTitle = mLocaler.getString(L.ALERT_CHECK_IN_CLOSED_TITLE);
                try {
                    // If errorParams isn't JSON or has no "eventId", the stack trace is printed and
                    // the alert keeps this case's title with the generic application-error
                    // message.
                    eventId = new JSONObject(errorParams).getString("eventId");
                    event = mEventDAO.init(eventId);
                    if(event.exists()) {
                        checkInMessageMessage = MessageFormat.format(mLocaler.getString(L.ALERT_CHECK_IN_CLOSED_MESSAGE), event.getTitle());
                    } else {
                        checkInMessageTitle = mLocaler.getString(L.ALERT_CHECK_IN_REFRESH_TITLE);
                        checkInMessageMessage = mLocaler.getString(L.ALERT_CHECK_IN_REFRESH_MESSAGE);
                    }
                    event.invalidate();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // A toast shows only checkInMessageTitle, so toast cases put their text into the
            // title.
            case "Invalid check-In code":
                checkInMessageTitle = mLocaler.getString(L.ALERT_INVALID_CODE);
                messageKind = MessageKind.TOAST;
                break;
            // Fills the message with the session title and its formatted start time.
            case "Check-In not open yet":
                messageKind = MessageKind.ALERT;
                checkInMessageTitle = mLocaler.getString(L.ALERT_CHECK_IN_NOT_OPENED_TITLE);
                try {
                    eventId = new JSONObject(errorParams).getString("eventId");
                    event = mEventDAO.init(eventId);
                    if(event.exists()) {
                        checkInMessageMessage = MessageFormat.format(mLocaler.getString(L.ALERT_CHECK_IN_NOT_OPENED_MESSAGE), event.getTitle(), DateTimeExtensions.formatTime(event.getStartTime()));
                    } else {
                        checkInMessageTitle = mLocaler.getString(L.ALERT_CHECK_IN_REFRESH_TITLE);
                        checkInMessageMessage = mLocaler.getString(L.ALERT_CHECK_IN_REFRESH_MESSAGE);
                    }
                    event.invalidate();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "This event does not allow Session Check In":
                checkInMessageTitle = mLocaler.getString(L.ALERT_INVALID_CODE);
                messageKind = MessageKind.TOAST;
                break;
            // These errors keep the default check-in title, so the toast shows that title only.
            case "Missing check-in code":
            case "Missing authentication token":
            case "Unknown user":
            case "Integration Service Attendees 2.1 does not exist":
            case "Integration Service Events 2.3 does not exist":
            case "Application error":
                messageKind = MessageKind.TOAST;
                break;
            case "You have already checked in":
                checkInMessageTitle = mLocaler.getString(L.ALERT_DUPLICATE_CHECK_IN_MESSAGE);
                messageKind = MessageKind.TOAST;
                break;
            // The only error besides "No Conflicts" that sets PROCEED, so confirming this alert
            // resends the code with force set.
            case "Sessions conflict":
                messageKind = MessageKind.ALERT;
                mStatus = CheckInStatus.PROCEED;
                checkInMessageTitle = mLocaler.getString(L.LABEL_SWITCH_SESSIONS_ALERT_TITLE);

                try {
                    eventId = new JSONObject(errorParams).getString("eventId");
                    event = mEventDAO.init(eventId);
                    if(event.exists()) {
                        checkInMessagePositiveButtonTitle = mLocaler.getString(L.BUTTON_YES_CHECK_IN);
                        checkInMessageNegativeButtonTitle = mLocaler.getString(L.BUTTON_CANCEL);

                        // Five lines joined by CRLF: the switch prompt, the session title, its
                        // date in the selected language, the start-end time range, and the
                        // location, which becomes an empty line when null.
                        checkInMessageMessage = MessageFormat.format("{0}\r\n{1}\r\n{2}\r\n{3}\r\n{4}",
                                mLocaler.getString(L.LABEL_SWITCH_SESSIONS_ALERT_MESSAGE),
                                event.getTitle(),
                                DateTimeExtensions.formatLocaleDate(
                                        event.getEventDate(),
                                        0,
                                        mQuickEvent.getQMEventLocaleManager().getSelectedLanguage()),
                                DateTimeExtensions.formatTime(event.getStartTime()) + " - " + DateTimeExtensions.formatTime(event.getEndTime()),
                                event.getLocation()!= null ? event.getLocation() : "");
                    } else {
                        checkInMessageTitle = mLocaler.getString(L.ALERT_CHECK_IN_REFRESH_TITLE);
                        checkInMessageMessage = mLocaler.getString(L.ALERT_CHECK_IN_REFRESH_MESSAGE);
                    }
                    event.invalidate();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            // Shows a confirmation instead of a failure. The message has the same layout as the
            // conflict case but without the prompt line, so it has four lines.
            case "No Conflicts":
                messageKind = MessageKind.ALERT;
                mStatus = CheckInStatus.PROCEED;
                checkInMessageTitle = mLocaler.getString(L.ALERT_CHECK_IN_TITLE);

                try {
                    eventId = new JSONObject(errorParams).getString("eventId");
                    event = mEventDAO.init(eventId);
                    if(event.exists()) {
                        checkInMessagePositiveButtonTitle = mLocaler.getString(L.BUTTON_CHECK_IN);
                        checkInMessageNegativeButtonTitle = mLocaler.getString(L.BUTTON_CANCEL);

                            checkInMessageMessage = MessageFormat.format("{0}\r\n{1}\r\n{2}\r\n{3}",
                                    event.getTitle(),
                                    DateTimeExtensions.formatLocaleDate(
                                            event.getEventDate(),
                                            0,
                                            mQuickEvent.getQMEventLocaleManager().getSelectedLanguage()),
                                    DateTimeExtensions.formatTime(event.getStartTime()) + " - " + DateTimeExtensions.formatTime(event.getEndTime()),
                                    event.getLocation()!= null ? event.getLocation() : "");
                    } else {
                        checkInMessageTitle = mLocaler.getString(L.ALERT_CHECK_IN_REFRESH_TITLE);
                        checkInMessageMessage = mLocaler.getString(L.ALERT_CHECK_IN_REFRESH_MESSAGE);
                    }
                    event.invalidate();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Unknown error texts are logged and shown as a toast with the default title.
            default:
                // Unknown message
                QL.with(mQuickEvent.getQMContext(), this).d("Unrecognized response: " + errorCode);
                messageKind = MessageKind.TOAST;
                break;
        }


        // A toast is used only for non-alert results with no intent. With no intent and a fragment
        // present, an alert dialog is shown. In every other case, which includes any call with an
        // intent and even toast-kind errors, a beacon alert event is posted.
        if ((messageKind!= MessageKind.ALERT) && (extra == null)) {
            ActivityUtility.showSmartToastMessage(mContext, checkInMessageTitle);
        } else {
            if(mFragment != null && extra == null) {
                QMAlertDialogFragment notificationDialogFragment =
                        QMAlertDialogFragment.newInstance(DIALOG_ALERT_CHECK_IN_ERRORS,
                                null,
                                checkInMessageTitle,
                                checkInMessageMessage,
                                checkInMessagePositiveButtonTitle,
                                checkInMessageNegativeButtonTitle);
                // Setting the target fragment sends the dialog's button result back to the
                // fragment that shows this screen.
                notificationDialogFragment.setTargetFragment(mFragment, DIALOG_ALERT_CHECK_IN_ERRORS);
                notificationDialogFragment.show(mFragment.getFragmentManager(), QMAlertDialogFragment.TAG);
            } else {
                // If no beacons component is registered, nothing is shown for this result.
                QMBeaconsComponent beaconsComponent = (QMBeaconsComponent) mQuickEvent.getQMComponentsByKey().get(QMBeaconsComponent.getComponentKey());
                if (beaconsComponent != null) {
                    // Carries mStatus so whoever receives the event can tell whether a confirmed
                    // check-in should proceed.
                    QMBeaconCheckInAlert checkInAlert = new QMBeaconCheckInAlert(mStatus,checkInMessageTitle, checkInMessageMessage, checkInMessagePositiveButtonTitle, checkInMessageNegativeButtonTitle, extra);
                    QMEventBus.getInstance().post(checkInAlert);
                }
            }

        }
    }

    /**
     * The intent given here is passed through to error routing and gamification, so
     * beacon-triggered submissions are answered with beacon events.
     */
    private QMCallback<String> checkInCallback(final Intent intent) {
        return new QMCallback<String>() {
            @Override
            public void done(final String responseID, final Exception e) {
                if (e != null) {
                    ActivityUtility.runOnUiThread(mContext, new Runnable() {
                        @Override
                        public void run() {
                            // The error is read as a network exception: its response data is the
                            // server's error text and its first parameter holds the JSON error
                            // params.
                            NetworkManagerException managerException = (NetworkManagerException) e;
                            String qmError = managerException.getResponseData();
                            Object[] params = managerException.getParams();

                            // If either value is missing, no message is shown, but the progress
                            // bar is still hidden below.
                            if (!TextUtils.isEmpty(qmError) && params != null) {
                                processCheckInErrorResult(qmError, params[0].toString(), intent);
                            }
                            if (mFragment != null) {
                                mFragment.setLoadingProgressBarVisible(false);
                            }
                        }
                    });
                } else {
                    // On success responseID is the event id. The title is looked up before posting
                    // to the UI thread, and an empty id gives an empty title.
                    final String titleMessage = getEventTitleFromId(responseID);
                    ActivityUtility.runOnUiThread(mContext, new Runnable() {
                        @Override
                        public void run() {
                            if (mFragment != null) {
                                mFragment.setLoadingProgressBarVisible(false);
                            }
                            ActivityUtility.showSmartToastMessage(mContext, mLocaler.getString(L.LABEL_CHECKED_IN, titleMessage));
                            submitForGamificationPoints(intent);
                            TextUtility.hideKeyboardFromTextView(mPinText);
                        }
                    });
                    // Fetches check-ins again so the list includes the new check-in once the fetch
                    // returns.
                    getCheckInsFromWS();
                }
            }
        };
    }

    /**
     * Only PROCEED resends; it resends mPinCode with force set and a null intent, so any follow-up
     * result is shown in-app.
     */
    public void onAlertDialogOkButtonClicked(int dialogId, Bundle args) {
        if (mStatus == CheckInStatus.PROCEED) {
            checkInViaWS(mPinCode, true, null);
        }
    }

    /**
     * Always posts the submission success event. The beacon finish event is posted only when the
     * check-in came with an intent.
     */
    protected void submitForGamificationPoints(Intent intent){
        QMEventBus.getInstance().post(new SessionCheckInSubmissionSuccessEvent(mContext));
        if (intent!=null) {
            QMEventBus.getInstance().post(new QMBeaconCheckinFinishEvent(intent));
        }
    }

    /*
    * checkInLocally method used when sync is false and
    * the user has not checked in to the session yet
    */

    protected void checkInLocally(String pinCode, final Intent intent) {
        // Looks the event up again by code. This is only reached after validateAndSendWS has found
        // a matching event.
        QMEvent eventSession = mEventDAO.getEventWithCheckInCode(pinCode);
        QMMySessionCheckIn sessionCheckIn = mSessionCheckInComponent.getMySessionCheckInDAO().init();
        // The record id is the event id joined with the attendee id, for example "E1" and "A7"
        // give "E1A7", so there is one record per attendee per session.
        sessionCheckIn.setMySessionCheckInId(eventSession.getEventId() + mQuickEvent.getQMUserManager().getUserAttendeeId());
        sessionCheckIn.setEventObjectId(eventSession.getEventId());
        sessionCheckIn.setAttendeeId(mQuickEvent.getQMUserManager().getUserAttendeeId());

        // The checked-in toast and the gamification points follow a successful save only; a
        // failed save is logged and shown as an error. The refresh below runs either way.
        try{
            sessionCheckIn.save();
            submitForGamificationPoints(intent);
            ActivityUtility.showSmartToastMessage(mContext, mLocaler.getString(L.LABEL_CHECKED_IN, eventSession.getTitle()));
        } catch(Exception e){
            QL.with(mQuickEvent.getQMContext(), this).e("Error saving Session Check In " + sessionCheckIn.toString());
            ActivityUtility.showSmartToastMessage(mContext, mLocaler.getString(L.ALERT_APPLICATION_ERROR));
        }

        // Releases both objects whether or not the save succeeded.
        if(eventSession != null) eventSession.invalidate();
        if(sessionCheckIn != null) sessionCheckIn.invalidate();
        // Refreshes the fragment so the list picks up the newly saved check-in.
        if(mFragment != null) mFragment.refresh();
    }

    /**
     * Returns an empty string for an empty id or when the DAO returns no object; it is used for
     * the checked-in toast.
     */
    protected String getEventTitleFromId(String id) {
        String title = "";
        if(!TextUtility.isEmpty(id)) {
            QMEvent event = mEventDAO.init(id);
            if (event != null){
                title = event.getTitle();
                event.invalidate();
            }
        }
        return title;
    }

    /**
     * Any type other than PIN or QR, or none configured, gets the generic header.
     */
    public String getListHeaderMessage() {
        String message = "";
        // Uses the same default as createUnlockingSection, so the header always matches the entry
        // widgets that are shown.
        CodeType codeType = getCodeType();
        switch(codeType) {
            case PIN:
                message = mLocaler.getString(L.LABEL_SESSION_CHECK_IN_HEADER_PIN);
                break;
            case QR:
                message = mLocaler.getString(L.LABEL_SESSION_CHECK_IN_HEADER_QR);
                break;
            case PIN_OR_QR:
            default:
                message = mLocaler.getString(L.LABEL_SESSION_CHECK_IN_HEADER);
                break;
        }
        return message;
    }

    /**
     * Lets the owner force or suppress the fetch that runs on the next getWidgetSections call.
     */
    public void setShouldSync(boolean shouldSync) {
        this.mShouldSync = shouldSync;
    }
    /**
     * When offline only the no-connection toast appears. Otherwise the request and the progress
     * bar are queued together on the UI thread.
     */
    protected void getCheckInsFromWS(){
        if (isOnline()) {
            ActivityUtility.runOnUiThread(mContext, new Runnable() {
                @Override
                public void run() {
                    mSessionCheckInComponent.getSessionCheckIn(getMyCheckInsCallback());

                    if (mFragment != null) {
                        mFragment.setLoadingProgressBarVisible(true);
                    }
                }
            });
        }
    }

    /**
     * Always hides the progress bar first. On success it refreshes the fragment and clears
     * mShouldSync so rebuilt sections skip the fetch.
     */
    private QMCallback<Boolean> getMyCheckInsCallback() {
        return new QMCallback<Boolean>() {
            @Override
            public void done(final Boolean success, final Exception e) {
                ActivityUtility.runOnUiThread(mContext, new Runnable() {
                    @Override
                    public void run() {
                        if (mFragment != null) {
                            mFragment.setLoadingProgressBarVisible(false);
                        }

                        if (success) {
                            if (mFragment != null) {
                                mFragment.refresh();
                            }
                            mShouldSync = false;
                        } else if ((e != null) && (!e.getMessage().contains("X-QM-Session"))) {
                            String errorMessage = (mSessionCheckInComponent != null) ? mSessionCheckInComponent.getLocalizedErrorMessage(mContext, e.getMessage()) : e.getMessage();
                            ActivityUtility.showSmartToastMessage(mContext, errorMessage);
                        }
                    }
                });
            }
        };
    }
}
