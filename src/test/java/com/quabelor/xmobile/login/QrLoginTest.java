package com.quabelor.xmobile.login;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.quabelor.stubserver.StubServer;
import com.quabelor.xmobile.QuabeLorApplication;
import com.quabelor.xmobile.R;
import com.quabelor.xmobile.alerts.AlertsActivityMvvm;
import com.quabelor.xmobile.sharedpreferences.model.Account;
import com.quabelor.xmobile.start.AppDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 3: log in by scanning a QR code on the hostname screen. There is no camera here: the scanned text is handed to
 * the scanner's view model as the barcode detector does. A QR code names a host under service.example (port dropped);
 * the test routes that domain to the stand-in server as a web proxy would, through Java's standard proxy settings
 * (127.0.0.1 itself is never proxied).
 */
@RunWith(RobolectricTestRunner.class)
public class QrLoginTest {

    private static final String QR_HOST = "http://acme.service.example";

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        ((ObjectNode) server.state.get("qrCodes")).put("c0de", "ada");
        // a phone with a camera, and the app may use it
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    @After
    public void stopServer() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop();
    }

    /** The scanner, opened from the hostname screen's button. */
    private Activity scanner() {
        Activity screen = AppDriver.launch(20_000);
        AppDriver.click(screen, screen.getString(R.string.scan_qr_title));
        return AppDriver.follow(screen, 5_000);
    }

    private static QRScannerViewModel viewModel(Activity screen) {
        Fragment shown = ((FragmentActivity) screen).getSupportFragmentManager().findFragmentById(R.id.main_content_frame);
        assertTrue(AppDriver.describe(screen), shown instanceof QRScannerFragment);
        return (QRScannerViewModel) ((QRScannerFragment) shown).getViewModel();
    }

    @Test
    public void scanningALoginCodeLogsInAndOpensTheInbox() {
        Activity screen = scanner();

        viewModel(screen).onQrCodeScanned(QR_HOST + StubServer.MOBILE + "oauth2/token?grant_type=qr&code=c0de");
        screen = AppDriver.follow(screen, 30_000);

        assertTrue(AppDriver.describe(screen), screen instanceof AlertsActivityMvvm);
        Account account = ((QuabeLorApplication) screen.getApplication()).getSharedPreferencesManager().getCurrentAccount();
        assertEquals(QR_HOST, account.getHost());
        assertEquals("ada", account.getUsername());
    }

    @Test
    public void codesOfOtherHostsAndSpentCodesAreRefused() {
        Activity screen = scanner();
        int seen = server.requests.size();

        viewModel(screen).onQrCodeScanned("http://acme.elsewhere.example" + StubServer.MOBILE + "oauth2/token?code=c0de");
        AppDriver.follow(screen, 500);
        assertEquals(screen.getString(R.string.invalid_qr_code), ShadowToast.getTextOfLatestToast());
        assertEquals(seen, server.requests.size());

        viewModel(screen).onQrCodeScanned(QR_HOST + StubServer.MOBILE + "oauth2/token?grant_type=qr&code=spent");
        AppDriver.follow(screen, 1_000);
        assertEquals(screen.getString(R.string.invalid_qr_code), ShadowToast.getTextOfLatestToast());
        assertTrue(server.requests.get(server.requests.size() - 1).contains("code=spent"));
        assertFalse(screen instanceof AlertsActivityMvvm);
    }
}
