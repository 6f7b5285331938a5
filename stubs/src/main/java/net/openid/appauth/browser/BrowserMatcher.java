/*
 * Stand-in for AppAuth's BrowserMatcher (net.openid.appauth.browser): picks a browser.
 */
package net.openid.appauth.browser;

public interface BrowserMatcher {
    boolean matches(BrowserDescriptor descriptor);
}
