/*
 * Collects a user name, phone number and password and posts them to the sign-on API through
 * HttpUtil. register checks that none of the three fields is empty and then calls registerPost.
 * The asynchronous reply closes the screen when stat is 1 and otherwise shows the server's msg.
 */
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
 * 注册界面
 */
public class RegisterActivity extends BaseActivity{

	EditText etUserName,etPhoneNum,etUserPwd;
	TextView tvTitle;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_activity);
		initView();
	}

	private void initView() {
		tvTitle = (TextView)findViewById(R.id.tvTitle);
		tvTitle.setText("注册");
		etUserName = (EditText)findViewById(R.id.etUserName);
		etPhoneNum = (EditText)findViewById(R.id.etPhoneNum);
		etUserPwd = (EditText)findViewById(R.id.etUserPwd);
	}
	public void register(View view){
		String userName = etUserName.getText().toString();
		String phoneNum = etPhoneNum.getText().toString();
		String userPwd = etUserPwd.getText().toString();
		// Only emptiness is checked; whitespace-only input passes and is sent as typed.
		if(userName.length()==0 || phoneNum.length()==0 || userPwd.length()==0){
			ToastUtil.show("检查输入!");
		}else {
			registerPost(userName,phoneNum,userPwd);
		}
	}
	private void registerPost(String userName,String phoneNum,String userPwd) {
		RequestParams params = new RequestParams();
		// The phone number goes out as the account field, alongside name and passwd.
		params.add("name",userName);
		params.add("account",phoneNum);
		params.add("passwd",userPwd);
		HttpUtil httpUtil = new HttpUtil(this);
		httpUtil.post(API.getUrl(API.userSignon), params, new AsyncHttpInterface() {
			@Override
			public void onSuccess(String json) {
				try {
					JSONObject jsonObject = new JSONObject(json);
					// A stat of 1 means success and any other value shows msg. A reply that is not
					// JSON or lacks these keys throws; the error is only printed and no toast
					// appears.
					if(jsonObject.getInt("stat")==1){
						ToastUtil.show("注册成功\n请登录!");
						finish();
					}else {
						String error = jsonObject.getString("msg");
						ToastUtil.show("注册失败!\n"+error);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(String error) {
				// The error string from HttpUtil is shown unchanged.
				ToastUtil.show(error);
			}
		});
	}
}
