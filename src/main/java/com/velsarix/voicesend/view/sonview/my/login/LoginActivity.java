package com.velsarix.voicesend.view.sonview.my.login;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Sign-in.
 */
public class LoginActivity extends AppCompatActivity {

    /**
     * Records a click on a membership entry (type names the entry).
     */
    public static void bannerClickLog(String type) {
    }
}
