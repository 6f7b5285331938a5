/*
 * Stand-in for the support library's ContextCompat (android.support.v4.content), whose AAR no
 * reachable registry serves: hands on to the framework's permission check.
 */
package android.support.v4.content;

import android.content.Context;
import android.os.Process;

public class ContextCompat {
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
