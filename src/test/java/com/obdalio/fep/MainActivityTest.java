/*
 * Robolectric tests that start MainActivity through Page and check what startup leaves behind: the
 * bridge with its Logger, CookieConsent and TestSettings plugins, a Braze log line, a
 * high-importance notification channel, and a POST_NOTIFICATIONS request that is skipped once the
 * permission is already granted. The last test posts a Logger call through the bridge and reads
 * back both the answer and the log lines. Each test builds its own Page, and Robolectric clears
 * ShadowLog between tests, so get(0) reads the current test's lines.
 */
package com.obdalio.fep;

import static android.Manifest.permission.POST_NOTIFICATIONS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.util.Log;

import com.getcapacitor.JSObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startsTheBridgeWithItsPluginsAndTheChannelAndAsksToNotify() {
        var page = new Page();
        var bridge = page.activity.getBridge();
        assertNotNull(bridge.getPlugin("Logger"));
        assertNotNull(bridge.getPlugin("CookieConsent"));
        assertNotNull(bridge.getPlugin("TestSettings"));
        // Braze's lifecycle listener saw the activity start.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.tag.startsWith("Braze v")));
        // getNotificationChannel gives null when no channel has this id, so a missing channel
        // fails at the next line with a NullPointerException rather than an assertion message.
        var channel = page.activity.getSystemService(NotificationManager.class)
                .getNotificationChannel("braze_push_important");
        assertEquals(page.activity.getString(R.string.channel_name), channel.getName());
        assertEquals(page.activity.getString(R.string.channel_description), channel.getDescription());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());
        // Comparing the whole array checks that the last request asked for this one permission and
        // nothing else.
        assertArrayEquals(new String[] {POST_NOTIFICATIONS},
                shadowOf(page.activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void onlyLogsWhenNotifyingIsAllowed() {
        // The grant must come before Page is built, because the activity decides whether to ask
        // during setup.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(POST_NOTIFICATIONS);
        var page = new Page();
        // Null means the activity made no permission request at all.
        assertNull(shadowOf(page.activity).getLastRequestedPermission());
        assertEquals("App can post notifications. Permission granted earlier.",
                ShadowLog.getLogsForTag("Braze push").get(0).msg);
    }

    @Test
    public void loggerLogsEachNonEmptyValueUnderItsTagAndResolves() {
        var page = new Page();
        var options = new JSObject();
        options.put("debug", "to debug");
        // An empty value, which the Logger must skip: no Log-error line is expected below.
        options.put("error", "");
        options.put("info", "to info");
        // Each entry is one script the bridge evaluated, so a size of 1 means the call was
        // answered once.
        var sent = page.call("Logger", "log", options);
        assertEquals(1, sent.size());
        assertEquals(true, Page.answer(sent.get(0)).getBool("success"));
        assertEquals(Log.DEBUG, ShadowLog.getLogsForTag("Log-debug").get(0).type);
        assertEquals("to debug", ShadowLog.getLogsForTag("Log-debug").get(0).msg);
        assertEquals(0, ShadowLog.getLogsForTag("Log-error").size());
        assertEquals("to info", ShadowLog.getLogsForTag("Log-info").get(0).msg);
    }
}
