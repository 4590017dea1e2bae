/*
 * Covers the single sign-on path. enableSso writes flags into the server's "sso" state, so
 * confirming the host leads to the SAML fragment, whose WebView is sent to the server's
 * /sso/login. Robolectric's WebView loads nothing. The tests therefore fetch pages with
 * HttpURLConnection, put the Set-Cookie values into CookieManager, and report page events to the
 * app's WebViewClient. One run must end in the inbox with an SSO account for "ada". Without
 * cookies, the run must show a toast, stay on the SAML page and leave no current account. The menu
 * must switch to the password login with the forgot-password link hidden.
 */
package com.quabelor.xmobile.login;

import android.app.Activity;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.quabelor.stubserver.StubServer;
import com.quabelor.xmobile.QuabeLorApplication;
import com.quabelor.xmobile.R;
import com.quabelor.xmobile.alerts.AlertsActivityMvvm;
import com.quabelor.xmobile.login.mvvm.ShowQuabeLorLoginFragment;
import com.quabelor.xmobile.login.mvvm.saml.ShowSamlAuthenticationFragment;
import com.quabelor.xmobile.sharedpreferences.model.Account;
import com.quabelor.xmobile.start.AppDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 2: single sign-on through the identity provider's page in the login WebView. */
@RunWith(RobolectricTestRunner.class)
public class SamlLoginTest {

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Turns single sign-on on for the organisation, with the server's sign-in page as its address. */
    private String enableSso() {
        // The sign-on address and the audience both point at the server's own login host; the
        // address is returned so the test can compare it with the WebView's last URL.
        String signOnUrl = server.hostForLogin() + "/sso/login";
        ((ObjectNode) server.state.get("sso")).put("samlEnabled", true).put("androidSamlEnabled", true)
                .put("singleSignOnUrl", signOnUrl).put("audience", server.hostForLogin());
        return signOnUrl;
    }

    /** The hostname screen, with the server's address typed in and confirmed. */
    private Activity confirmHost() {
        // Confirming the host is the step after which the app reads the SSO settings; the screen
        // returned is where the WebView lives.
        Activity screen = AppDriver.launch(20_000);
        AppDriver.type(screen, 0, server.hostForLogin());
        AppDriver.click(screen, screen.getString(R.string.continue_button));
        return AppDriver.follow(screen, 20_000);
    }

    @Test
    public void signingInOnTheSsoPageLogsInAndOpensTheInbox() throws Exception {
        String signOnUrl = enableSso();
        Activity screen = confirmHost();

        // the WebView was sent to the organisation's sign-on page; Robolectric's WebView loads nothing, so the test
        // plays the browser: it fetches the page, submits its form and hands the cookies the server set to the
        // CookieManager, then reports the loads to the app's WebViewClient
        WebView webView = screen.findViewById(R.id.ssoAuthWebView);
        assertNotNull(AppDriver.describe(screen), webView);
        // The app must have pointed the WebView at exactly the configured sign-on address.
        assertEquals(signOnUrl, shadowOf(webView).getLastLoadedUrl());
        assertTrue(fetch(signOnUrl, null).contains("Single sign-on"));
        // The SAML endpoint under the mobile path, with login=ada as the query the server
        // receives.
        String samlUrl = server.hostForLogin() + StubServer.MOBILE + "spg/SSO.saml2?login=ada";
        List<String> cookies = new java.util.ArrayList<>();
        // Only this fetch collects cookies; whatever the server set here is what a browser would
        // keep after signing in.
        fetch(samlUrl, cookies);
        // Cookies are stored under samlUrl before the client hears of the load, so they are
        // already in CookieManager when the page finishes.
        for (String cookie : cookies) CookieManager.getInstance().setCookie(samlUrl, cookie);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Started, resource and finished are reported in the order of a real load of the same URL.
        client.onPageStarted(webView, samlUrl, null);
        client.onLoadResource(webView, samlUrl);
        client.onPageFinished(webView, samlUrl);
        screen = AppDriver.follow(screen, 30_000);

        assertTrue(AppDriver.describe(screen), screen instanceof AlertsActivityMvvm);
        Account account = ((QuabeLorApplication) screen.getApplication()).getSharedPreferencesManager().getCurrentAccount();
        assertEquals("ada", account.getUsername());
        // The saved account must be marked as an SSO account, not only named "ada".
        assertTrue(account.isSSOAccount());
    }

    @Test
    public void withoutTheSignInCookiesTheAppStaysOnTheSsoPage() {
        enableSso();
        Activity screen = confirmHost();
        WebView webView = screen.findViewById(R.id.ssoAuthWebView);

        // the sign-on endpoint loads, but the identity provider set no cookies (the user did not sign in)
        String samlUrl = server.hostForLogin() + StubServer.MOBILE + "spg/SSO.saml2";
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Here there is no onPageStarted, no login query and no cookie in CookieManager, so the
        // finished page carries no sign-in.
        client.onLoadResource(webView, samlUrl);
        client.onPageFinished(webView, samlUrl);
        screen = AppDriver.follow(screen, 1_000);

        // The refusal is shown as a toast with the cannot-connect text.
        assertEquals(screen.getString(R.string.cannot_connect_sso_dialog), ShadowToast.getTextOfLatestToast());
        assertTrue(AppDriver.describe(screen), shown(screen) instanceof ShowSamlAuthenticationFragment);
        // A null current account shows that nothing was saved from the failed sign-in.
        assertNull(((QuabeLorApplication) screen.getApplication()).getSharedPreferencesManager().getCurrentAccount());
    }

    @Test
    public void theMenuTurnsToTheAppsOwnLoginWithoutTheForgotPasswordLink() {
        enableSso();
        Activity screen = confirmHost();

        // Picks the login_with_xm item from the activity's options menu.
        AppDriver.menu(screen, R.id.login_with_xm);
        screen = AppDriver.follow(screen, 2_000);

        assertTrue(AppDriver.describe(screen), shown(screen) instanceof ShowQuabeLorLoginFragment);
        // On this path the forgot-password link must be GONE, not merely invisible.
        assertEquals(View.GONE, screen.findViewById(R.id.forgotPassword).getVisibility());
    }

    private static Fragment shown(Activity screen) {
        return ((FragmentActivity) screen).getSupportFragmentManager().findFragmentById(R.id.main_content_frame);
    }

    /** GETs the URL; the Set-Cookie headers of the answer go to cookies when given. */
    private static String fetch(String url, List<String> cookies) throws IOException {
        // The status must be 200 before the body is read, so a redirect or error page fails here.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, connection.getResponseCode());
        if (cookies != null) {
            // The status line comes under a null header name; equalsIgnoreCase returns false for
            // it, so only Set-Cookie values are kept, in the order the headers gave them.
            connection.getHeaderFields().forEach((name, values) -> {
                if ("Set-Cookie".equalsIgnoreCase(name)) cookies.addAll(values);
            });
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
