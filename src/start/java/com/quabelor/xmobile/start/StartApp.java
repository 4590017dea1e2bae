package com.quabelor.xmobile.start;

import android.app.Activity;

import com.quabelor.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The app's start here (README): starts the stand-in server, launches the app from its launcher activity under
 * Robolectric, prints what the screen shows and writes a PNG of it to target/start-screen.png.
 * JUnit is only the vehicle that gives Robolectric its sandbox.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(StartApp.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start();
        System.out.println("stand-in server: type " + server.hostForLogin() + " on the hostname screen");
        Activity screen = AppDriver.launch(20_000);
        System.out.print(AppDriver.describe(screen));
        File png = new File("target/start-screen.png");
        AppDriver.screenshot(screen, png);
        System.out.println("screenshot: " + png.getPath());
        server.stop();
    }
}
