package com.tencent.gpclivelib;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The library keeps process-wide state in statics, as a game process holds it; each test starts a
 * new application, so it clears that state first. Also: waiting on the main looper.
 */
public final class TestSupport {
    private TestSupport() {
    }

    public static void resetStatics() {
        set(com.tencent.gpc.util.Utils.class, "sContext", null);
        set(LiveManager.class, "sInstance", null);
        set(FloatingItem.class, "sWindowManager", null);
        set(com.tencent.gpclivelib.utils.OAuthUtil.class, "sAuthorizationService", null);
        set(com.tencent.gpclivelib.utils.FacebookUtil.class, "sCallbackManager", null);
        com.facebook.AccessToken.setCurrentAccessToken(null);
        for (String field : new String[] {"sSession", "sChannelName", "sChannelDesc", "sStreamKey"}) {
            set(com.zalsabex.sdk.GGPlatform.class, field, null);
        }
    }

    /** Records the platform's results as "login <result> <msg>" and "url <result> <msg>". */
    public static void recordPlatformEvents(LiveManager live, List<String> events) {
        live.setPlatformEventListener(new LiveManager.PlatformEventListener() {
            @Override
            public void onLoginComplete(int result, String msg) {
                events.add("login " + result + " " + msg);
            }

            @Override
            public void onGetStreamUrlComplete(int result, String msg) {
                events.add("url " + result + " " + msg);
            }
        });
    }

    /** Runs the main looper until the condition holds, for up to 10 s. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in time");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> T get(Object target, String name) {
        try {
            Field field = target.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void set(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
