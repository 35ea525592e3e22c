/*
 * Runs the cookie consent plugin under Robolectric through the test Page, with the consent
 * document served by a local HTTP server. Each test reads the shipped capacitor.config.json and
 * points its localhost:8088 address at the server's port. Before starting, a test may swap the app
 * identifier or edit the served document. The server holds every answer on a latch, so a test
 * registers its listeners before it releases the start-up download; stopServing releases the latch
 * so that no handler stays blocked.
 */
package com.obdalio.capacitor.plugin.cookieconsent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.getcapacitor.JSObject;
import com.obdalio.fep.Page;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Drives the plugin through the bridge, with the consent document served on this machine. */
@RunWith(RobolectricTestRunner.class)
public class CookieConsentPluginTest {
    private static final String PLUGIN = "CookieConsent";
    /**
     * Counted down once; until then every request handler waits, whatever path it was asked for.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    private HttpServer server;
    private String document;
    private String config;

    @Before
    public void serveTheDocument() throws Exception {
        document = Files.readString(Path.of("stubs/consent/fep-app/202412.1.0/en.json"));
        // Port 0 lets the system pick a free port, which is read back below for the config.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        // Each answer is held back until the test releases it, so that the page can listen first.
        server.createContext("/", exchange -> {
            try {
                release.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // Only this one path is found; any other, such as the document for an unknown app
            // identifier, gets an empty 404.
            boolean found = exchange.getRequestURI().getPath().equals("/fep-app/202412.1.0/en.json");
            byte[] body = found ? document.getBytes(StandardCharsets.UTF_8) : new byte[0];
            exchange.sendResponseHeaders(found ? 200 : 404, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // Only the address is rewritten, so the tests run with the same settings the app ships
        // with.
        config = Files.readString(Path.of("src/main/assets/capacitor.config.json"))
                .replace("http://localhost:8088", "http://localhost:" + server.getAddress().getPort());
    }

    @After
    public void stopServing() {
        // Releasing first lets any handler still waiting finish, rather than stay blocked once the
        // server stops.
        release.countDown();
        server.stop(0);
    }

    /** Starts the app with the shipped config, pointed at this test's server and the given app. */
    private Page start(String appIdentifier) throws Exception {
        // Replaces every quoted "fep-app" in the config, so "" makes the config invalid and
        // "unknown-app" asks for a document the server lacks.
        return new Page(config.replace("\"fep-app\"", "\"" + appIdentifier + "\""));
    }

    private Page started() throws Exception {
        // The listener is added before the release, so the one script awaited is the initialized
        // event.
        var page = start("fep-app");
        page.listen(PLUGIN, "initialized");
        release.countDown();
        assertEquals(1, page.awaitScripts(1).size());
        return page;
    }

    private static JSObject answer(List<String> sent) {
        // A call must bring exactly one script, which is the call's answer.
        assertEquals(1, sent.size());
        return Page.answer(sent.get(0));
    }

    private static Object value(List<String> sent) throws Exception {
        // Plugin methods answer with data {value: ...}, and this reads that value.
        return answer(sent).getJSObject("data").get("value");
    }

    private static JSObject category(String id) {
        var options = new JSObject();
        options.put("category", id);
        return options;
    }

    @Test
    public void startsTheSdkAndTellsThePageEachStatus() throws Exception {
        var page = start("fep-app");
        // The download is still held here, so the status reads INITIALISING.
        assertEquals("INITIALISING", value(page.call(PLUGIN, "getInitializationStatus", null)));
        assertEquals(false, value(page.call(PLUGIN, "isInitialized", null)));
        page.listen(PLUGIN, "initializationStatusChanged");
        String initialized = page.listen(PLUGIN, "initialized");
        release.countDown();
        var events = page.awaitScripts(2);
        // The status event comes first and carries the status under data.data; the initialized
        // event follows and is matched by its callback id.
        assertEquals("INITIALISE_SUCCESSFUL", Page.answer(events.get(0)).getJSObject("data").getString("data"));
        assertEquals(initialized, Page.answer(events.get(1)).getString("callbackId"));
        assertEquals("INITIALISE_SUCCESSFUL", value(page.call(PLUGIN, "getInitializationStatus", null)));
        assertEquals(true, value(page.call(PLUGIN, "isInitialized", null)));
        // Nothing is stored on a fresh start, so the prompt is still wanted.
        assertEquals(true, value(page.call(PLUGIN, "getShouldShowConsentPrompt", null)));
    }

    @Test
    public void anInvalidConfigLeavesTheSdkUnstartedAndGuardedMethodsReject() throws Exception {
        // An empty appIdentifier makes the config invalid, and the status stays NOT_INITIALISED.
        var page = start("");
        assertEquals("NOT_INITIALISED", value(page.call(PLUGIN, "getInitializationStatus", null)));
        for (var method : List.of("getConsentPromptConfiguration", "openConsentSettingsScreen",
                "acceptAllCookies", "rejectAllCookies", "hasConsentFor", "getConsentStatus")) {
            // Every guarded method gets the same category option and must answer with success
            // false.
            assertFalse(method, answer(page.call(PLUGIN, method, category("C0002"))).getBool("success"));
        }
    }

    @Test
    public void aFailedStartGivesInitialiseFailed() throws Exception {
        // The document path for this identifier is not served, so the download gets a 404.
        var page = start("unknown-app");
        page.listen(PLUGIN, "initializationStatusChanged");
        release.countDown();
        assertEquals("INITIALISE_FAILED", answer(page.awaitScripts(1)).getJSObject("data").getString("data"));
    }

    @Test
    public void choicesOnThePromptScreensAreSavedAndRaiseConsentChanged() throws Exception {
        var page = started();
        String consentChanged = page.listen(PLUGIN, "consentChanged");
        page.call(PLUGIN, "showConsentPrompt", null);
        // The prompt is recognised by its title text among the shown views.
        assertTrue(Page.shownViews().stream().anyMatch(view -> view instanceof TextView text
                && "We value your privacy".contentEquals(text.getText())));
        // Tapping a button sends the consentChanged event as the only script.
        assertEquals(consentChanged, answer(page.tap("Reject all")).getString("callbackId"));
        assertEquals(false, value(page.call(PLUGIN, "hasConsentFor", category("C0002"))));

        page.call(PLUGIN, "openConsentSettingsScreen", null);
        // Performance is toggled before confirming; afterwards C0002 is granted while C0004 stays
        // refused.
        page.tap("Performance");
        assertEquals(consentChanged, answer(page.tap("Confirm my choices")).getString("callbackId"));
        assertEquals(true, value(page.call(PLUGIN, "hasConsentFor", category("C0002"))));
        assertEquals(false, value(page.call(PLUGIN, "hasConsentFor", category("C0004"))));
        // Once a choice is saved, the prompt is no longer wanted.
        assertEquals(false, value(page.call(PLUGIN, "getShouldShowConsentPrompt", null)));
    }

    @Test
    public void promptTextsFallBackWhereEmptyOrMissingAndJoinTheirParts() throws Exception {
        // A blank title, a padded additional description and the removed more-info and DPD title
        // texts exercise the fallbacks and the trimming.
        var changed = new JSONObject(document);
        changed.getJSONObject("bannerData").put("BannerTitle", "  ").put("BannerAdditionalDescription", " More ")
                .remove("AlertMoreInfoText");
        changed.getJSONObject("bannerData").remove("BannerDPDTitle");
        document = changed.toString();
        // Renames the config's fallback key, so dpdTitle has neither a framework text nor a
        // fallback and comes back empty.
        config = config.replace("\"BannerDPDTitle\"", "\"Unused\"");
        var texts = answer(started().call(PLUGIN, "getConsentPromptConfiguration", null)).getJSObject("data");
        assertEquals("Cookies", texts.getString("title"));
        // The trimmed additional description comes first and is joined to the main description by
        // a blank line.
        assertEquals("More\n\nWe use cookies to measure and improve this app.", texts.getString("content"));
        assertEquals("", texts.getString("dpdTitle"));
        // DPD parts are joined with single newlines.
        assertEquals("Store and access information on a device\nMeasure content performance", texts.getString("dpdContent"));
        assertEquals("Accept all", texts.getString("acceptAllButtonTitle"));
        assertEquals("Reject all", texts.getString("rejectAllButtonTitle"));
        assertEquals("Cookie settings", texts.getString("preferencesButtonTitle"));
    }

    @Test
    public void acceptAndRejectAllChangeConsentAndRaiseConsentChanged() throws Exception {
        var page = started();
        String consentChanged = page.listen(PLUGIN, "consentChanged");
        // The consentChanged event arrives before the call's own answer, so sent holds two
        // scripts.
        var sent = page.call(PLUGIN, "acceptAllCookies", null);
        assertEquals(consentChanged, Page.answer(sent.get(0)).getString("callbackId"));
        assertEquals(true, Page.answer(sent.get(1)).getBool("success"));
        assertEquals(true, value(page.call(PLUGIN, "hasConsentFor", category("C0004"))));
        sent = page.call(PLUGIN, "rejectAllCookies", null);
        assertEquals(consentChanged, Page.answer(sent.get(0)).getString("callbackId"));
        assertEquals(false, value(page.call(PLUGIN, "hasConsentFor", category("C0004"))));
    }

    @Test
    public void readsConsentForEachCookieGroupAndNeedsACategory() throws Exception {
        var page = started();
        page.call(PLUGIN, "acceptAllCookies", null);
        var groups = answer(page.call(PLUGIN, "getConsentStatus", null)).getJSObject("data");
        // Groups are keyed by id, each with status and isGpcEnabled; after accept all, every
        // status is true.
        assertEquals("{\"C0001\":{\"status\":true,\"isGpcEnabled\":false},\"C0002\":{\"status\":true,\"isGpcEnabled\":false},"
                + "\"C0004\":{\"status\":true,\"isGpcEnabled\":true}}", groups.toString());
        var missing = answer(page.call(PLUGIN, "hasConsentFor", null));
        // hasConsentFor without options rejects with this message.
        assertEquals("Required 'category' option not provided", missing.getJSObject("error").getString("message"));
    }

    @Test
    public void aMalformedGroupRejectsTheWholeConsentStatus() throws Exception {
        var changed = new JSONObject(document);
        // Dropping IsGpcEnabled from the third group makes the whole call reject, not only that
        // one group.
        changed.getJSONObject("domainData").getJSONArray("Groups").getJSONObject(2).remove("IsGpcEnabled");
        document = changed.toString();
        var answer = answer(started().call(PLUGIN, "getConsentStatus", null));
        assertEquals("Failed to process cookie data from consent framework", answer.getJSObject("error").getString("message"));
    }
}
