/*
 * Drives MainActivity under Robolectric from the page's side. The constructor installs a WebView
 * package, optionally swaps in a config before setup, and keeps the WebView's shadow. call and
 * listen post JSON messages to the androidBridge interface, numbering them from one shared
 * counter. settle, awaitScripts and tap then pump the CapacitorPlugins looper and the main looper
 * and collect each newly evaluated script, which answer can unpack.
 */
package com.obdalio.fep;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AbsListView;
import android.widget.TextView;

import com.getcapacitor.BridgeActivity;
import com.getcapacitor.CapConfig;
import com.getcapacitor.JSObject;
import com.getcapacitor.MessageHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

/**
 * Starts MainActivity as Android does and plays the page's part: posts plugin calls to the bridge's
 * androidBridge as native-bridge.js does, and collects the JavaScript that the bridge evaluates.
 */
public class Page {
    public final MainActivity activity;
    private final ShadowWebView webView;
    /**
     * Incremented before each message, so the first call carries "1"; listen reads it back right
     * after its call.
     */
    private int callbackId;

    public Page() {
        this(null);
    }

    /** Starts the app with the given capacitor.config.json text instead of the shipped one, unless null. */
    public Page(String config) {
        // The device's part: an installed WebView package.
        var webViewPackage = new PackageInfo();
        webViewPackage.packageName = "com.google.android.webview";
        webViewPackage.versionName = "131.0";
        // Set before buildActivity so the package is in place when the activity builds its
        // WebView.
        ShadowWebView.setCurrentWebViewPackage(webViewPackage);
        var controller = Robolectric.buildActivity(MainActivity.class);
        if (config != null) {
            try {
                // Written into the built but not yet created activity, so it must happen before
                // setup() runs onCreate; a missing field or bad JSON becomes an AssertionError
                // that fails the test.
                var field = BridgeActivity.class.getDeclaredField("config");
                field.setAccessible(true);
                field.set(controller.get(), new CapConfig(controller.get().getAssets(), new JSONObject(config)));
            } catch (ReflectiveOperationException | JSONException e) {
                throw new AssertionError(e);
            }
        }
        activity = controller.setup().get();
        webView = shadowOf(activity.getBridge().getWebView());
    }

    /** Posts one plugin call and returns what the bridge sent to the page until all is idle. */
    public List<String> call(String pluginId, String methodName, JSObject options) {
        var message = new JSObject();
        // Pre-increment: the first call sends "1", the second "2", and so on.
        message.put("callbackId", String.valueOf(++callbackId));
        message.put("pluginId", pluginId);
        message.put("methodName", methodName);
        message.put("options", options);
        ((MessageHandler) webView.getJavascriptInterface("androidBridge")).postMessage(message.toString());
        return settle();
    }

    /** Runs the plugin thread and the main looper until both are idle; gives each evaluated script. */
    public List<String> settle() {
        var scripts = new ArrayList<String>();
        var main = shadowOf(Looper.getMainLooper());
        boolean busy;
        // One pass drains the plugin thread, then the main looper; busy stays true while main had
        // work, since that work may post again to the plugin thread, and only a pass that finds
        // main idle ends the loop.
        do {
            for (var looper : ShadowLooper.getAllLoopers()) {
                // The plugin thread is found by its name, "CapacitorPlugins".
                if (looper.getThread().getName().equals("CapacitorPlugins")) shadowOf(looper).idle();
            }
            busy = !main.isIdle();
            while (!main.isIdle()) {
                String before = webView.getLastEvaluatedJavascript();
                main.runOneTask();
                String script = webView.getLastEvaluatedJavascript();
                // Compared by identity, not text, so a new script equal in text to the previous
                // one is still collected; before the first evaluation, before is null.
                if (script != before) scripts.add(script);
            }
        } while (busy);
        return scripts;
    }

    /** The object that a window.Capacitor.fromNative(...) script hands to the page. */
    public static JSObject answer(String script) {
        try {
            // Takes the text between the first '(' and the last ')': for
            // window.Capacitor.fromNative({"success":true}) that gives {"success":true}, and
            // parentheses inside the JSON are kept.
            return new JSObject(script.substring(script.indexOf('(') + 1, script.lastIndexOf(')')));
        } catch (JSONException e) {
            throw new AssertionError(script, e);
        }
    }

    /** Adds a listener for a plugin's event, as the page's addListener does; gives its callbackId. */
    public String listen(String pluginId, String eventName) {
        var options = new JSObject();
        options.put("eventName", eventName);
        call(pluginId, "addListener", options);
        // The addListener message took the counter's latest value, and that value is the
        // listener's callbackId.
        return String.valueOf(callbackId);
    }

    /** Settles until the given number of scripts came, for work that other threads finish; 5 s at most. */
    public List<String> awaitScripts(int count) throws InterruptedException {
        var scripts = settle();
        // At most 250 waits of 20 ms, which is 5 s; if time runs out, it returns the scripts it
        // has, fewer than count, without failing.
        for (int i = 0; i < 250 && scripts.size() < count; i++) {
            Thread.sleep(20);
            scripts.addAll(settle());
        }
        return scripts;
    }

    /** The shown views of every window, the top window last. */
    public static List<View> shownViews() {
        var views = new ArrayList<View>();
        for (var root : WindowManagerGlobal.getInstance().getWindowViews()) collect(root, views);
        return views;
    }

    private static void collect(View view, List<View> views) {
        // An invisible or gone view hides its whole subtree, so none of its children are
        // collected.
        if (view.getVisibility() != View.VISIBLE) return;
        views.add(view);
        if (view instanceof ViewGroup group) {
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), views);
        }
    }

    /** Clicks the topmost shown view whose text is the given one, as a finger would. */
    public List<String> tap(String text) {
        var views = shownViews();
        // Searching from the end picks the last-collected match, which lies in the top window or
        // is a later child.
        for (int i = views.size() - 1; i >= 0; i--) {
            // contentEquals also matches text held as a styled CharSequence, not only a String.
            if (views.get(i) instanceof TextView view && text.contentEquals(view.getText())) {
                // A row in a list is clicked through its list, so the list's item-click listener
                // fires with the row's position.
                if (view.getParent() instanceof AbsListView list) {
                    list.performItemClick(view, list.getPositionForView(view), 0);
                } else {
                    view.performClick();
                }
                return settle();
            }
        }
        // Reached only when no shown TextView has exactly this text.
        throw new IllegalArgumentException("No shown view shows " + text);
    }
}
