/*
 * Builds one event from a settings JSON object. It reads the app id, the server address (a set
 * system property wins over the settings), the attendee and the style sheet, then creates every
 * listed component by reflection. Components are configured and listed in settings order; then
 * each listed component gets setup, and only after that do they get onPostSetup. The database,
 * LiteralDAO and image loader are made lazily on first request and then shared by all callers of
 * the event.
 */
package com.dralatix.quickstart.configuration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dralatix.conference.core.user.QMUserManager;
import com.dralatix.core.QMContext;
import com.dralatix.core.dagger.Injector;
import com.dralatix.core.database.LiteralDAO;
import com.dralatix.core.database.QMDatabaseHelper;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.quickstart.localization.Localer;
import com.dralatix.quickstart.localization.QMEventLocaleManager;
import com.dralatix.utility.picasso.QPicQMContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One conference event, built from the settings file: its app id, server, signed-in attendee,
 * style sheet, database and components.
 */
public class QMQuickEvent {

    /**
     * A system property that, when set, replaces the settings' server address.
     */
    public static final String SERVER_URL_PROPERTY = "parker17.serverUrl";

    private final Context mContext;
    private final String mAppId;
    private final String mServerUrl;
    private final QMContext mQMContext;
    private final QMUserManager mUserManager;
    private final QMStyleSheet mStyleSheet;
    private final Localer mLocaler;
    private final QMEventLocaleManager mEventLocaleManager = new QMEventLocaleManager();
    private final QMEventPreferences mPreferences;
    private final Injector mInjector;
    /**
     * Its iteration order is the settings order, which fixes the order of setup and onPostSetup. A
     * repeated key replaces the earlier component, which was configured but then gets neither
     * setup nor onPostSetup.
     */
    private final Map<String, QMComponentBase> mComponentsByKey = new LinkedHashMap<>();
    /**
     * On a repeated name the later entry wins here, independently of the key map.
     */
    private final Map<String, QMComponentBase> mComponentsByName = new HashMap<>();
    /**
     * This and the next two fields are made on first use by their synchronized getters and then
     * kept.
     */
    private QMDatabaseHelper mDatabaseHelper;
    private QPicQMContext mQPicContext;
    private LiteralDAO mLiteralDAO;

    public QMQuickEvent(Context context, JSONObject settings, Localer localer) throws JSONException {
        // Prefers the application context; a context whose getApplicationContext returns null is
        // used as given.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mAppId = settings.getString("appId");
        // The settings value is read even when the property is set, so a missing serverUrl still
        // throws JSONException.
        mServerUrl = System.getProperty(SERVER_URL_PROPERTY, settings.getString("serverUrl"));
        mQMContext = new QMContext(mContext);
        // A missing user object throws; a missing attendeeId or token becomes an empty string
        // through optString.
        JSONObject user = settings.getJSONObject("user");
        mUserManager = new QMUserManager(user.optString("attendeeId"), user.optString("token"));
        mStyleSheet = new QMStyleSheet(settings.optJSONObject("styleSheet"));
        mLocaler = localer;
        mPreferences = new QMEventPreferences(mContext, mAppId);
        // The injector gets this before any component exists; createComponents runs last so every
        // field above is already set when components are constructed with the event.
        mInjector = new Injector(this);
        createComponents(settings.getJSONArray("components"));
    }

    private void createComponents(JSONArray components) throws JSONException {
        for (int i = 0; i < components.length(); i++) {
            JSONObject entry = components.getJSONObject(i);
            QMComponentBase component;
            try {
                // Each component class needs a public constructor taking (Context, QMQuickEvent,
                // Injector), because getConstructor finds only public ones.
                component = (QMComponentBase) Class.forName(entry.getString("class"))
                        .getConstructor(Context.class, QMQuickEvent.class, Injector.class)
                        .newInstance(mContext, this, mInjector);
            } catch (ReflectiveOperationException e) {
                // A missing class or constructor, or a constructor that throws, stops the whole
                // event's construction; the message names the entry's key, or is empty when it has
                // none.
                throw new IllegalStateException("Component " + entry.optString("key") + " can't be created", e);
            }
            // Field values are read as strings; an entry without fields gives the component an
            // empty map.
            Map<String, String> fields = new HashMap<>();
            JSONObject fieldsJson = entry.optJSONObject("fields");
            if (fieldsJson != null) {
                for (Iterator<String> keys = fieldsJson.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    fields.put(key, fieldsJson.getString(key));
                }
            }
            // id and name are required, and key is required just below; a missing one throws
            // JSONException after configure may already have run.
            component.configure(entry.getString("id"), entry.getString("name"), fields);
            mComponentsByKey.put(entry.getString("key"), component);
            mComponentsByName.put(entry.getString("name"), component);
        }
        // Runs only after every component is configured and in both maps, so a component can look
        // up the others during setup.
        for (QMComponentBase component : mComponentsByKey.values()) {
            component.setup(mContext);
        }
        // A separate pass, so onPostSetup can rely on every listed component's setup having
        // finished.
        for (QMComponentBase component : mComponentsByKey.values()) {
            component.onPostSetup(mContext);
        }
    }

    public String getAppId() {
        return mAppId;
    }

    public String getServerUrl() {
        return mServerUrl;
    }

    public String getAnalyticsUrl() {
        return mServerUrl + "/analytics";
    }

    /**
     * getRPCUrl("login") gives serverUrl + "/rpc/login"; methodName is appended as given, without
     * encoding.
     */
    public String getRPCUrl(String methodName) {
        return mServerUrl + "/rpc/" + methodName;
    }

    public QMContext getQMContext() {
        return mQMContext;
    }

    public QMUserManager getQMUserManager() {
        return mUserManager;
    }

    public QMStyleSheet getStyleSheet() {
        return mStyleSheet;
    }

    public Localer getLocaler() {
        return mLocaler;
    }

    public QMEventLocaleManager getQMEventLocaleManager() {
        return mEventLocaleManager;
    }

    public QMEventPreferences getEventSharedPreferences() {
        return mPreferences;
    }

    /**
     * Returns the live map, not a copy, so changes through it change the event's components.
     */
    public Map<String, QMComponentBase> getQMComponentsByKey() {
        return mComponentsByKey;
    }

    public Map<String, QMComponentBase> getQMComponentsByName() {
        return mComponentsByName;
    }

    public void inject(Object target) {
        mInjector.inject(target);
    }

    /**
     * Synchronized so concurrent first calls build one helper; the file is named after the app id,
     * e.g. app id "demo" gives "demo.db".
     */
    public synchronized SQLiteDatabase getDatabase() {
        if (mDatabaseHelper == null) {
            mDatabaseHelper = new QMDatabaseHelper(mContext, mAppId + ".db");
        }
        return mDatabaseHelper.getWritableDatabase();
    }

    /**
     * Created once, with this event, on the first call.
     */
    public synchronized LiteralDAO getLiteralDAO() {
        if (mLiteralDAO == null) {
            mLiteralDAO = new LiteralDAO(this);
        }
        return mLiteralDAO;
    }

    /**
     * Built with the application context; QPicQMContext.with returns this same Picasso whatever
     * context it is given.
     */
    public synchronized QPicQMContext getQPicContext() {
        if (mQPicContext == null) {
            mQPicContext = new QPicQMContext(mContext);
        }
        return mQPicContext;
    }
}
