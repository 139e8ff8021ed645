/*
 * Lets the user post a text comment on the item whose id arrives in the "id" extra. onCreate reads
 * the id before binding views; the send button hides the keyboard, refuses empty text and POSTs
 * target, content and type. A response with stat 1 closes the screen, and any other stat shows the
 * server message while the typed text stays in place.
 */
package com.renvono.callrecording.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.renvono.callrecording.R;
import com.renvono.callrecording.utils.API;
import com.renvono.callrecording.utils.AsyncHttpInterface;
import com.renvono.callrecording.utils.HttpUtil;
import com.renvono.callrecording.utils.KeyboardUtil;
import com.renvono.callrecording.utils.LogUtil;
import com.renvono.callrecording.utils.ToastUtil;

import org.json.JSONObject;

// 我要评论
public class HomeAnalysisDetailsCommentActivity extends BaseActivity implements View.OnClickListener {

    Button btnSend;
    TextView tvTitle;
    EditText etReply;
    /**
     * Target of the comment, sent as the target parameter.
     */
    String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reply_activity);
        getBundle();
        initView();
    }

    /**
     * 获取Bundle
     */
    private void getBundle() {
        // gotoActivity always puts this extra; starting the screen without extras fails here.
        id = getIntent().getExtras().getString("id");
        LogUtil.i("接收到的Id " + id);
    }

    /**
     * 跳转{@link HomeAnalysisDetailsCommentActivity}
     *
     * @param context 上下文
     * @param id      评论目标的ID
     */
    public static void gotoActivity(Context context, String id) {
        Intent intent = new Intent(context, HomeAnalysisDetailsCommentActivity.class);
        intent.putExtra("id", id);
        context.startActivity(intent);
    }

    /**
     * 初始化控件
     */
    private void initView() {
        btnSend = (Button) findViewById(R.id.btnSend);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("评论");
        etReply = (EditText) findViewById(R.id.etReply);
        btnSend.setOnClickListener(this);
    }

    /**
     * Overrides the base class's view-click finish so the soft keyboard is hidden before the
     * screen closes.
     */
    @Override
    public void finish(View view) {
        KeyboardUtil.HideKeyboard(etReply);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSend:// 发送评论
                // The keyboard is hidden whether or not the text passes the check below.
                KeyboardUtil.HideKeyboard(etReply);
                String content = etReply.getText().toString();
                // Only the empty string is refused; text made of spaces is sent as it is.
                if (content.length() > 0) {
                    commentPost(content);
                } else {
                    ToastUtil.show("检查输入");
                }
                break;
        }
    }

    /**
     * 发送评论
     * @param content 评论的内容
     */
    private void commentPost(String content) {
        RequestParams params = new RequestParams();
        params.add("target", id);// 目标ID
        params.add("content", content);// 评论内容
        params.add("type", "1");// 评论类型

        HttpUtil httpUtil = new HttpUtil(this);
        httpUtil.post(API.getUrl(API.commentEmmit), params, new AsyncHttpInterface() {
            @Override
            public void onSuccess(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // getInt throws JSONException when stat is missing; the catch then only prints
                    // the trace and the screen stays open.
                    if (jsonObject.getInt("stat") == 1) {
                        ToastUtil.show("评论成功!");
                        // Closes only on success, so after a failure the user can edit and send
                        // again.
                        HomeAnalysisDetailsCommentActivity.this.finish();
                    } else {
                        ToastUtil.show("网络请求失败" + jsonObject.getString("msg"));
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
