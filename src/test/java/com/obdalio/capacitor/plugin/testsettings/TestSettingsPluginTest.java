/*
 * Drives the test settings plugin under Robolectric. Each test starts a Page and calls initialize,
 * then works the settings screen by taps. It then checks the index.html files that were written
 * and the environment text the plugin reports. updatedBundle imitates a web bundle update by
 * writing files under the files dir and persisting their folder as Capacitor's server base path,
 * the path that CapacitorHelper reads.
 */
package com.obdalio.capacitor.plugin.testsettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.RadioButton;

import com.getcapacitor.plugin.WebView;
import com.obdalio.fep.Page;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Drives the plugin through the bridge, and its screen as a finger would. */
@RunWith(RobolectricTestRunner.class)
public class TestSettingsPluginTest {
    private static final String PLUGIN = "TestSettings";
    private Page page;

    @Before
    public void initialize() {
        page = new Page();
        // initialize must succeed before any other call in these tests.
        assertTrue(Page.answer(page.call(PLUGIN, "initialize", null).get(0)).getBool("success"));
    }

    private String environments() throws Exception {
        var sent = page.call(PLUGIN, "getSelectedBackendEnvironment", null);
        // Reads as "Selected: X - Active: Y": the stored choice against the one found in the
        // served index file.
        return Page.answer(sent.get(0)).getJSObject("data").getString("value");
    }

    /** A web bundle in the app's files, and Capacitor's persisted base path pointing at it, as after an update. */
    private File updatedBundle(String... namesAndTexts) throws Exception {
        var bundle = new File(page.activity.getFilesDir(), "update");
        for (int i = 0; i < namesAndTexts.length; i += 2) {
            var file = new File(bundle, namesAndTexts[i]);
            file.getParentFile().mkdirs();
            Files.writeString(file.toPath(), namesAndTexts[i + 1]);
        }
        // Created even when no files are given, so the persisted path is always an existing
        // folder.
        bundle.mkdirs();
        page.activity.getSharedPreferences(WebView.WEBVIEW_PREFS_NAME, 0).edit()
                .putString(WebView.CAP_SERVER_PATH, bundle.getPath()).commit();
        return bundle;
    }

    private static String read(File file) throws Exception {
        return Files.readString(file.toPath());
    }

    @Test
    public void readsTheSelectedAndTheActiveEnvironment() throws Exception {
        // Nothing is stored on a fresh start, so both read Production.
        assertEquals("Selected: Production - Active: Production", environments());
    }

    @Test
    public void choosingOnTheScreenPatchesAWritableCopyAndRaisesTheEvent() throws Exception {
        String changed = page.listen(PLUGIN, "backendEnvironmentChanged");
        page.call(PLUGIN, "openSettingsScreen", null);
        // The radio buttons, in the declaration order of BackendEnvironment.
        var shown = Page.shownViews().stream().filter(view -> view instanceof RadioButton).map(view -> (RadioButton) view).toList();
        assertEquals(List.of("Production", "Staging", "Development"), shown.stream().map(button -> button.getText().toString()).toList());
        assertTrue(shown.get(0).isChecked());

        // The tap sends the event as its first script, with the domain prefix as environment.
        var event = Page.answer(page.tap("Staging").get(0));
        assertEquals(changed, event.getString("callbackId"));
        assertEquals("staging", event.getJSObject("data").getString("environment"));
        var copy = new File(page.activity.getFilesDir(), "public");
        // With no persisted base path, the plugin copies the embedded bundle to files/public and
        // serves from that copy.
        assertEquals(copy.getPath(), page.activity.getBridge().getServerBasePath());
        assertTrue(read(new File(copy, "index.html")).contains("baseUrl: \"https://staging.shop.example\""));
        assertEquals("Selected: Staging - Active: Staging", environments());

        page.tap("Close");
        // Close dismisses the dialog, so no radio buttons remain shown.
        assertTrue(Page.shownViews().stream().noneMatch(view -> view instanceof RadioButton));
        var closeAgain = Page.answer(page.call(PLUGIN, "closeSettingsScreen", null).get(0));
        // Closing when no screen is open rejects.
        assertEquals("No settings screen is currently open", closeAgain.getJSObject("error").getString("message"));
        page.call(PLUGIN, "openSettingsScreen", null);
        assertTrue(Page.answer(page.call(PLUGIN, "closeSettingsScreen", null).get(0)).getBool("success"));
        assertTrue(Page.shownViews().stream().noneMatch(view -> view instanceof RadioButton));
    }

    @Test
    public void aWebBundleUpdateGetsTheStoredEnvironmentWithoutAnEvent() throws Exception {
        page.listen(PLUGIN, "backendEnvironmentChanged");
        page.call(PLUGIN, "openSettingsScreen", null);
        // Development is chosen before the update, so the stored choice is what the new bundle
        // receives.
        page.tap("Development");
        // Root and nested index files use both quoting forms, and each must get the development
        // mapping's addresses and version.
        var bundle = updatedBundle(
                "index.html", "<script>config = { baseUrl: \"https://www.shop.example\", version: \"1\" };</script>",
                "app/index.html", "<script>config = {\"authUrl\":\"https://auth.shop.example\"};</script>",
                "mapping-development.json", "{\"proxyBaseUrl\": \"https://dev.shop.example\", "
                        + "\"proxyAuthUrl\": \"https://auth-dev.shop.example\", \"version\": \"2\"}");

        var sent = page.call(PLUGIN, "handleWebBundleUpdated", null);
        // Only the call's answer is sent: an update raises no backendEnvironmentChanged event.
        assertEquals(1, sent.size());
        assertEquals("handleWebBundleUpdated", Page.answer(sent.get(0)).getString("methodName"));
        assertEquals("<script>config = { baseUrl: \"https://dev.shop.example\", version: \"2\" };</script>",
                read(new File(bundle, "index.html")));
        assertEquals("<script>config = {\"authUrl\":\"https://auth-dev.shop.example\"};</script>",
                read(new File(bundle, "app/index.html")));
    }

    @Test
    public void aMissingMappingStopsTheSwitch() throws Exception {
        String index = "<script>config = { baseUrl: \"https://www.shop.example\" };</script>";
        var bundle = updatedBundle("index.html", index);
        page.listen(PLUGIN, "backendEnvironmentChanged");
        page.call(PLUGIN, "openSettingsScreen", null);
        // With no mapping-staging.json in the bundle, the tap sends nothing and leaves both the
        // file and the selection unchanged.
        assertEquals(List.of(), page.tap("Staging"));
        assertEquals(index, read(new File(bundle, "index.html")));
        assertEquals("Selected: Production - Active: Production", environments());
    }

    @Test
    public void theActiveEnvironmentFallsBackToProduction() throws Exception {
        var bundle = updatedBundle("index.html", "<script>config = { baseUrl: \"https://dev.shop.example\" };</script>");
        // Active comes from the served index's baseUrl prefix: dev gives Development while the
        // selection stays Production.
        assertEquals("Selected: Production - Active: Development", environments());
        Files.writeString(new File(bundle, "index.html").toPath(), "<script>config = { baseUrl: \"https://qa.shop.example\" };</script>");
        // An unknown prefix, a missing baseUrl or a missing index file each give Production.
        assertEquals("Selected: Production - Active: Production", environments());
        Files.writeString(new File(bundle, "index.html").toPath(), "<script>config = {};</script>");
        assertEquals("Selected: Production - Active: Production", environments());
        Files.delete(new File(bundle, "index.html").toPath());
        assertEquals("Selected: Production - Active: Production", environments());
    }
}
