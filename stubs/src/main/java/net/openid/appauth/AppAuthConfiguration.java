/*
 * Stand-in for AppAuth's AppAuthConfiguration (net.openid.appauth): which browser to use and how
 * to open connections.
 */
package net.openid.appauth;

import net.openid.appauth.browser.BrowserMatcher;
import net.openid.appauth.connectivity.ConnectionBuilder;
import net.openid.appauth.connectivity.DefaultConnectionBuilder;

public class AppAuthConfiguration {
    public static final AppAuthConfiguration DEFAULT = new Builder().build();

    final BrowserMatcher browserMatcher;
    final ConnectionBuilder connectionBuilder;

    private AppAuthConfiguration(BrowserMatcher browserMatcher, ConnectionBuilder connectionBuilder) {
        this.browserMatcher = browserMatcher;
        this.connectionBuilder = connectionBuilder;
    }

    public static class Builder {
        /**
         * Left null until set, whereas AppAuth's builder starts from AnyBrowserMatcher.INSTANCE
         * and rejects a null matcher.
         */
        private BrowserMatcher mBrowserMatcher;
        private ConnectionBuilder mConnectionBuilder = DefaultConnectionBuilder.INSTANCE;

        public Builder setBrowserMatcher(BrowserMatcher browserMatcher) {
            mBrowserMatcher = browserMatcher;
            return this;
        }

        public Builder setConnectionBuilder(ConnectionBuilder connectionBuilder) {
            mConnectionBuilder = connectionBuilder;
            return this;
        }

        public AppAuthConfiguration build() {
            return new AppAuthConfiguration(mBrowserMatcher, mConnectionBuilder);
        }
    }
}
