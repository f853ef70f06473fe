/*
 * Base for event components. It keeps the application context, the event and the injector from
 * construction, and the component id, name and field map from configure, which is package-private
 * so only this package can set them. Every hook here returns nothing, null or an empty set, so a
 * subclass overrides only what it provides. isConfigured and getField read the field map, so both
 * reflect whether configure has run.
 */
package com.dralatix.quickstart.configuration;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dralatix.core.dagger.Injector;
import com.dralatix.core.database.QMObject;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.qmactivity.QMStandardListProvider;
import com.dralatix.qmactivity.detailwidget.QMDetailViewFragmentHelper;
import com.dralatix.quickstart.localization.Localer;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

/**
 * A feature of the event. The event creates each component from its entry in the settings file
 * (id, name and fields), then calls setup() and onPostSetup(). A component that gives a main screen
 * returns its intent from getMainViewIntent().
 */
public abstract class QMComponentBase {

    private final Context mApplicationContext;
    private final QMQuickEvent mQuickEvent;
    private final Injector mInjector;
    /**
     * Null until configure runs.
     */
    private String mComponentId;
    private String mName;
    private Map<String, String> mFields;

    public QMComponentBase(Context applicationContext, QMQuickEvent qmQuickEvent, Injector injector) {
        mApplicationContext = applicationContext;
        mQuickEvent = qmQuickEvent;
        mInjector = injector;
    }

    void configure(String componentId, String name, Map<String, String> fields) {
        mComponentId = componentId;
        mName = name;
        mFields = fields;
    }

    public void setup(Context applicationContext) {
    }

    public void onPostSetup(Context applicationContext) {
    }

    protected Set<String> getDependentComponentKeys() {
        // Collections.emptySet is immutable, so callers must not add to the default set.
        return Collections.emptySet();
    }

    public void tearDown() {
    }

    public void refresh() {
    }

    public void refresh(QMCallback callback) {
    }

    public Intent getDetailIntent(Context activityContext, QMObject obj) {
        return null;
    }

    public QMFragment getDetailFragment(Context activityContext, QMObject obj) {
        return null;
    }

    public QMDetailViewFragmentHelper getDetailFragmentInterface() {
        return null;
    }

    public Intent getMainViewIntent(Context activityContext) {
        return null;
    }

    public QMFragment getMainFragment(Bundle args) {
        return null;
    }

    public Intent getSearchIntent(Context activityContext) {
        return null;
    }

    public QMStandardListProvider getListFragmentInterface() {
        return null;
    }

    public boolean isConfigured() {
        // False before configure, and also after configure with a null map.
        return mFields != null;
    }

    /**
     * The configured value of a field, or null when the settings do not give it.
     */
    public String getField(String key) {
        // Returns null both before configure and for keys the map lacks.
        return mFields == null ? null : mFields.get(key);
    }

    public String getComponentId() {
        return mComponentId;
    }

    public String getName() {
        return mName;
    }

    public QMQuickEvent getQMQuickEvent() {
        return mQuickEvent;
    }

    public Injector getInjector() {
        return mInjector;
    }

    public Localer getLocaler() {
        // Resolved through the event on each call rather than stored.
        return mQuickEvent.getLocaler();
    }

    protected Context getApplicationContext() {
        return mApplicationContext;
    }
}
