/*
 * Drives LiveManager through login, stream-URL fetch, push and logout on YouTube, Twitch and
 * Facebook against a local StandInServer, with the test acting as the browser or the Facebook
 * login screen. setUp clears static state, starts the server, builds a host Activity and hooks the
 * platform listener so each result lands in events as "login <result> <msg>" or "url <result>
 * <msg>". For the OAuth platforms, login() starts AuthorizationManagementActivity. openBrowser
 * catches that start and the browser intent it opens. The test then fetches the authorization URL
 * itself and hands the redirect back as a new intent, and deliverAuthResult starts OAuthActivity.
 * Results arrive asynchronously, so every check waits on the main looper through awaitEvent.
 */
package com.tencent.gpclivelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.facebook.login.LoginActivity;
import com.tencent.gpclivelib.utils.FacebookUtil;
import com.tencent.gpclivelib.utils.OAuthActivity;
import com.tencent.gpclivelib.utils.TwitchUtil;
import com.tencent.gpclivelib.utils.YoutubeUtil;

import net.openid.appauth.AuthorizationManagementActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.StandInServer;

/**
 * YouTube, Twitch and Facebook live against the stand-in servers, with the test
 * playing the browser or the Facebook login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PlatformsTest {
    private StandInServer server;
    private Activity activity;
    private LiveManager live;
    /**
     * Listener callbacks append here while await loops stream over it; a copy-on-write list lets
     * that iteration run while entries are added.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Set by openBrowser and read by signInInBrowser for the authorization URL.
     */
    private Intent browserIntent;

    @Before
    public void setUp() throws Exception {
        // Must run before getInstance, or the singleton and its cached context from the previous
        // test would be reused.
        TestSupport.resetStatics();
        server = StandInServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        live = LiveManager.getInstance();
        live.init(activity);
        TestSupport.recordPlatformEvents(live, events);
    }

    /**
     * Returns the first match, so an older event with the same prefix would be returned again;
     * prefixes carry the result code, e.g. "login 0" against "login -2003".
     */
    private String awaitEvent(String prefix) {
        TestSupport.await(() -> events.stream().anyMatch(e -> e.startsWith(prefix)));
        return events.stream().filter(e -> e.startsWith(prefix)).findFirst().get();
    }

    private static JSONObject json(String event) throws Exception {
        // Takes the message from the first '{' on, so it only works for events whose msg is a JSON
        // object; with no '{', indexOf gives -1 and substring throws.
        return new JSONObject(event.substring(event.indexOf('{')));
    }

    /** Goes live at the server with that many viewers, pushes, and waits for the count to arrive. */
    private void pushUntilViewers(int count) {
        server.setLive(true, count);
        List<String> viewers = new CopyOnWriteArrayList<>();
        // Refreshes often so the count shows up well inside await's 10 s limit.
        live.setViewersRefreshInterval(10);
        live.startViewersRefresh(viewers::add);
        live.startPush();
        // Counts arrive as strings, so 9 viewers is awaited as "9".
        TestSupport.await(() -> viewers.contains(String.valueOf(count)));
        // Stops polling so the refresh does not keep running into stopPush and logout.
        live.stopViewersRefresh();
    }

    /** The browser: the stand-in AppAuth's activity opens it on the authorization URL. */
    private ActivityController<AuthorizationManagementActivity> openBrowser() {
        // Consumes the intent that login() started on the host activity, which is the one for
        // AuthorizationManagementActivity.
        Intent start = shadowOf(activity).getNextStartedActivity();
        ActivityController<AuthorizationManagementActivity> auth =
                Robolectric.buildActivity(AuthorizationManagementActivity.class, start).setup();
        // The browser is started from the application context, so its intent is read from the
        // application's shadow, not the activity's.
        browserIntent = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browserIntent.getAction());
        return auth;
    }

    /** The user signs in: the browser follows the server's redirect back into the app. */
    private void signInInBrowser() throws Exception {
        ActivityController<AuthorizationManagementActivity> auth = openBrowser();
        HttpURLConnection conn = (HttpURLConnection) new URL(browserIntent.getData().toString()).openConnection();
        // The 302 is not followed, so its Location, the app's redirect URI, can be delivered as an
        // intent rather than fetched.
        conn.setInstanceFollowRedirects(false);
        assertEquals(302, conn.getResponseCode());
        // Pausing, delivering the redirect as a new intent and resuming is the order in which the
        // activity sees a return from the browser.
        auth.pause().newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(conn.getHeaderField("Location")))).resume();
        deliverAuthResult();
    }

    /** The system: the PendingIntent the stand-in sent starts OAuthActivity. */
    private void deliverAuthResult() {
        Intent result = shadowOf(activity.getApplication()).getNextStartedActivity();
        // The result must come back to OAuthActivity; any other target would leave the login
        // without a result.
        assertEquals(OAuthActivity.class.getName(), result.getComponent().getClassName());
        Robolectric.buildActivity(OAuthActivity.class, result).setup();
    }

    @Test
    public void youtubeLiveFromLoginToLogout() throws Exception {
        live.setLivePlatform(LiveManager.LivePlatformType.YOUTUBE);
        live.getUrl();
        // Before any login, getUrl answers at once with -2501 and a null message, so the first
        // event is checked without waiting.
        assertEquals("url -2501 null", events.get(0));

        live.login();
        signInInBrowser();
        assertTrue(json(awaitEvent("login 0")).getString("token").startsWith("ya29."));
        assertTrue(live.authorized());
        // A freshly initialised YoutubeUtil also reports authorized, so the authorization outlives
        // this LiveManager's instance.
        assertTrue("state saved", YoutubeUtil.init(activity).authorized());

        live.setTitleAndDescription("Ranked night", "climbing");
        live.getUrl();
        JSONObject url = json(awaitEvent("url 0"));
        // The RTMP URL is the ingestion address joined to the server's stream name with "/".
        assertEquals("rtmp://a.rtmp.youtube.com/live2/" + server.youtubeStreamName(), url.getString("rtmpurl"));
        assertTrue(url.getString("id").startsWith("bc-"));
        assertEquals("Ranked night", server.broadcastTitle());

        pushUntilViewers(9);

        live.stopPush();
        // Ending the broadcast happens asynchronously after stopPush, so the test waits for the
        // server's lifecycle status.
        TestSupport.await(() -> "complete".equals(server.broadcastLifeCycleStatus()));

        live.logout();
        assertFalse(live.authorized());
        // A new YoutubeUtil is unauthorized too, so logout clears the saved state as well as the
        // in-memory one.
        assertFalse(YoutubeUtil.init(activity).authorized());
    }

    @Test
    public void youtubeEmptyTitleAndCancel() throws Exception {
        live.setLivePlatform(LiveManager.LivePlatformType.YOUTUBE);
        live.login();
        signInInBrowser();
        awaitEvent("login 0");
        live.setTitleAndDescription("", "");
        live.getUrl();
        awaitEvent("url -2204");
        // The server still recorded the call with the empty title that getUrl rejected with -2204.
        assertEquals("", server.broadcastTitle());

        live.login();
        ActivityController<AuthorizationManagementActivity> auth = openBrowser();
        // Resuming without a new intent is how the activity sees the browser closed without a
        // redirect; it still sends a result, which login reports as -2003.
        auth.pause().resume();              // back from the browser without signing in
        deliverAuthResult();
        awaitEvent("login -2003");
        assertFalse(live.authorized());
    }

    @Test
    public void twitchLiveFromLoginToLogout() throws Exception {
        live.setLivePlatform(LiveManager.LivePlatformType.TWITCH);
        live.login();
        signInInBrowser();
        awaitEvent("login 0");
        assertTrue(live.authorized());

        live.setTitleAndDescription("Ranked night", "");
        live.getUrl();
        JSONObject url = json(awaitEvent("url 0"));
        // The stream key has the form live_<id>_<rest>, where id is the same "id" the URL event
        // carries.
        assertTrue(url.getString("rtmpurl").matches("rtmp://live\\.twitch\\.tv/app/live_" + url.getString("id") + "_.+"));
        assertEquals("https://www.twitch.tv/standin_player", url.getString("playurl"));
        assertEquals("Ranked night", server.twitchChannelStatus());

        // Reads the private TwitchUtil by reflection to query viewers directly, outside
        // LiveManager's refresh.
        TwitchUtil twitch = TestSupport.get(live, "mTwitchUtil");
        twitch.getViewers((result, msg) -> events.add("viewers " + result + " " + msg));
        // While the channel is offline the viewer query fails with -3201; after setLive with 5
        // viewers it succeeds with viewers "5".
        awaitEvent("viewers -3201");
        server.setLive(true, 5);
        twitch.getViewers((result, msg) -> events.add("viewers " + result + " " + msg));
        assertEquals("5", json(awaitEvent("viewers 0")).getString("viewers"));

        live.logout();
        assertFalse(live.authorized());
    }

    /** The login screen: declines the given permission, then logs in or cancels. */
    private void answerFacebookLogin(String decline, boolean logIn) {
        // Captured with its request code so the screen's result can be routed back to the matching
        // callback.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class, started.intent).setup();
        ViewGroup layout = (ViewGroup) ((ViewGroup) screen.get().findViewById(android.R.id.content)).getChildAt(0);
        // Every child of the screen's layout is cast to TextView, so the layout may hold only text
        // views. CheckBox is a subclass of Button, hence the extra check that keeps a checkbox
        // from being taken for the Log in or Cancel button.
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            String text = ((TextView) child).getText().toString();
            if (child instanceof CheckBox && text.equals(decline)) {
                ((CheckBox) child).setChecked(false);
            } else if (child instanceof Button && !(child instanceof CheckBox) && text.equals(logIn ? "Log in" : "Cancel")) {
                child.performClick();
            }
        }
        // If no button matched, the screen would not be finishing and this fails before any result
        // is delivered.
        assertTrue(screen.get().isFinishing());
        // Passes the result on as the host activity's onActivityResult would; the request code
        // picks the registered login callback.
        FacebookUtil.onActivityResult(started.requestCode, shadowOf(screen.get()).getResultCode(),
                shadowOf(screen.get()).getResultIntent());
    }

    @Test
    public void facebookLiveWithAndWithoutPublishPermission() throws Exception {
        live.setLivePlatform(LiveManager.LivePlatformType.FACEBOOK);
        live.login();
        // A null label matches no checkbox, since equals(null) is false, so every permission stays
        // granted.
        answerFacebookLogin(null, true);
        JSONObject login = json(awaitEvent("login 0"));
        assertNotNull(login.getString("token"));
        assertTrue(live.authorized());

        live.getUrl();
        JSONObject url = json(awaitEvent("url 0"));
        assertTrue(url.getString("rtmpurl").contains("/rtmp/" + url.getString("id")));

        pushUntilViewers(4);
        live.stopPush();

        // Clears the first round's results so the awaits below only see the second login's events.
        events.clear();
        live.login();
        answerFacebookLogin("publish_video", true);
        // Declining publish_video still logs in but reports -1012, and getUrl then fails with
        // -1101.
        awaitEvent("login -1012");
        live.getUrl();
        awaitEvent("url -1101");

        live.login();
        answerFacebookLogin(null, false);
        awaitEvent("login -1011");
        // Cancelling reports -1011 and leaves the platform unauthorized.
        assertFalse(live.authorized());
    }
}
