package com.velsarix.voicesend.view.sonview.my.login;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Sign-in.
 */
public class OneKeyLoginActivity extends AppCompatActivity {
}
