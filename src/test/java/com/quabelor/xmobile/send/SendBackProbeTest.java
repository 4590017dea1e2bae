package com.quabelor.xmobile.send;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.quabelor.stubserver.StubServer;
import com.quabelor.xmobile.R;
import com.quabelor.xmobile.start.AppDriver;
import com.quabelor.xmobile.testing.Session;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SendBackProbeTest {
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    static void frags(androidx.fragment.app.FragmentManager fm, String ind) {
        for (Fragment f : fm.getFragments()) {
            System.out.println(ind + f.getClass().getSimpleName() + " tag=" + f.getTag() + " state=" + f.getLifecycle().getCurrentState() + " view=" + (f.getView() != null) + " attachedView=" + (f.getView() != null && f.getView().getParent() != null) + " hidden=" + f.isHidden() + " detached=" + f.isDetached());
            if (f.isAdded()) frags(f.getChildFragmentManager(), ind + "  ");
        }
    }

    @Test
    public void probe() {
        Activity screen = Session.login(server, "ada", "secret1");
        screen = AppDriver.drawer(screen, R.id.nav_send, 10_000);
        AppDriver.tap(screen, "Forms");
        screen = AppDriver.follow(screen, 1500);
        AppDriver.tap(screen, "General Announcement");
        screen = AppDriver.follow(screen, 3000);
        frags(((FragmentActivity) screen).getSupportFragmentManager(), "");
        screen.onBackPressed();
        screen = AppDriver.follow(screen, 3000);
        frags(((FragmentActivity) screen).getSupportFragmentManager(), "");
        androidx.viewpager.widget.ViewPager pager = screen.findViewById(R.id.view_pager);
        System.out.println("pager children " + pager.getChildCount() + " adapter " + (pager.getAdapter() == null ? -1 : pager.getAdapter().getCount()) + " current " + pager.getCurrentItem() + " w " + pager.getWidth());
        System.out.println(AppDriver.describe(screen));
    }
}
