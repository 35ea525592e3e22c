/*
 * Gathers static helpers, each of which builds one Android platform object or forwards one call
 * with its arguments unchanged, so callers reach these APIs through a single static method. The
 * class holds no state, and its methods need no particular call order.
 */
package androidx.tracing;

import android.app.Notification;
import android.app.job.JobInfo;
import android.content.Context;
import android.content.res.TypedArray;
import android.media.session.MediaSessionManager;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.TracingConfig;
import android.webkit.WebMessage;
import android.webkit.WebMessagePort;

import androidx.viewpager2.widget.ViewPager2;

public final class Trace$$ExternalSyntheticApiModelOutline0 {
    public static Notification.DecoratedMediaCustomViewStyle createDecoratedMediaCustomViewStyle() {
        return new Notification.DecoratedMediaCustomViewStyle();
    }

    /**
     * Passes the URI and flag bits straight to the platform constructor, with no check or masking
     * here.
     */
    public static JobInfo.TriggerContentUri createTriggerContentUri(Uri uri, int flags) {
        return new JobInfo.TriggerContentUri(uri, flags);
    }

    /**
     * Arguments keep the constructor's order of package name, pid, then uid; swapping the two ints
     * would still compile but describe a different caller.
     */
    public static MediaSessionManager.RemoteUserInfo createRemoteUserInfo(String packageName, int pid, int uid) {
        return new MediaSessionManager.RemoteUserInfo(packageName, pid, uid);
    }

    public static TracingConfig.Builder createTracingConfigBuilder() {
        return new TracingConfig.Builder();
    }

    public static WebMessage createWebMessage(String data, WebMessagePort[] ports) {
        return new WebMessage(data, ports);
    }

    /**
     * Returns at once with no effect.
     */
    public static void noOp() {
    }

    /**
     * Dereferences viewPager2, so a null view throws NullPointerException; the other six arguments
     * reach saveAttributeDataForStyleable in the same order.
     */
    public static void saveStyleableAttributeData(ViewPager2 viewPager2, Context context, int[] styleable, AttributeSet attrs, TypedArray typedArray, int defStyleAttr, int defStyleRes) {
        viewPager2.saveAttributeDataForStyleable(context, styleable, attrs, typedArray, defStyleAttr, defStyleRes);
    }

    /**
     * Has an empty body, like noOp.
     */
    public static void noOpSecond() {
    }
}
