/*
 * Builds one Dagger component per event, whose module supplies a network manager and a component
 * navigator tied to that event. inject(Object) routes a target to the component's typed inject
 * method by its runtime class. All injections through the same Injector share the single network
 * manager the module creates on first request.
 */
package com.dralatix.core.dagger;

import com.dralatix.conference.beacons.QMBeaconsComponent;
import com.dralatix.conference.beacons.service.QMBeaconManager;
import com.dralatix.conference.sessioncheckin.QMSessionCheckInComponent;
import com.dralatix.conference.social.service.QMSocialNetworkHelperImpl;
import com.dralatix.core.conference.navigation.QMComponentNavigator;
import com.dralatix.core.networking.NetworkManagerInterface;
import com.dralatix.core.networking.QMNetworkManager;
import com.dralatix.quickstart.configuration.QMQuickEvent;

import dagger.Component;
import dagger.Module;
import dagger.Provides;

/**
 * Fills the @Inject fields of the event's objects (the network manager, the component navigator)
 * through a Dagger component built for one event.
 */
public class Injector {

    private final InjectorComponent mComponent;

    public Injector(QMQuickEvent qmQuickEvent) {
        mComponent = DaggerInjector_InjectorComponent.builder().eventModule(new EventModule(qmQuickEvent)).build();
    }

    public void inject(Object target) {
        // Checks run in this order and only the first match is injected; a target of any other
        // type is left untouched.
        if (target instanceof QMSocialNetworkHelperImpl) {
            mComponent.inject((QMSocialNetworkHelperImpl) target);
        } else if (target instanceof QMBeaconManager) {
            mComponent.inject((QMBeaconManager) target);
        } else if (target instanceof QMSessionCheckInComponent) {
            mComponent.inject((QMSessionCheckInComponent) target);
        } else if (target instanceof QMBeaconsComponent) {
            mComponent.inject((QMBeaconsComponent) target);
        }
    }

    @Component(modules = EventModule.class)
    interface InjectorComponent {
        void inject(QMSocialNetworkHelperImpl target);

        void inject(QMBeaconManager target);

        void inject(QMSessionCheckInComponent target);

        void inject(QMBeaconsComponent target);
    }

    @Module
    static class EventModule {

        private final QMQuickEvent mQuickEvent;
        /**
         * Created on first request and reused afterwards; the synchronized provider keeps two
         * threads asking at once from building two managers.
         */
        private NetworkManagerInterface mNetworkManager;

        EventModule(QMQuickEvent qmQuickEvent) {
            mQuickEvent = qmQuickEvent;
        }

        @Provides
        synchronized NetworkManagerInterface provideNetworkManager() {
            if (mNetworkManager == null) {
                mNetworkManager = new QMNetworkManager(mQuickEvent);
            }
            return mNetworkManager;
        }

        @Provides
        QMComponentNavigator provideComponentNavigator() {
            return new QMComponentNavigator(mQuickEvent);
        }
    }
}
