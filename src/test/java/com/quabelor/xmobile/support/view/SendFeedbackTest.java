/*
 * Logs in, opens the feedback screen from settings and drives its form. One test fills in body and
 * email, sends, and checks the recorded support request, the identity's email and two custom
 * fields. The other test checks the validation errors and that submit stays disabled. A stub
 * server runs for each test. sent() reads the list of created requests kept by the support SDK's
 * request provider, and each test compares against that list's size taken before acting.
 */
package com.quabelor.xmobile.support.view;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.google.android.material.textfield.TextInputLayout;
import com.quabelor.stubserver.StubServer;
import com.quabelor.xmobile.R;
import com.quabelor.xmobile.start.AppDriver;
import com.quabelor.xmobile.testing.Session;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zendesk.core.AnonymousIdentity;
import zendesk.core.Zendesk;
import zendesk.support.CreateRequest;
import zendesk.support.CustomField;
import zendesk.support.Support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 31: send feedback from settings; the support-ticket SDK's stand-in records the request it is given. */
@RunWith(RobolectricTestRunner.class)
public class SendFeedbackTest {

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
    public void feedbackTypedInTheFormIsSentAsASupportTicket() {
        Activity screen = openFeedback();
        // The list may already hold requests, so counts are compared with this starting size.
        int before = sent().size();

        // Index 0 is the body field and index 1 the email field.
        AppDriver.type(screen, 0, "The inbox is great.");
        AppDriver.type(screen, 1, "ada@example.com");
        View submit = screen.findViewById(R.id.button_submit);
        // Validation runs after typing, so this polls until the button is enabled.
        waitFor(submit::isEnabled);
        AppDriver.click(screen, screen.getString(R.string.send));
        // The success snackbar text marks that sending has completed.
        waitFor(() -> AppDriver.visibleTexts(screen.getWindow().getDecorView())
                .contains(screen.getString(R.string.send_feedback_snackbar_success)));

        List<CreateRequest> sent = sent();
        assertEquals(before + 1, sent.size());
        // The newest entry is the request just sent.
        CreateRequest ticket = sent.get(sent.size() - 1);
        assertEquals("The inbox is great.", ticket.getDescription());
        assertEquals("ada@example.com", ((AnonymousIdentity) Zendesk.INSTANCE.getIdentity()).getEmail());
        Map<Long, Object> fields = new HashMap<>();
        // The custom fields are gathered into a map by id; if an id repeats, its last value wins.
        for (CustomField f : ticket.getCustomFields()) fields.put(f.getId(), f.getValue());
        // This field carries the login user name and the next one the host entered at login.
        assertEquals("ada", fields.get(360040852011L));
        assertEquals(server.hostForLogin(), fields.get(23038295L));
        // the form is emptied for the next one
        assertEquals("", ((android.widget.TextView) screen.findViewById(R.id.edittext_feedback_body)).getText().toString());
    }

    @Test
    public void anEmptyBodyOrABadAddressIsRefusedWithItsMessage() {
        Activity screen = openFeedback();
        int before = sent().size();
        TextInputLayout body = screen.findViewById(R.id.til_feedback_body);
        TextInputLayout email = screen.findViewById(R.id.til_feedback_email);
        View submit = screen.findViewById(R.id.button_submit);

        // Typing text and then only spaces changes the body, so the empty-input error appears for
        // a blank body.
        AppDriver.type(screen, 0, "Something");
        AppDriver.type(screen, 0, "   ");
        AppDriver.type(screen, 1, "ada.example.com");
        waitFor(() -> body.getError() != null && email.getError() != null);
        assertEquals(screen.getString(R.string.send_feedback_empty_input), body.getError().toString());
        assertEquals(screen.getString(R.string.send_feedback_invalid_email), email.getError().toString());
        assertFalse(submit.isEnabled());

        // An empty address gets its own message, different from the one for an invalid address.
        AppDriver.type(screen, 1, "");
        // A null error is mapped to "" so that contentEquals is never given null.
        waitFor(() -> screen.getString(R.string.send_feedback_empty_email).contentEquals(email.getError() == null ? "" : email.getError()));
        AppDriver.type(screen, 0, "Now with words");
        AppDriver.type(screen, 1, "ada@example.com");
        waitFor(() -> body.getError() == null && email.getError() == null && submit.isEnabled());
        // Submit was never clicked, so nothing was sent during validation.
        assertEquals(before, sent().size());
    }

    private Activity openFeedback() {
        Activity settings = AppDriver.drawer(Session.login(server, "ada", "secret1"), R.id.nav_settings, 8_000);
        AppDriver.tap(settings, settings.getString(R.string.settings_send_feedback));
        // Waits for the feedback activity the tap opened, passing 6_000 as the limit.
        Activity screen = AppDriver.follow(settings, 6_000);
        assertTrue(AppDriver.describe(screen), screen instanceof FeedbackActivity);
        return screen;
    }

    private static List<CreateRequest> sent() {
        return Support.INSTANCE.provider().requestProvider().getCreatedRequests();
    }

    private static void waitFor(java.util.function.BooleanSupplier condition) {
        // At most 100 rounds of idling plus 50 ms, about 5 s.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            AppDriver.sleep(50);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
