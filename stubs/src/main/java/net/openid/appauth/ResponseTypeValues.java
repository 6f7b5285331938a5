/*
 * Stand-in for AppAuth's ResponseTypeValues (net.openid.appauth): the OAuth response type the
 * code flow asks for.
 */
package net.openid.appauth;

public final class ResponseTypeValues {
    public static final String CODE = "code";

    private ResponseTypeValues() {
    }
}
