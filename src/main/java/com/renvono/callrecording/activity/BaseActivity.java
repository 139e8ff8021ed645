package com.renvono.callrecording.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * Base of every screen: context is the activity itself, and finish(View) serves the title bar's
 * back control.
 */
public class BaseActivity extends AppCompatActivity implements View.OnClickListener {
    protected Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
    }

    @Override
    public void onClick(View v) {
    }

    public void finish(View view) {
        finish();
    }
}
