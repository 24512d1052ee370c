/*
 * Shows the static privacy policy layout. It holds no state and handles no input.
 */
package com.tellator.tellator2;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class privacy_policy extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
    }
}
