package com.tencent.gpclivelib.utils;

/**
 * One live platform as LiveManager drives it. Every call reports through an EventListener: result
 * 0 on success with a JSON message, a negative platform-specific code otherwise.
 */
public interface ILivePlatform {

    interface EventListener {
        void onEvent(int result, String msg);
    }

    void login(EventListener listener);

    void logout(EventListener listener);

    /** Reports {"rtmpurl": ...} (and what else the platform gives) on success. */
    void getUrl(String title, String desc, EventListener listener);

    /** Reports {"viewers": ...} on success. */
    void getViewers(EventListener listener);

    void stop(EventListener listener);

    boolean authorized();
}
