package com.renvono.callrecording.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.renvono.callrecording.R;
import com.renvono.callrecording.utils.API;
import com.renvono.callrecording.utils.AsyncHttpInterface;
import com.renvono.callrecording.utils.HttpUtil;
import com.renvono.callrecording.utils.ToastUtil;

import org.json.JSONObject;

/**
 * 意见反馈
 */
public class FeedBackActivity extends BaseActivity implements View.OnClickListener {
    EditText etReply;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reply_activity);
        ((TextView) findViewById(R.id.tvTitle)).setText("意见反馈");
        etReply = (EditText) findViewById(R.id.etReply);
        findViewById(R.id.btnSend).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String content = etReply.getText().toString();
        if (content.length() > 0) {
            feedbackPost(content);
        } else {
            ToastUtil.show("检查输入");
        }
    }

    private void feedbackPost(String content) {
        RequestParams params = new RequestParams();
        params.add("content", content);
        HttpUtil httpUtil = new HttpUtil(this);
        httpUtil.post(API.getUrl(API.FeedbackAdd), params, new AsyncHttpInterface() {
            @Override
            public void onSuccess(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    if (jsonObject.getInt("stat") == 1) {
                        ToastUtil.show("反馈成功!");
                        finish();
                    } else {
                        ToastUtil.show("反馈失败!\n" + jsonObject.getString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
                ToastUtil.show(error);
            }
        });
    }
}
