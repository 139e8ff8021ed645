/*
 * Posts the text typed in etReply to the comment API with type "1" when the send button is tapped.
 * The screen closes once the server answers with stat 1. The activity is its own click listener,
 * registered in initView, and the content is sent as typed, even when empty.
 */
package com.renvono.callrecording.activity;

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
import com.renvono.callrecording.utils.ToastUtil;

import org.json.JSONObject;

/**
 * 回复界面
 */
public class ReplyActivity extends BaseActivity implements View.OnClickListener {

	TextView tvTitle;
	EditText etReply;
	Button btnSend;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reply_activity);
		initView();
	}
	private void initView() {
		btnSend = (Button)findViewById(R.id.btnSend);
		tvTitle = (TextView)findViewById(R.id.tvTitle);
		tvTitle.setText("回复");
		etReply = (EditText)findViewById(R.id.etReply);
		btnSend.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.btnSend:
				commentPost(etReply.getText().toString());
				break;
			default:break;
		}
	}
	private void commentPost(String content) {
		RequestParams params = new RequestParams();
		params.add("content",content);
		params.add("type","1");
		HttpUtil httpUtil = new HttpUtil(this);
		httpUtil.post(API.getUrl(API.commentEmmit), params, new AsyncHttpInterface() {
			@Override
			public void onSuccess(String json) {
				try {
					JSONObject jsonObject = new JSONObject(json);
					// Success closes the screen; any other stat shows the server's msg after a
					// fixed prefix. A reply that cannot be parsed is only printed.
					if(jsonObject.getInt("stat")==1){
						ToastUtil.show("评论成功!");
						finish();
					}else {
						ToastUtil.show("网络请求失败"+jsonObject.getString("msg"));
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
