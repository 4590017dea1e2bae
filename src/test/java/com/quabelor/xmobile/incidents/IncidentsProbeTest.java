package com.quabelor.xmobile.incidents;

import android.app.Activity;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.quabelor.stubserver.StubServer;
import com.quabelor.xmobile.R;
import com.quabelor.xmobile.start.AppDriver;
import com.quabelor.xmobile.testing.Session;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class IncidentsProbeTest {
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void probe() {
        ShadowLog.setLoggable("Glide", android.util.Log.VERBOSE);
        ShadowLog.setLoggable("Engine", android.util.Log.VERBOSE);
        ShadowLog.setLoggable("DecodeJob", android.util.Log.VERBOSE);
        Activity screen = Session.login(server, "ada", "secret1");
        screen = AppDriver.drawer(screen, R.id.nav_incidents, 3_000);
        Screen.waitForText(screen, "Payments API latency", 10_000);
        AppDriver.tap(screen, "Payments API latency");
        Screen.waitForText(screen, "#inc-payments", 10_000);
        Screen.idle(4000);
        RecyclerView list = screen.findViewById(R.id.incident_collaboration_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            ImageView icon = list.getChildAt(i).findViewById(R.id.channel_icon);
            System.out.println("ICON " + i + " " + icon.getDrawable() + " " + icon.getWidth() + "x" + icon.getHeight());
        }
        System.out.println(AppDriver.describe(screen));
        System.out.println(server.requests);
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) if (item.tag.contains("Glide") || item.tag.contains("Engine") || item.tag.contains("Decode") || (item.throwable != null)) System.out.println("LOG " + item.tag + " " + item.msg + " " + item.throwable);
    }
}
