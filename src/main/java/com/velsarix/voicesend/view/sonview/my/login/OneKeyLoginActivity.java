package com.velsarix.voicesend.view.sonview.my.login;

/**
 * One-tap sign-in: the same sign-in stand-in as LoginActivity (the one-tap service can't be had
 * here).
 */
public class OneKeyLoginActivity extends LoginActivity {
}
