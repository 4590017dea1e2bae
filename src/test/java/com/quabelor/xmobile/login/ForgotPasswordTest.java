/*
 * Drives the app from the launcher to the password screen against a StubServer and opens the
 * forgot-password page. The test then plays the WebView: Robolectric's shadow hands over the app's
 * WebViewClient and its "Android" JavaScript bridge, which the test calls by reflection as the
 * page's script would. In the first test, the page comes from the expected URL and its served HTML
 * really calls the bridge. Reporting completion must then return the app to the password screen
 * with its notice. In the second test, the same report comes from a page on another port, and the
 * app must stay on the reset page.
 */
package com.quabelor.xmobile.login;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.quabelor.stubserver.StubServer;
import com.quabelor.xmobile.R;
import com.quabelor.xmobile.login.mvvm.ForgotPasswordFragment;
import com.quabelor.xmobile.login.mvvm.ShowQuabeLorLoginFragment;
import com.quabelor.xmobile.start.AppDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 4: the forgot-password page, reached from the password screen, and the way back to it. */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The password screen, reached from the launcher through the hostname screen. */
    private Activity passwordScreen() {
        // Types the server's login address on the hostname screen and continues; AppDriver.follow
        // returns the activity the app ends on.
        Activity screen = AppDriver.launch(20_000);
        AppDriver.type(screen, 0, server.hostForLogin());
        AppDriver.click(screen, screen.getString(R.string.continue_button));
        return AppDriver.follow(screen, 20_000);
    }

    private static Fragment shown(Activity screen) {
        return ((FragmentActivity) screen).getSupportFragmentManager().findFragmentById(R.id.main_content_frame);
    }

    /** The page loads as the app asked (the test plays the WebView) and the page's script reports the reset done. */
    private static void finishReset(WebView webView, String pageUrl) throws Exception {
        // Events go in the order of a real load, start then finish, so the client has seen the
        // page's URL before the bridge is called.
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onPageStarted(webView, pageUrl, null);
        client.onPageFinished(webView, pageUrl);
        Object bridge = shadowOf(webView).getJavascriptInterface("Android");
        Method complete = bridge.getClass().getMethod("forgotPasswordComplete", String.class);
        // setAccessible lets reflection invoke the method even when the bridge's class is not
        // public.
        complete.setAccessible(true);
        complete.invoke(bridge, "sent");
    }

    @Test
    public void forgotPasswordOpensTheResetPageAndComesBackWithANotice() throws Exception {
        Activity screen = passwordScreen();
        AppDriver.click(screen, screen.getString(R.string.event_type_forgot_password));
        screen = AppDriver.follow(screen, 5_000);

        assertTrue(AppDriver.describe(screen), shown(screen) instanceof ForgotPasswordFragment);
        WebView webView = screen.findViewById(R.id.fpWebView);
        // The app must load the server's reset path with client=android on the same host the user
        // typed.
        String pageUrl = server.hostForLogin() + "/quabelor/passwords/reset?client=android";
        assertEquals(pageUrl, shadowOf(webView).getLastLoadedUrl());
        // Fetches the page straight from the server to check that it contains the bridge call the
        // test is about to imitate.
        HttpURLConnection page = (HttpURLConnection) new URL(pageUrl).openConnection();
        try (InputStream in = page.getInputStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("Android.forgotPasswordComplete"));
        }

        finishReset(webView, pageUrl);
        screen = AppDriver.follow(screen, 5_000);

        assertTrue(AppDriver.describe(screen), shown(screen) instanceof ShowQuabeLorLoginFragment);
        // The notice counts only if its text is among the texts visible on the screen.
        assertTrue(AppDriver.describe(screen), AppDriver.visibleTexts(screen.getWindow().getDecorView())
                .contains(screen.getString(R.string.xm_forgot_password_snackbar_message)));
    }

    @Test
    public void aPageFromAnotherOriginCannotEndTheReset() throws Exception {
        Activity screen = passwordScreen();
        AppDriver.click(screen, screen.getString(R.string.event_type_forgot_password));
        screen = AppDriver.follow(screen, 5_000);

        // the reset page sent the WebView elsewhere (another port is another origin), and that page calls the bridge
        finishReset(screen.findViewById(R.id.fpWebView), "http://127.0.0.1:" + (server.port() + 1) + "/quabelor/passwords/reset");
        // With the server on port 8080, the report comes from 8081; after the shorter wait, the
        // reset fragment must still be shown.
        screen = AppDriver.follow(screen, 2_000);

        assertTrue(AppDriver.describe(screen), shown(screen) instanceof ForgotPasswordFragment);
    }
}
