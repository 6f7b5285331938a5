/*
 * Runs LiveActivity end to end under Robolectric against a local server, acting as the player, the
 * sign-in screens and the system. run starts the activity from system properties, expands the
 * menu, signs in, starts the stream, feeds a viewer count, turns the mic on, pauses and resumes
 * the activity, and stops the stream. Progress is read from LiveActivity's log lines. awaitReport
 * and printReports share the printed index, so each line prints once and a wait only sees lines
 * newer than the last one handled.
 */
package com.tencent.gpclivelib.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.Button;
import android.widget.TextView;

import com.tencent.gpclivelib.R;
import com.zalsabex.sdk.GGPlatform;

import net.openid.appauth.AuthorizationManagementActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import standin.StandInServer;

/**
 * Runs LiveActivity under Robolectric with the stand-in servers up, playing the player (taps on
 * the floating menu), the browser or Facebook login screen, and the Android system. Arguments as
 * system properties: platform, title, description, viewers. Prints what the library reports and
 * the menu's state. Not a test: the README's test command leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveExample {
    private ActivityController<LiveActivity> screen;
    /**
     * Index of the next LiveActivity log line that has not been printed yet.
     */
    private int printed = 0;

    @Test
    public void run() throws Exception {
        String platform = System.getProperty("platform", "YOUTUBE");
        int viewers = Integer.parseInt(System.getProperty("viewers", "0"));
        StandInServer server = StandInServer.start();
        System.out.println("== " + platform + ", title \"" + System.getProperty("title") + "\", " + viewers + " viewers");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveActivity.class)
                .putExtra(LiveActivity.EXTRA_PLATFORM, platform)
                .putExtra(LiveActivity.EXTRA_TITLE, System.getProperty("title", "untitled"))
                .putExtra(LiveActivity.EXTRA_DESCRIPTION, System.getProperty("description", ""));
        // setup runs create, start and resume, so the menu is shown and viewer polling has started
        // before the first tap.
        screen = Robolectric.buildActivity(LiveActivity.class, intent).setup();
        idle();
        // Expanding the menu puts the live and voice buttons on screen; onScreen finds only shown
        // views.
        tap(R.id.btn_entry);
        printMenu();

        tap(R.id.btn_live);                                  // not signed in: login
        signIn(platform);
        // The run ends early on a failed login, or when no report arrives within 20 seconds and
        // awaitReport returns an empty string.
        if (!awaitReport("login ").equals("login 0")) {
            return;
        }
        tap(R.id.btn_live);                                  // signed in: stream URL, then push
        // Waits for either the first push status or a URL error; only status 4 lets the run
        // continue.
        if (!awaitReport("push status ", "stream url error").startsWith("push status 4")) {
            return;
        }
        // The count is set both on the server and in GGPlatform before waiting for the next polled
        // viewers line.
        server.setLive(true, viewers);                       // the service: viewers arrive
        GGPlatform.setViewerCount(viewers);
        awaitReport("viewers ");
        tap(R.id.btn_voice);                                 // the system asks for the microphone
        grantRecordAudio();
        printMenu();

        screen.pause().resume();                             // the game goes to the background and back
        // Pause and resume reach LiveManager.onPause and onResume, so paused and resumed statuses
        // are logged and printed with the next reports.
        idle();
        tap(R.id.btn_live);                                  // live: stop
        // Status 8 is the stop status, as LiveManagerTest asserts.
        awaitReport("push status 8");
        printMenu();
        screen.pause().stop().destroy();
    }

    /**
     * FACEBOOK starts an activity for result; it is answered by clicking the login screen's "Log
     * in" button and handing that screen's result back. GARENA opens no screen. Every other
     * platform goes through the AppAuth browser redirect.
     */
    private void signIn(String platform) throws Exception {
        LiveActivity activity = screen.get();
        if (platform.equals("FACEBOOK")) {
            ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
            Activity loginScreen = Robolectric.buildActivity(com.facebook.login.LoginActivity.class, login.intent).setup().get();
            ViewGroup buttons = (ViewGroup) ((ViewGroup) loginScreen.findViewById(android.R.id.content)).getChildAt(0);
            for (int i = 0; i < buttons.getChildCount(); i++) {
                View child = buttons.getChildAt(i);
                // contentEquals compares the button's CharSequence text with the label.
                if (child instanceof Button && "Log in".contentEquals(((Button) child).getText())) {
                    child.performClick();
                }
            }
            // receiveResult calls LiveActivity.onActivityResult, which forwards the result to
            // FacebookUtil.
            shadowOf(activity).receiveResult(login.intent, shadowOf(loginScreen).getResultCode(),
                    shadowOf(loginScreen).getResultIntent());
        } else if (!platform.equals("GARENA")) {
            Intent start = shadowOf(activity).getNextStartedActivity();
            ActivityController<AuthorizationManagementActivity> auth =
                    Robolectric.buildActivity(AuthorizationManagementActivity.class, start).setup();
            // AuthorizationManagementActivity launches the browser through the application; the
            // intent's data is the authorization URL.
            Intent browser = shadowOf(activity.getApplication()).getNextStartedActivity();
            HttpURLConnection conn = (HttpURLConnection) new URL(browser.getData().toString()).openConnection();
            // With redirects off, the response's Location header is read rather than followed; it
            // carries the authorization response.
            conn.setInstanceFollowRedirects(false);
            conn.getResponseCode();
            // The redirect comes back the way a browser returns: as a new intent between pause and
            // resume, after which the activity starts the app's redirect handler.
            auth.pause().newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(conn.getHeaderField("Location")))).resume();
            Intent result = shadowOf(activity.getApplication()).getNextStartedActivity();
            // OAuthActivity takes the result intent and completes the login that LiveActivity then
            // reports.
            Robolectric.buildActivity(com.tencent.gpclivelib.utils.OAuthActivity.class, result).setup();
        }
    }

    private void grantRecordAudio() {
        // Taken before granting, because its request code and permissions are passed back
        // unchanged.
        ShadowActivity.PermissionsRequest request = shadowOf(screen.get()).getLastRequestedPermission();
        // The grant makes Utils.permissionGranted true when onRequestPermissionsResult calls
        // onClickVoice again.
        shadowOf(screen.get().getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        screen.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        idle();
    }

    /** The view with that id in the windows on screen. */
    private static View onScreen(int id) {
        // The floating windows are added through WindowManager, not the activity's content view,
        // so the root views come from WindowManagerGlobal's private mViews list.
        List<View> roots = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        for (View root : roots) {
            View view = root.findViewById(id);
            // The first shown match wins, so a view that is invisible or sits under a hidden
            // parent is passed over.
            if (view != null && view.isShown()) {
                return view;
            }
        }
        throw new IllegalStateException("not on screen: " + id);
    }

    private void tap(int id) {
        onScreen(id).performClick();
        idle();
    }

    private void printMenu() {
        printReports();
        // The REC icon is looked up without isShown, because onScreen would throw while the icon
        // is hidden.
        View rec = onScreen(R.id.btn_entry).getRootView().findViewById(R.id.rec_icon);
        System.out.println("menu: live " + (onScreen(R.id.btn_live).isSelected() ? "on" : "off")
                + ", voice " + (onScreen(R.id.btn_voice).isSelected() ? "on" : "off")
                + ", viewers \"" + ((TextView) onScreen(R.id.viewers_text)).getText()
                + "\", REC " + (rec.getVisibility() == View.VISIBLE ? "shown" : "hidden"));
    }

    /** Prints the new reports until one starts with a prefix; returns it. */
    private String awaitReport(String... prefixes) throws InterruptedException {
        // Each pass idles the main looper so posted callbacks run and log, then reads any new
        // lines.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            idle();
            List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(LiveActivity.TAG);
            while (printed < logs.size()) {
                String line = logs.get(printed++).msg;
                System.out.println(line);
                for (String prefix : prefixes) {
                    // Returns at the first matching line; lines after it stay unprinted for the
                    // next call.
                    if (line.startsWith(prefix)) {
                        return line;
                    }
                }
            }
            // The short sleep gives background threads time to progress between polls.
            Thread.sleep(10);
        }
        System.out.println("no report in time");
        return "";
    }

    private void printReports() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(LiveActivity.TAG);
        while (printed < logs.size()) {
            System.out.println(logs.get(printed++).msg);
        }
    }

    private static void idle() {
        // Runs every task queued on the main looper, such as runOnUiThread posts and window
        // attachment.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
