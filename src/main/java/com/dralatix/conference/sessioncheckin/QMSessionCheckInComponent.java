package com.dralatix.conference.sessioncheckin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.dralatix.conference.beacons.BeaconsComponent;
import com.dralatix.conference.beacons.QMBeaconsComponent;
import com.dralatix.conference.beacons.service.BeaconEvent;
import com.dralatix.conference.beacons.service.SessionCheckInEvent;
import com.dralatix.conference.events.dao.EventDAO;
import com.dralatix.conference.events.model.QMEvent;
import com.dralatix.conference.sessioncheckin.dao.MySessionCheckInDAO;
import com.dralatix.conference.sessioncheckin.view.SessionCheckInViewFragmentHelper;
import com.dralatix.core.conference.navigation.QMComponentNavigator;
import com.dralatix.core.dagger.Injector;
import com.dralatix.core.database.QMObject;
import com.dralatix.core.networking.ComponentNetworkRESTHelper;
import com.dralatix.core.networking.NetworkCompletionBaseCallback;
import com.dralatix.core.networking.NetworkContext;
import com.dralatix.core.networking.NetworkManagerException;
import com.dralatix.core.networking.NetworkManagerInterface;
import com.dralatix.core.networking.NetworkRESTCompletionBaseCallback;
import com.dralatix.core.networking.retrofit.QPJsonRequestBody;
import com.dralatix.core.networking.retrofit.QPRESTRequestResponse;
import com.dralatix.parker17.R;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.qmactivity.WidgetDetailsFragment;
import com.dralatix.qmactivity.WidgetDetailsFragmentActivity;
import com.dralatix.qmactivity.codedLists.CodeType;
import com.dralatix.qmactivity.detailwidget.QMDetailViewFragmentHelper;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QMComponentBase;
import com.dralatix.quickstart.configuration.QMQuickEvent;
import com.dralatix.quickstart.localization.L;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

/**
 * Session check-in: the screen where the attendee enters or scans a session's code and sees the
 * sessions checked in to, and check-ins raised by beacons linked to sessions. With the "sync"
 * field "true" check-ins go to the check-in service; otherwise they are kept in the local database.
 * The "codeType" field (a CodeType name) says which input the screen offers.
 */
public class QMSessionCheckInComponent extends QMComponentBase implements BeaconsComponent {

    private static final String COMPONENT_KEY = "sessionCheckIn";
    private static final String FIELD_SYNC = "sync";
    private static final String FIELD_CODE_TYPE = "codeType";
    private static final String RPC_SESSION_CHECK_IN = "sessionCheckIn";
    private static final String REST_SESSION_CHECK_INS = "sessionCheckIns";

    @Inject
    NetworkManagerInterface mNetworkManager;

    private ComponentNetworkRESTHelper mRESTHelper;
    private final EventDAO mEventDAO;
    private final MySessionCheckInDAO mMySessionCheckInDAO;
    private SessionCheckInViewFragmentHelper mDetailsViewFragmentHelper;

    public QMSessionCheckInComponent(Context applicationContext, QMQuickEvent qmQuickEvent, Injector injector) {
        super(applicationContext, qmQuickEvent, injector);
        mEventDAO = new EventDAO(qmQuickEvent);
        mMySessionCheckInDAO = new MySessionCheckInDAO(qmQuickEvent);
    }

    public static String getComponentKey() {
        return COMPONENT_KEY;
    }

    @Override
    public void setup(Context applicationContext) {
        getInjector().inject(this);
        mRESTHelper = new ComponentNetworkRESTHelper(getQMQuickEvent(), this) {
            @Override
            public String getRESTComponentPath() {
                return REST_SESSION_CHECK_INS;
            }
        };
    }

    public boolean isSync() {
        return "true".equals(getField(FIELD_SYNC));
    }

    /**
     * The configured code type, or null when the field is missing.
     */
    public CodeType getComponentCodeType() {
        String codeType = getField(FIELD_CODE_TYPE);
        return codeType == null ? null : CodeType.valueOf(codeType);
    }

    public EventDAO getEventDAO() {
        return mEventDAO;
    }

    public MySessionCheckInDAO getMySessionCheckInDAO() {
        return mMySessionCheckInDAO;
    }

    /**
     * The image shown while the attendee has no check-ins.
     */
    public Drawable getPlaceholderDrawable(Context context) {
        return ContextCompat.getDrawable(context, R.drawable.session_check_in_placeholder);
    }

    /**
     * Sends the code to the check-in service. Unforced, the service answers a valid code with
     * "No Conflicts" or "Sessions conflict" for the attendee to confirm; forced, it checks in. The
     * callback gets the checked-in event's id, or a NetworkManagerException whose response data is
     * the service's error text and whose first param is its JSON parameters ("eventId").
     */
    public void validateAndSendSessionCheckIn(final QMCallback<String> callback, String code, boolean doForceCheckIn) {
        QMQuickEvent quickEvent = getQMQuickEvent();
        QPJsonRequestBody requestBody = new QPJsonRequestBody.Builder(RPC_SESSION_CHECK_IN)
                .add(quickEvent.getAppId())
                .add(quickEvent.getQMUserManager().getUserAuthenticationToken())
                .redact()
                .add(quickEvent.getQMUserManager().getUserAttendeeId())
                .add(code)
                .add(doForceCheckIn)
                .build();
        mNetworkManager.callRPCMethodName(quickEvent.getRPCUrl(RPC_SESSION_CHECK_IN), new NetworkContext(quickEvent), requestBody,
                mRESTHelper.getBaseQPHeaders(), new NetworkCompletionBaseCallback(quickEvent.getQMUserManager()) {
                    @Override
                    public boolean done(HashMap<String, String> headers, String result, NetworkManagerException networkException) {
                        super.done(headers, result, networkException);
                        if (networkException != null) {
                            callback.done(null, networkException);
                            return false;
                        }
                        try {
                            callback.done(new JSONObject(result).getString("eventId"), null);
                            return true;
                        } catch (JSONException e) {
                            callback.done(null, new NetworkManagerException(e.getMessage(), e));
                            return false;
                        }
                    }
                });
    }

    /**
     * Fetches the sessions the attendee is checked in to from the check-in service and stores them
     * in place of the local ones. The callback gets TRUE, or FALSE with the failure.
     */
    public void getSessionCheckIn(final QMCallback<Boolean> callback) {
        final QMQuickEvent quickEvent = getQMQuickEvent();
        mNetworkManager.callREST(NetworkManagerInterface.RESTMethod.GET, mRESTHelper.getFullComponentRESTURL(),
                mRESTHelper.getRESTComponentPath(), new NetworkContext(quickEvent), null, mRESTHelper.getBaseQPHeaders(), null,
                new NetworkRESTCompletionBaseCallback(quickEvent.getQMUserManager()) {
                    @Override
                    public boolean done(String result, QPRESTRequestResponse response, NetworkManagerException networkException) {
                        super.done(result, response, networkException);
                        if (networkException != null) {
                            callback.done(Boolean.FALSE, networkException);
                            return false;
                        }
                        try {
                            JSONArray data = new JSONObject(result).getJSONArray("data");
                            List<String> eventIds = new ArrayList<>();
                            for (int i = 0; i < data.length(); i++) {
                                eventIds.add(data.getJSONObject(i).getString("eventId"));
                            }
                            getMySessionCheckInDAO().replaceCheckIns(quickEvent.getQMUserManager().getUserAttendeeId(), eventIds);
                        } catch (JSONException e) {
                            callback.done(Boolean.FALSE, e);
                            return false;
                        }
                        callback.done(Boolean.TRUE, null);
                        return true;
                    }
                });
    }

    /**
     * The text shown when fetching the check-ins fails: a refusal the service answered (a message
     * "HTTP status: error", see QMNetworkManager) gives the application-error text, any other failure
     * (the service could not be reached) the connection-error text.
     */
    public String getLocalizedErrorMessage(Context context, String message) {
        return getLocaler().getString(message != null && message.startsWith("HTTP ")
                ? L.ALERT_APPLICATION_ERROR : L.ALERT_CONNECTION_ERROR_MESSAGE);
    }

    /**
     * A beacon's check-in: the pin goes through a helper without a screen, which posts its outcome
     * for the beacon manager (see SessionCheckInViewFragmentHelper.submitPIN).
     */
    public void submitPin(String pin, Intent intent) {
        new SessionCheckInViewFragmentHelper(getApplicationContext(), getQMQuickEvent(), this, getEventDAO())
                .submitPIN(pin, intent);
    }

    /**
     * Checks in with force after the attendee confirmed a beacon's check-in notification.
     */
    public void finishCheckin(String checkInCode, Intent intent) {
        new SessionCheckInViewFragmentHelper(getApplicationContext(), getQMQuickEvent(), this, getEventDAO())
                .checkInViaWS(checkInCode, true, intent);
    }

    @Override
    public Intent getMainViewIntent(Context activityContext) {
        Intent intent = new Intent(activityContext, WidgetDetailsFragmentActivity.class);
        intent.putExtra("component_id", getComponentId());
        intent.putExtra("activity_title", getName());
        return intent;
    }

    @Override
    public QMFragment getDetailFragment(Context activityContext, QMObject obj) {
        QMFragment fragment = new WidgetDetailsFragment();
        fragment.setArguments(((Activity) activityContext).getIntent().getExtras());
        mDetailsViewFragmentHelper = new SessionCheckInViewFragmentHelper(activityContext, getQMQuickEvent(), this, getEventDAO());
        return fragment;
    }

    @Override
    public QMDetailViewFragmentHelper getDetailFragmentInterface() {
        return mDetailsViewFragmentHelper;
    }

    /**
     * A beacon linked to a session checks the attendee in to it with the session's code; null when
     * the session isn't in the local data.
     */
    @Override
    public BeaconEvent getBeaconEvent(Context context, QMBeaconsComponent beaconsComponent, String entityId, QMComponentNavigator navigator) {
        QMEvent session = getEventDAO().init(entityId);
        try {
            if (!session.exists()) {
                return null;
            }
            SessionCheckInEvent event = new SessionCheckInEvent(session.getCheckInCode());
            event.setTargetObjectId(entityId);
            return event;
        } finally {
            session.invalidate();
        }
    }
}
