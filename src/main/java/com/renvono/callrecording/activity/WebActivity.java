package com.renvono.callrecording.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.renvono.callrecording.R;

/**
 * 网页: loads the given address.
 */
public class WebActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_activity);
        ((TextView) findViewById(R.id.tvTitle)).setText("人工举报");
        ((WebView) findViewById(R.id.wvContent)).loadUrl(getIntent().getStringExtra("url"));
    }

    public static void gotoActivity(Context context, String url) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }
}
