/*
 * Runs a delayed license and integrity check for the app and signs every user out if it fails.
 * onCreate initialises the SDK, dependency injection and preferences, then wires the integrity
 * service to the license checker's connectivity and availability callbacks. It schedules one
 * message on a background HandlerThread. When that message fires, three Singles are zipped: first
 * connectivity callback, first availability callback, and current availability. If the combined
 * result is false or the chain errors, the API client is marked offline and the user list is
 * emptied.
 */
package com.mimetec.stalkertv.app;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.mimetec.sdk.SdkInitializer;
import com.mimetec.guard.IntegrityGuard;
import com.mimetec.stalkertv.users.User;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.HasActivityInjector;
import dagger.android.HasBroadcastReceiverInjector;
import dagger.android.HasServiceInjector;

import java.util.ArrayList;
import java.util.Random;

import unnamed.AppComponent;
import unnamed.LicenseChecker;
import unnamed.ServiceHolder;
import unnamed.JobDispatcher;
import unnamed.StalkerApiClient;
import unnamed.SessionManager;
import unnamed.Preferences;
import unnamed.ConfigProvider;

import rx.Single;
import rx.SingleSubscriber;

/**
 * Supplies the Dagger dispatching injectors for activities, receivers and services; the three
 * fields are filled by the inject call in onCreate.
 */
public class App extends Application implements HasActivityInjector, HasBroadcastReceiverInjector, HasServiceInjector {
    // Random delay before the startup checks run
    private static final int startDelay = new Random().nextInt(900001) + 900000;
    /**
     * Null until onCreate assigns it, so getInstance must not be relied on earlier.
     */
    private static App instance;

    public DispatchingAndroidInjector<BroadcastReceiver> broadcastReceiverInjector;
    public DispatchingAndroidInjector<Activity> activityInjector;
    public DispatchingAndroidInjector<Service> serviceInjector;

    public static App getInstance() {
        return instance;
    }

    private Single<Boolean> observeConnectivity() {
        return Single.create((Single.OnSubscribe<Boolean>) this::listenConnectivity);
    }

    private void listenConnectivity(SingleSubscriber emitter) {
        LicenseChecker.getInstance(this).addConnectivityListener(result -> emitConnectivity(emitter, result));
    }

    /**
     * onSuccess is followed by unsubscribe, so only the first listener callback reaches the
     * subscriber; later callbacks fail the isUnsubscribed guard and are dropped.
     */
    private static void emitConnectivity(SingleSubscriber emitter, boolean value) {
        if (!emitter.isUnsubscribed()) {
            emitter.onSuccess(value);
            emitter.unsubscribe();
        }
    }

    private Single<Boolean> observeAvailability() {
        return Single.create((Single.OnSubscribe<Boolean>) this::listenAvailability);
    }

    private void listenAvailability(SingleSubscriber emitter) {
        LicenseChecker.getInstance(this)
                .addAvailabilityListener(licenseLive -> emitAvailability(emitter, licenseLive));
    }

    private static void emitAvailability(SingleSubscriber emitter, boolean value) {
        if (!emitter.isUnsubscribed()) {
            emitter.onSuccess(value);
            emitter.unsubscribe();
        }
    }

    /**
     * Single.just reads isAvailable when this method is called, which is when the zip is built in
     * handleStartupMessage, not when the Single is subscribed.
     */
    private Single<Boolean> currentAvailability() {
        return Single.just(LicenseChecker.getInstance(this).isAvailable());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        SdkInitializer.init(this, "ministra",
                ConfigProvider.getConfig());
        instance = this;
        // Fills the injector fields; the three injector getters return null until this runs.
        AppComponent.builder().application(this).build().inject(this);
        JobDispatcher.getInstance(this).register("JobMessage");
        Preferences.init(this);
        IntegrityGuard sdk = ServiceHolder.getService();
        sdk.attach(this);
        sdk.connect(getApplicationContext());
        LicenseChecker licenseChecker = LicenseChecker.getInstance(this);
        licenseChecker.addConnectivityListener(sdk::onConnectivityChanged);
        licenseChecker.addAvailabilityListener(sdk::onAvailabilityChanged);
        // Seeds the service with the availability known now, before any availability callback
        // arrives.
        sdk.setAvailable(licenseChecker.isAvailable());
        // The handler's looper runs on this background thread, so handleStartupMessage and the zip
        // subscription run off the main thread.
        HandlerThread handlerThread = new HandlerThread("Main");
        handlerThread.start();
        Handler handler = new Handler(handlerThread.getLooper(),
                this::handleStartupMessage);
        // startDelay is nextInt(900001) plus 900000, i.e. 900000 to 1800000 ms, so the check fires
        // 15 to 30 minutes after launch.
        handler.sendEmptyMessageDelayed(0,
                startDelay);
    }

    private boolean handleStartupMessage(Message msg) {
        // Only message 0 is handled; returning false for other codes lets the Handler fall through
        // to its own handleMessage.
        if (msg.what == 0) {
            // The zip emits only after both listener Singles have produced their first value.
            Single.zip(observeConnectivity(), observeAvailability(),
                    currentAvailability(),
                    this::allChecksPassed).subscribe(this::resetSession,
                    this::resetSessionOnError);
            return true;
        }
        return false;
    }

    /**
     * All eight flags must be true; for example, connected and available but with an invalid
     * signature gives false.
     */
    private Boolean allChecksPassed(Boolean isConnected, Boolean isAvailable,
                                    Boolean isLiveAvailable) {
        IntegrityGuard sdk = ServiceHolder.getService();
        boolean licenseCheckPassed = sdk.isLicenseCheckPassed();
        boolean signatureValid = sdk.isSignatureValid(this);
        boolean installerValid = sdk.isInstallerValid();
        boolean checkSourceDirPassed = sdk.isSourceDirValid();
        boolean dataDirCheckPassed = sdk.isDataDirValid();
        return licenseCheckPassed && signatureValid && installerValid && checkSourceDirPassed &&
                dataDirCheckPassed && isConnected && isAvailable && isLiveAvailable;
    }

    /**
     * A true result leaves state untouched; false triggers the same reset as the error path.
     */
    private void resetSession(Boolean allChecksPass) {
        if (allChecksPass) return;
        StalkerApiClient.getInstance(this).markOffline();
        // The subject's value may be null, which skips the sign-out loop.
        ArrayList<User> userList = (ArrayList<User>) SessionManager.getInstance().getUsers().getValue();
        if (userList != null) {
            for (User user : userList) {
                user.signOut();
            }
        }
        // Publishing an empty list tells observers of the user subject that no users remain.
        SessionManager.getInstance().getUsers().onNext(new ArrayList<>());
    }

    /**
     * Any error in the zip chain, including one thrown inside allChecksPassed, leads to the same
     * reset as a failed check.
     */
    private void resetSessionOnError(Throwable throwable) {
        StalkerApiClient.getInstance(this).markOffline();
        ArrayList<User> userList = (ArrayList<User>) SessionManager.getInstance().getUsers().getValue();
        if (userList != null) {
            for (User user : userList) {
                user.signOut();
            }
        }
        SessionManager.getInstance().getUsers().onNext(new ArrayList<>());
    }

    @Override
    public AndroidInjector<BroadcastReceiver> broadcastReceiverInjector() {
        return broadcastReceiverInjector;
    }

    @Override
    public AndroidInjector<Activity> activityInjector() {
        return activityInjector;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public AndroidInjector<Service> serviceInjector() {
        return serviceInjector;
    }
}
