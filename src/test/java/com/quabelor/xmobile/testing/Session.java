package com.quabelor.xmobile.testing;

import android.app.Activity;

import com.quabelor.stubserver.StubServer;
import com.quabelor.xmobile.R;
import com.quabelor.xmobile.start.AppDriver;

/** Starts the app from its launcher and logs in to the stand-in server, as job 1 does; the tests of later jobs begin here. */
public final class Session {

    private Session() {
    }

    /** Logs the user in with hostname and password and returns the screen the app settles on (the alerts inbox). */
    public static Activity login(StubServer server, String user, String password) {
        Activity screen = AppDriver.launch(20_000);
        AppDriver.type(screen, 0, server.hostForLogin());
        AppDriver.click(screen, screen.getString(R.string.continue_button));
        screen = AppDriver.follow(screen, 20_000);
        AppDriver.type(screen, 0, user);
        AppDriver.type(screen, 1, password);
        AppDriver.click(screen, screen.getString(R.string.log_in_button));
        screen = AppDriver.follow(screen, 30_000);
        // on a busy machine the login's calls can outlast follow()'s quiet period: follow on while it completes
        for (int i = 0; i < 5 && screen instanceof com.quabelor.xmobile.login.mvvm.LoginActivityMvvm; i++) {
            screen = AppDriver.follow(screen, 10_000);
        }
        return screen;
    }
}
