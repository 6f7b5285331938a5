/*
 * Stand-in for AppAuth's BrowserSelector (net.openid.appauth.browser): the installed browsers,
 * from the PackageManager's handlers of a browsable https link.
 */
package net.openid.appauth.browser;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public final class BrowserSelector {
    private BrowserSelector() {
    }

    public static List<BrowserDescriptor> getAllBrowsers(Context context) {
        Intent probe = new Intent(Intent.ACTION_VIEW, Uri.parse("https://"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        List<BrowserDescriptor> browsers = new ArrayList<>();
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(probe, PackageManager.MATCH_ALL)) {
            browsers.add(new BrowserDescriptor(info.activityInfo.packageName));
        }
        return browsers;
    }

    /** The first installed browser the matcher accepts, or null. */
    public static BrowserDescriptor select(Context context, BrowserMatcher matcher) {
        for (BrowserDescriptor browser : getAllBrowsers(context)) {
            if (matcher == null || matcher.matches(browser)) {
                return browser;
            }
        }
        return null;
    }
}
