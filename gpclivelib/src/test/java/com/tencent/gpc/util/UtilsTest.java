/*
 * Checks the Utils helpers under Robolectric after Utils.init with the test application. It covers
 * network type from permission and connectivity, permission checks, reading resources by name, dp
 * and px conversion, and reading streams. Robolectric shadows supply the permissions, network info
 * and screen density each test needs.
 */
package com.tencent.gpc.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tencent.gpclivelib.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayInputStream;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    private Application app;

    @Before
    public void setUp() {
        // Resets library statics before Utils.init binds this test's application.
        TestSupport.resetStatics();
        app = RuntimeEnvironment.getApplication();
        Utils.init(app);
    }

    /** Connects the given type (and disconnects the other) with the subtype. */
    private void network(int type, int subtype, boolean connected) {
        // Both types are set on every call, so a connection from an earlier step never lingers;
        // the same subtype goes to both.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int each : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            boolean on = connected && each == type;
            shadowOf(cm).setNetworkInfo(each, ShadowNetworkInfo.newInstance(
                    on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                    each, subtype, true, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        }
    }

    @Test
    public void networkTypeFollowsPermissionAndConnection() {
        // Without ACCESS_NETWORK_STATE the type is UNKNOWN, not NONE.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        assertEquals(Utils.NetworkType.UNKNOWN, Utils.getNetworkType());

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        network(ConnectivityManager.TYPE_WIFI, 0, true);
        assertEquals(Utils.NetworkType.WIFI, Utils.getNetworkType());
        // Per these asserts, subtype 13 maps to MOBILE_4G, 3 to MOBILE_3G and 1 to MOBILE_2G. A
        // connected mobile network with subtype 0 gives NONE, the same as no connection.
        network(ConnectivityManager.TYPE_MOBILE, 13, true);
        assertEquals(Utils.NetworkType.MOBILE_4G, Utils.getNetworkType());
        network(ConnectivityManager.TYPE_MOBILE, 3, true);
        assertEquals(Utils.NetworkType.MOBILE_3G, Utils.getNetworkType());
        network(ConnectivityManager.TYPE_MOBILE, 1, true);
        assertEquals(Utils.NetworkType.MOBILE_2G, Utils.getNetworkType());
        network(ConnectivityManager.TYPE_MOBILE, 0, true);
        assertEquals(Utils.NetworkType.NONE, Utils.getNetworkType());
        network(ConnectivityManager.TYPE_MOBILE, 13, false);
        assertEquals(Utils.NetworkType.NONE, Utils.getNetworkType());
    }

    @Test
    public void permissionCheckFollowsGrants() {
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        assertFalse(Utils.permissionGranted(Manifest.permission.RECORD_AUDIO));
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertTrue(Utils.permissionGranted(Manifest.permission.RECORD_AUDIO));
    }

    @Test
    public void resourcesAreReadByName() {
        assertEquals("TW", Utils.getString("GARENA_REGION"));
        // A name with no resource gives null, not an exception.
        assertNull(Utils.getString("NO_SUCH_SETTING"));
        // getDp returns the named dimension in pixels, cut to an int.
        assertEquals((int) app.getResources().getDimension(
                app.getResources().getIdentifier("dp_submenu_offset", "dimen", app.getPackageName())),
                Utils.getDp("dp_submenu_offset"));
        assertEquals("gpclivelib", Utils.getApplicationName());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void dpAndPxConvertAtTheDensity() {
        // xhdpi is density 2: 16 dp is 32 px, and 33 px is 16.5 dp, cut to 16 rather than rounded
        // up.
        assertEquals(32, Utils.dp2px(16));
        assertEquals(16, Utils.px2dp(33));
        // The same dimen is 280 px at this density.
        assertEquals(280, Utils.getDp("dp_submenu_offset"));
    }

    @Test
    public void readStreamGivesTheWholeText() {
        // Null in gives null out, and an empty stream gives an empty string. The inner newline is
        // kept and none is added at the end.
        assertNull(Utils.readStream(null));
        assertEquals("", Utils.readStream(new ByteArrayInputStream(new byte[0])));
        assertEquals("line one\nline two", Utils.readStream(new ByteArrayInputStream("line one\nline two".getBytes())));
    }
}
