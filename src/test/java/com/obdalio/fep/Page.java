package com.obdalio.fep;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.getcapacitor.JSObject;
import com.getcapacitor.MessageHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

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
    private int callbackId;

    public Page() {
        // The device's part: an installed WebView package.
        var webViewPackage = new PackageInfo();
        webViewPackage.packageName = "com.google.android.webview";
        webViewPackage.versionName = "131.0";
        ShadowWebView.setCurrentWebViewPackage(webViewPackage);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        webView = shadowOf(activity.getBridge().getWebView());
    }

    /** Posts one plugin call and returns what the bridge sent to the page until all is idle. */
    public List<String> call(String pluginId, String methodName, JSObject options) {
        var message = new JSObject();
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
        do {
            for (var looper : ShadowLooper.getAllLoopers()) {
                if (looper.getThread().getName().equals("CapacitorPlugins")) shadowOf(looper).idle();
            }
            busy = !main.isIdle();
            while (!main.isIdle()) {
                String before = webView.getLastEvaluatedJavascript();
                main.runOneTask();
                String script = webView.getLastEvaluatedJavascript();
                if (script != before) scripts.add(script);
            }
        } while (busy);
        return scripts;
    }

    /** The object that a window.Capacitor.fromNative(...) script hands to the page. */
    public static JSObject answer(String script) {
        try {
            return new JSObject(script.substring(script.indexOf('(') + 1, script.lastIndexOf(')')));
        } catch (org.json.JSONException e) {
            throw new AssertionError(script, e);
        }
    }

    /** Settles until the condition holds, for work that other threads finish; false after 5 s. */
    public boolean await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            settle();
        }
        return condition.getAsBoolean();
    }

    /** The shown views of every window, the top window last. */
    public static List<View> shownViews() {
        var views = new ArrayList<View>();
        for (var root : WindowManagerGlobal.getInstance().getWindowViews()) collect(root, views);
        return views;
    }

    private static void collect(View view, List<View> views) {
        if (view.getVisibility() != View.VISIBLE) return;
        views.add(view);
        if (view instanceof ViewGroup group) {
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), views);
        }
    }

    /** Clicks the topmost shown view whose text is the given one, as a finger would. */
    public List<String> tap(String text) {
        var views = shownViews();
        for (int i = views.size() - 1; i >= 0; i--) {
            if (views.get(i) instanceof TextView view && text.contentEquals(view.getText())) {
                view.performClick();
                return settle();
            }
        }
        throw new IllegalArgumentException("No shown view shows " + text);
    }
}
