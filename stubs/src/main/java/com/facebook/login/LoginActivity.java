/*
 * Stand-in for the Facebook SDK's login screen (com.facebook.login): a plain screen that lists
 * the requested permissions (each can be declined), "Log in" issues a new token for the user with
 * the permissions left checked, and "Cancel" or Back returns without one.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The token is a random UUID for the fixed USER_ID, and the expiry comes from the device clock,
 * where the real SDK gets all three back from Facebook's servers.
 */
public class LoginActivity extends Activity {
    static final String EXTRA_PERMISSIONS = "com.facebook.login.permissions";
    static final String EXTRA_TOKEN = "com.facebook.login.token";
    static final String EXTRA_USER_ID = "com.facebook.login.userId";
    static final String EXTRA_GRANTED = "com.facebook.login.granted";
    static final String EXTRA_EXPIRES = "com.facebook.login.expires";
    /** The one user this stand-in signs in. */
    private static final String USER_ID = "100000000000001";
    private static final long TOKEN_LIFETIME_MS = 60L * 24 * 60 * 60 * 1000;

    private final List<CheckBox> mPermissionBoxes = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        ArrayList<String> permissions = getIntent().getStringArrayListExtra(EXTRA_PERMISSIONS);
        if (permissions != null) {
            for (String permission : permissions) {
                CheckBox box = new CheckBox(this);
                box.setText(permission);
                box.setChecked(true);
                mPermissionBoxes.add(box);
                layout.addView(box);
            }
        }
        Button logIn = new Button(this);
        logIn.setText("Log in");
        logIn.setOnClickListener(v -> logIn());
        layout.addView(logIn);
        Button cancel = new Button(this);
        cancel.setText("Cancel");
        cancel.setOnClickListener(v -> finish());
        layout.addView(cancel);
        setContentView(layout);
        setResult(RESULT_CANCELED);
    }

    private void logIn() {
        ArrayList<String> granted = new ArrayList<>();
        for (CheckBox box : mPermissionBoxes) {
            if (box.isChecked()) {
                granted.add(box.getText().toString());
            }
        }
        setResult(RESULT_OK, new Intent()
                .putExtra(EXTRA_TOKEN, UUID.randomUUID().toString())
                .putExtra(EXTRA_USER_ID, USER_ID)
                .putExtra(EXTRA_GRANTED, granted.toArray(new String[0]))
                .putExtra(EXTRA_EXPIRES, System.currentTimeMillis() + TOKEN_LIFETIME_MS));
        finish();
    }
}
