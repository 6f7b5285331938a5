/*
 * Drives the LiveManager singleton as a game would, after statics are reset and it is
 * re-initialised with a fresh activity. TestSupport records platform callbacks as text, and push
 * callbacks are stored as "status n" or "error n", so tests compare event lists. Covers a full
 * GARENA session through GGPlatform, the pusher's allowed state changes, push errors, mic
 * permission and the viewer polling thread.
 */
package com.tencent.gpclivelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.tencent.qgame.livesdk.bridge.QGameBridge;
import com.zalsabex.sdk.GGPlatform;
import com.zalsabex.sdk.data.DataModel;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Garena live, push control and viewer refresh, as a game drives LiveManager. */
@RunWith(RobolectricTestRunner.class)
public class LiveManagerTest {
    private Activity activity;
    private LiveManager live;
    private final List<String> platformEvents = new ArrayList<>();
    private final List<String> pushEvents = new ArrayList<>();
    /**
     * Written by the viewer polling thread while the test thread reads it, hence copy-on-write.
     */
    private final List<String> viewers = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        TestSupport.resetStatics();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        live = LiveManager.getInstance();
        live.init(activity);
        TestSupport.recordPlatformEvents(live, platformEvents);
        live.setPushListener(new Pusher.EventListener() {
            @Override
            public void onError(int errorCode, String message) {
                pushEvents.add("error " + errorCode);
            }

            @Override
            public void onStatus(int status) {
                pushEvents.add("status " + status);
            }
        });
    }

    private QGameBridge bridge() {
        // Reaches the pusher's bridge through two private fields so its mute flag can be read.
        return TestSupport.get(TestSupport.<Pusher>get(live, "mPusher"), "mQGameBridge");
    }

    private String channelName() {
        // A one-slot array lets the lambda store the name. It is read right after the call, so
        // this relies on the callback running before GGLiveChannelInfoGet returns.
        String[] name = new String[1];
        GGPlatform.GGLiveChannelInfoGet(activity, (DataModel.GGLiveGetChannelInfoRet r) -> name[0] = r.name);
        return name[0];
    }

    @Test
    public void garenaLiveFromLoginToLogout() throws Exception {
        live.setLivePlatform(LiveManager.LivePlatformType.GARENA);
        live.login();
        // GARENA login completes at once, with result 0 and a null message.
        assertEquals("login 0 null", platformEvents.get(0));
        assertTrue(live.authorized());

        live.setTitleAndDescription("Ranked night", "climbing");
        live.getUrl();
        // The event text is "url 0 " followed by the JSON, so that prefix is cut off before
        // parsing.
        String url = new JSONObject(platformEvents.get(1).substring("url 0 ".length())).getString("rtmpurl");
        assertTrue(url, url.matches("rtmp://live-tw\\.garena\\.local/live/1/[0-9a-f]{32}"));
        assertEquals("Ranked night", channelName());

        // the channel exists now: a second getUrl updates it and starts a new stream
        live.setTitleAndDescription("Second round", "");
        live.getUrl();
        assertTrue(platformEvents.get(2).startsWith("url 0 "));
        assertEquals("Second round", channelName());

        live.startPush();
        assertEquals("status 4", pushEvents.get(0));
        // getLiveState matches the last status reported.
        assertEquals(4, live.getLiveState());

        GGPlatform.setViewerCount(7);
        // Polling every 10 ms; counts arrive as text, and await waits for the first one.
        live.setViewersRefreshInterval(10);
        live.startViewersRefresh(count -> viewers.add(count));
        TestSupport.await(() -> !viewers.isEmpty());
        live.stopViewersRefresh();
        assertEquals("7", viewers.get(0));

        live.stopPush();
        assertEquals("status 8", pushEvents.get(1));
        // Stopping the push also ends the GGPlatform stream.
        assertFalse(GGPlatform.isStreaming());

        live.logout();
        assertFalse(live.authorized());
    }

    @Test
    public void garenaGetUrlWithoutSessionFails() {
        live.setLivePlatform(LiveManager.LivePlatformType.GARENA);
        live.getUrl();
        // Without a login, getUrl reports -4201.
        assertTrue(platformEvents.get(0), platformEvents.get(0).startsWith("url -4201 "));
    }

    @Test
    public void pushStatusesFollowTheAllowedStates() {
        live.setLivePlatform(LiveManager.LivePlatformType.TWITCH);
        // Before any push, pause and resume report nothing.
        live.onPause();
        live.onResume();
        assertTrue(pushEvents.isEmpty());

        live.startPush("rtmp://ingest.example/app/key");
        live.startPush();                   // not while live
        live.onResume();                    // live: resume is allowed
        live.onPause();                     // resumed: pause is allowed
        live.onPause();                     // paused: no second pause
        live.onResume();
        // Only four changes get through: start 4, resume while live 6, pause 5, resume 6. The
        // repeated start and the second pause are dropped.
        assertEquals(List.of("status 4", "status 6", "status 5", "status 6"), pushEvents);
        assertEquals(6, live.getLiveState());

        live.stopPush();
        live.stopPush();                    // stopped: nothing more
        assertEquals("status 8", pushEvents.get(4));
        // Five events: the four earlier statuses plus one stop. The second stop and the later
        // pause add nothing.
        assertEquals(5, pushEvents.size());
        live.onPause();
        assertEquals(5, pushEvents.size());
    }

    @Test
    public void directUrlPushStopsWithoutAPlatform() {
        // A push started from a given URL stops without any platform set.
        live.startPush("rtmp://ingest.example/app/key");
        live.stopPush();
        assertEquals(List.of("status 4", "status 8"), pushEvents);
    }

    @Test
    public void startPushWithoutUrlReportsThePushersErrorAndMayBeRetried() {
        live.startPush();
        // With no URL, the pusher's invalid-URL error comes first, then status 9.
        assertEquals(List.of("error " + QGameBridge.ERROR_INVALID_URL, "status 9"), pushEvents);
        assertEquals(9, live.getLiveState());
        live.startPush();
        // From state 9 a new start is accepted and repeats the same two events, giving four.
        assertEquals(4, pushEvents.size());
    }

    @Test
    public void micNeedsRecordAudio() {
        live.startPush("rtmp://ingest.example/app/key");
        // Without RECORD_AUDIO, setMicOn(false) leaves the bridge unmuted.
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        live.setMicOn(false);
        assertFalse(bridge().isMute());

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        live.setMicOn(false);
        assertTrue(bridge().isMute());
        live.setMicOn(true);
        assertFalse(bridge().isMute());
    }

    @Test
    public void viewerRefreshPollsOnlyWhileLiveAndUpdating() throws Exception {
        live.setLivePlatform(LiveManager.LivePlatformType.GARENA);
        live.login();
        live.getUrl();
        GGPlatform.setViewerCount(3);
        live.setViewersRefreshInterval(10);
        live.startViewersRefresh(count -> viewers.add(count));

        // At a 10 ms interval, 100 ms would allow several polls if polling ran before the push.
        Thread.sleep(100);
        assertTrue("polled while not live", viewers.isEmpty());

        live.startPush();
        TestSupport.await(() -> viewers.size() >= 2);
        assertEquals("3", viewers.get(0));

        live.setUpdateViewers(false);
        // This first sleep lets a poll already under way finish before the count is taken.
        Thread.sleep(50);
        int polled = viewers.size();
        Thread.sleep(100);
        assertEquals("polled with updates off", polled, viewers.size());

        live.setUpdateViewers(true);
        GGPlatform.setViewerCount(11);
        TestSupport.await(() -> viewers.contains("11"));

        live.stopViewersRefresh();
        // stopViewersRefresh has to end the polling thread; join waits up to 2 seconds for it.
        Thread thread = TestSupport.get(live, "mGetViewersThread");
        thread.join(2000);
        assertFalse(thread.isAlive());
    }
}
