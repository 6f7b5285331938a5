/*
 * Stand-in for AppAuth's ExactBrowserMatcher (net.openid.appauth.browser): matches one browser
 * by its package.
 */
package net.openid.appauth.browser;

public class ExactBrowserMatcher implements BrowserMatcher {
    private final BrowserDescriptor mBrowser;

    public ExactBrowserMatcher(BrowserDescriptor browser) {
        mBrowser = browser;
    }

    @Override
    public boolean matches(BrowserDescriptor descriptor) {
        return mBrowser.packageName.equals(descriptor.packageName);
    }
}
