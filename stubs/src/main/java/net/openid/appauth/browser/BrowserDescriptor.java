/*
 * Stand-in for AppAuth's BrowserDescriptor (net.openid.appauth.browser): one installed browser.
 */
package net.openid.appauth.browser;

public class BrowserDescriptor {
    public final String packageName;

    public BrowserDescriptor(String packageName) {
        this.packageName = packageName;
    }
}
