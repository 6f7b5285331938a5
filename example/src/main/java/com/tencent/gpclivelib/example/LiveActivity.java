/*
 * Hosts a game screen that streams through LiveManager, driven by taps on a FloatingMenu. onCreate
 * configures the shared LiveManager from the intent extras, registers this activity for platform
 * and push callbacks, shows the menu and starts viewer polling. A live tap goes through login,
 * then getUrl, whose success callback starts the push; push status callbacks then set the menu's
 * live button and REC icon. Every result goes through report, and LiveExample matches those log
 * lines by prefix, so their wording matters.
 */
package com.tencent.gpclivelib.example;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.tencent.gpc.util.Utils;
import com.tencent.gpclivelib.FloatingMenu;
import com.tencent.gpclivelib.LiveManager;
import com.tencent.gpclivelib.Pusher;
import com.tencent.gpclivelib.utils.FacebookUtil;

import org.json.JSONObject;

/**
 * A game screen that streams itself: the platform comes from the intent, the floating menu's live
 * button signs in, then starts (or stops) the stream; its voice button turns the microphone on
 * and off. Every result the library reports is logged under TAG.
 */
public class LiveActivity extends Activity implements FloatingMenu.ClickListener,
        LiveManager.PlatformEventListener, Pusher.EventListener {
    public static final String TAG = "LiveActivity";
    public static final String EXTRA_PLATFORM = "platform";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_DESCRIPTION = "description";
    private static final int REQUEST_RECORD_AUDIO = 1;
    private static final int VIEWERS_REFRESH_MS = 1000;

    private LiveManager mLive;
    private FloatingMenu mMenu;
    private boolean mVoiceOn = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView game = new TextView(this);
        game.setText("game");
        setContentView(game);

        mLive = LiveManager.getInstance();
        mLive.init(this);
        String platform = getIntent().getStringExtra(EXTRA_PLATFORM);
        // With no platform extra the stream goes to YOUTUBE; valueOf throws
        // IllegalArgumentException for a name that is not a LivePlatformType constant.
        mLive.setLivePlatform(LiveManager.LivePlatformType.valueOf(platform != null ? platform : "YOUTUBE"));
        mLive.setTitleAndDescription(getIntent().getStringExtra(EXTRA_TITLE),
                getIntent().getStringExtra(EXTRA_DESCRIPTION));
        mLive.setPlatformEventListener(this);
        mLive.setPushListener(this);

        mMenu = new FloatingMenu(this);
        mMenu.setClickListener(this);
        mMenu.show();

        // The interval is set before polling starts. Counts arrive on the library's polling
        // thread, so the menu update is posted to the UI thread.
        mLive.setViewersRefreshInterval(VIEWERS_REFRESH_MS);
        mLive.startViewersRefresh(viewers -> runOnUiThread(() -> {
            report("viewers " + viewers);
            mMenu.setViewersText(viewers);
        }));
    }

    @Override
    protected void onResume() {
        super.onResume();
        mLive.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mLive.onPause();
    }

    @Override
    protected void onDestroy() {
        // Polling stops before the menu is hidden, so no later viewer count is written into
        // removed windows.
        mLive.stopViewersRefresh();
        mMenu.hide();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Facebook login screen's result reaches the library only through this forward.
        FacebookUtil.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 4, 5 and 6 are the statuses the pusher reports after start, pause and resume (see
     * LiveManagerTest), so a paused stream still counts as live and the next tap stops it.
     */
    private static boolean pushing(int state) {
        return state == 4 || state == 5 || state == 6;
    }

    @Override
    public void onClickLive() {
        // The first tap after login asks for the stream URL; the push itself starts in
        // onGetStreamUrlComplete.
        if (!mLive.authorized()) {
            mLive.login();
        } else if (pushing(mLive.getLiveState())) {
            mLive.stopPush();
        } else {
            mLive.getUrl();
        }
    }

    @Override
    public void onClickCamera() {
        // this game streams its own screen only
    }

    @Override
    public void onClickVoice() {
        // Without the permission the tap only asks for it and leaves mVoiceOn unchanged; after a
        // grant, onRequestPermissionsResult repeats the tap, so the mic is toggled once.
        if (!Utils.permissionGranted(Manifest.permission.RECORD_AUDIO)) {
            Utils.requestPermission(this, Manifest.permission.RECORD_AUDIO, REQUEST_RECORD_AUDIO);
            return;
        }
        mVoiceOn = !mVoiceOn;
        mLive.setMicOn(mVoiceOn);
        mMenu.setBtnVoice(mVoiceOn);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A denial or an empty result array does nothing, so the mic stays as it was.
        if (requestCode == REQUEST_RECORD_AUDIO && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            onClickVoice();
        }
    }

    @Override
    public void onLoginComplete(int result, String msg) {
        report("login " + result);
    }

    @Override
    public void onGetStreamUrlComplete(int result, String msg) {
        // A non-zero result returns here, so no push starts.
        if (result != 0) {
            report("stream url error " + result);
            return;
        }
        // The URL is only logged here; even when the message cannot be parsed, the push still
        // starts, using the URL LiveManager kept from getUrl.
        try {
            report("stream url " + new JSONObject(msg).getString("rtmpurl"));
        } catch (Exception e) {
            report("stream url unreadable: " + msg);
        }
        runOnUiThread(() -> mLive.startPush());
    }

    @Override
    public void onStatus(int status) {
        report("push status " + status);
        // Both widgets use the same test, so after a stop (status 8) both go off.
        runOnUiThread(() -> {
            mMenu.setIconRec(pushing(status));
            mMenu.setBtnLive(pushing(status));
        });
    }

    @Override
    public void onError(int errorCode, String message) {
        report("push error " + errorCode + " " + message);
    }

    private static void report(String line) {
        Log.i(TAG, line);
    }
}
