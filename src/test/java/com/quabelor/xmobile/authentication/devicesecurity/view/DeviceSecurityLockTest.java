package com.quabelor.xmobile.authentication.devicesecurity.view;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.os.Looper;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.quabelor.stubserver.StubServer;
import com.quabelor.xmobile.QuabeLorApplication;
import com.quabelor.xmobile.R;
import com.quabelor.xmobile.alerts.AlertsActivityMvvm;
import com.quabelor.xmobile.login.mvvm.LoginActivityMvvm;
import com.quabelor.xmobile.start.AppDriver;
import com.quabelor.xmobile.testing.Session;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.util.ReflectionHelpers;
import org.threeten.bp.Instant;
import org.threeten.bp.temporal.ChronoUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 30: the organisation's device-security lock, asked at login completion and on resume after its timeout. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSecurityLockTest {

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start();
        // the organisation locks the app after 5 minutes; the device has a screen lock
        ObjectNode config = (ObjectNode) server.state.path("organization").path("config");
        config.put("mobilePINLockEnabled", true);
        config.put("mobilePINLockTimeout", 5);
        KeyguardManager keyguard = (KeyguardManager) RuntimeEnvironment.getApplication().getSystemService(Context.KEYGUARD_SERVICE);
        shadowOf(keyguard).setIsDeviceSecure(true);
    }

    @After
    public void stopServer() {
        server.stop();
        ShadowBiometricPrompt.reset();
    }

    @Test
    public void loginAsksForTheDeviceLockBeforeTheInboxOpens() {
        Activity screen = Session.login(server, "ada", "secret1");

        assertTrue(AppDriver.describe(screen), screen instanceof DeviceSecurityAuthenticationActivity);
        assertTrue(AppDriver.visibleTexts(screen.getWindow().getDecorView())
                .contains(screen.getString(R.string.device_security_authentication_title)));
        assertEquals(0, ((QuabeLorApplication) screen.getApplication()).getSharedPreferencesManager().getActiveAccounts().size());

        // the user cancels the first prompt: the screen shows its explanation and button again
        String button = screen.getString(R.string.device_security_authentication_button);
        AppDriver.click(screen, button);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowBiometricPrompt.cancelCurrentSession();
        for (int i = 0; i < 100 && !AppDriver.visibleTexts(screen.getWindow().getDecorView()).contains(button); i++) {
            AppDriver.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(AppDriver.describe(screen), AppDriver.visibleTexts(screen.getWindow().getDecorView()).contains(button));

        AppDriver.click(screen, button);
        screen = unlock(screen);

        assertTrue(AppDriver.describe(screen), screen instanceof AlertsActivityMvvm);
        assertEquals(1, ((QuabeLorApplication) screen.getApplication()).getSharedPreferencesManager().getActiveAccounts().size());
        assertTrue(((QuabeLorApplication) screen.getApplication()).getAppLevelSharedPreferencesManager().isDeviceSecurityAuthenticated());
    }

    @Test
    public void aScreenResumedAfterTheTimeoutAsksAgainAndACancelledUnlockReturnsToLogin() {
        Activity screen = Session.login(server, "ada", "secret1");
        AppDriver.click(screen, screen.getString(R.string.device_security_authentication_button));
        Activity inbox = unlock(screen);
        assertTrue(AppDriver.describe(inbox), inbox instanceof AlertsActivityMvvm);

        // back within the timeout: no question
        assertSame(inbox, leaveAndComeBack(inbox, 4));

        // back after the timeout: the device lock is asked for at once
        Activity lock = leaveAndComeBack(inbox, 6);
        assertTrue(AppDriver.describe(lock), lock instanceof DeviceSecurityAuthenticationActivity);
        assertNotNull(ShadowBiometricPrompt.getCurrentPrompt());

        // the user backs out of the prompt: the app returns to login
        ShadowBiometricPrompt.cancelCurrentSession();
        lock.finish();
        Activity after = AppDriver.follow(AppDriver.returnResult(lock), 20_000);
        assertTrue(AppDriver.describe(after), after instanceof LoginActivityMvvm);
        assertTrue(inbox.isFinishing());
    }

    /**
     * Plays the device's part in the system's credential prompt (the user unlocks), then follows the app on. The
     * inbox, the first screen with the lock mixin, asks once more: no unlock time is recorded until a mixin screen
     * gets the prompt's result.
     */
    private static Activity unlock(Activity lock) {
        while (lock instanceof DeviceSecurityAuthenticationActivity) {
            shadowOf(Looper.getMainLooper()).idle();
            ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
            for (int i = 0; i < 100 && !lock.isFinishing(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                AppDriver.sleep(20);
            }
            assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());
            lock = AppDriver.follow(AppDriver.returnResult(lock), 30_000);
            // back at login, its completion goes on (its calls may outlast follow()'s quiet period)
            for (int i = 0; i < 5 && lock instanceof LoginActivityMvvm; i++) lock = AppDriver.follow(lock, 10_000);
        }
        return lock;
    }

    /** The user leaves the screen and comes back after the given minutes; returns the screen the app then shows. */
    private static Activity leaveAndComeBack(Activity screen, int minutes) {
        ActivityController<?> controller = ReflectionHelpers.getField(shadowOf(screen), "controller");
        controller.pause().stop();
        ((QuabeLorApplication) screen.getApplication()).getAppLevelSharedPreferencesManager()
                .setLastInteraction(Instant.now().minus(minutes, ChronoUnit.MINUTES));
        controller.restart().resume();
        return AppDriver.follow(screen, 6_000);
    }
}
