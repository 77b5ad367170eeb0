/*
 * Shows the invitation layout with a light status bar and closes itself when the close image is
 * tapped; it keeps no state and starts nothing.
 */
package com.velsarix.voicesend.view.sonview.my.invitation;

import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.velsarix.voicesend.R;

/**
 * Static invitation page whose only action is closing.
 */
public class InvitationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invitation);
        // The light-status-bar flag needs API 23 (M), so earlier devices keep the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        findViewById(R.id.imgclose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
