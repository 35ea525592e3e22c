/*
 * Runs the real app start under Robolectric and replays a file of steps against it, for inspection
 * by eye. report gathers each step's output and keeps settling the page until half a second passes
 * with nothing new.
 */
package com.obdalio.fep;

import android.widget.Checkable;
import android.widget.TextView;

import com.getcapacitor.JSObject;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The app's start, left out of the default test run: {@code mvn test -Dtest=AppStart -Dsteps=FILE}.
 * Starts MainActivity, then runs FILE's steps, one JSON object a line: a plugin call
 * {"pluginId","methodName","options"} posted to the bridge, or {"tap":"TEXT"}. Prints the app's log
 * lines as they come, and after each step what the bridge sent to the page and the texts shown in
 * the top window.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        // Routes Robolectric's log to standard output.
        ShadowLog.stream = System.out;
        var page = new Page();
        report(page, page.settle());
        // Needs the steps property; each line that is not blank is one step.
        for (String line : Files.readAllLines(Path.of(System.getProperty("steps")))) {
            if (line.isBlank()) continue;
            System.out.println("> " + line);
            var step = new JSObject(line);
            report(page, step.has("tap") ? page.tap(step.getString("tap"))
                    : page.call(step.getString("pluginId"), step.getString("methodName"),
                            step.getJSObject("options", new JSObject())));
        }
    }

    /** Waits until nothing more comes for half a second, then prints what the step brought. */
    private static void report(Page page, List<String> scripts) throws InterruptedException {
        // At the start, five empty rounds of 100 ms end the loop. After a round that brings
        // scripts, quiet is reset to 0 and then incremented by the loop, so four more empty rounds
        // end it.
        for (int quiet = 0; quiet < 5; quiet++) {
            Thread.sleep(100);
            var more = page.settle();
            if (!more.isEmpty()) quiet = 0;
            scripts.addAll(more);
        }
        scripts.forEach(script -> System.out.println("to page: " + script));
        var views = Page.shownViews();
        // The last shown view's root is taken as the top window, and only texts in that window are
        // printed.
        var window = views.isEmpty() ? null : views.get(views.size() - 1).getRootView();
        for (var view : views) {
            if (view.getRootView() == window && view instanceof TextView text && text.length() > 0) {
                // Checked checkboxes and radio buttons get an [x] prefix.
                System.out.println("shown: " + (text instanceof Checkable box && box.isChecked() ? "[x] " : "") + text.getText());
            }
        }
    }
}
