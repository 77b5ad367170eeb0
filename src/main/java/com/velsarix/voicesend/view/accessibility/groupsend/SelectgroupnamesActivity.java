package com.velsarix.voicesend.view.accessibility.groupsend;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Chooses the WeChat groups to forward to.
 */
public class SelectgroupnamesActivity extends AppCompatActivity {
}
