package com.torlevel.androidtools;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric's built-in ShadowTabHost / ShadowTabSpec / ShadowActivityGroup / ShadowTabActivity are fakes
 * (addTab only records the spec, no child activity is ever started, TabActivity.getTabHost() returns a
 * new detached TabHost). These empty shadows replace them so the real framework code runs.
 * Use with @Config(shadows = {...}) or robolectric.properties shadows=...
 */
public final class RealTabShadows {
    /**
     * Only holds the shadow classes; never instantiated.
     */
    private RealTabShadows() {}

    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {}

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {}

    /**
     * Extends ShadowActivity so the usual activity shadow features still work for groups.
     */
    @SuppressWarnings("deprecation")
    @Implements(ActivityGroup.class)
    public static class RealActivityGroup extends ShadowActivity {}

    /**
     * Extends RealActivityGroup to follow TabActivity's own superclass.
     */
    @SuppressWarnings("deprecation")
    @Implements(TabActivity.class)
    public static class RealTabActivity extends RealActivityGroup {}

    /** ActivityThread.performLaunchActivity asks this (needs mSystemContext + IPackageManager, both missing). */
    @Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
    public static class NoSdkSandbox {
        /**
         * False keeps every launch on the ordinary activity path.
         */
        @Implementation
        protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) { return false; }
    }

    /** ShadowActivity.getParent() returns a shadow-only field; fall back to the real Activity.mParent set by attach(). */
    @Implements(Activity.class)
    public static class RealParentActivity extends ShadowActivity {
        @RealObject private Activity self;

        @Implementation
        @Override
        protected Activity getParent() {
            // The shadow's parent wins; the real field is read only when it has none.
            Activity p = super.getParent();
            return p != null ? p : (Activity) ReflectionHelpers.getField(self, "mParent");
        }
    }
}
