/*
 * Shows the publish screen layout and sets the title to the publish label; there is no other
 * behavior.
 */
package com.renvono.callrecording.activity;

import android.os.Bundle;

import com.renvono.callrecording.R;

public class SendRecordingActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.send_recording_activity);
        initView();
    }

    private void initView(){
        setTitle("发布");
    }

}
