/*
 * Builds a fraud report around one recording from the app's folder, posts it to the petition API,
 * and can play the chosen recording. onCreate opens a file picker through getFilePath before
 * initView runs. Picking a file uploads it at once and stores the returned id in fileId, and
 * closing the picker without a pick closes the screen. Post then sends the form fields, the
 * anonymous flag and fileId. The MediaPlayer in player is shared by the play button, playRecoding
 * and onDestroy, which releases it.
 */
package com.renvono.callrecording.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.renvono.callrecording.R;
import com.renvono.callrecording.utils.API;
import com.renvono.callrecording.utils.AsyncHttpInterface;
import com.renvono.callrecording.utils.FileUtil;
import com.renvono.callrecording.utils.HttpUtil;
import com.renvono.callrecording.utils.LogUtil;
import com.renvono.callrecording.utils.RadioDialog;
import com.renvono.callrecording.utils.RadioDialogInterface;
import com.renvono.callrecording.utils.ToastUtil;
import com.renvono.callrecording.weight.SwitchView;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 举报界面
 */
public class ReportActivity extends BaseActivity implements View.OnClickListener {

	Button btnSure,btnCancel;
	EditText etPhoneNum,etName,etAddress,etQQ,etContent;
	TextView tvTitle,tvRecoTitle;
	SwitchView switchName;
	ImageView ivPlay;
	int singleSelectedId = 0;
	/**
	 * recoPath stays null until a file is picked, which is how onDismiss tells a cancel from a
	 * pick; fileId is set only by a successful upload.
	 */
	String recoPath = null,fileId = null;
	private MediaPlayer player;
	private int playClickNum = 0;
	/**
	 * Sent as "1" when the switch is on and "2" when it is off; it starts as "2".
	 */
	String anonymous = "2";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_activity);
		// The picker's callbacks run only after the user acts, by which time initView has found
		// tvRecoTitle.
		getFilePath();
		initView();
	}

	private void filePost(String path) {
		// The upload runs asynchronously, so fileId stays null until its reply arrives.
		RequestParams params = HttpUtil.getFileParams(path,"1");
		HttpUtil httpUtil = new HttpUtil(this);
		httpUtil.post(API.getUrl(API.fileUpload), params, new AsyncHttpInterface() {
			@Override
			public void onSuccess(String json) {
				try {
					JSONObject jsonObject = new JSONObject(json);
					if(jsonObject.getInt("stat")==1){
						fileId = jsonObject.getString("data");
					}else {
						ToastUtil.show("网络请求出错"+jsonObject.getString("msg"));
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

	private void getFilePath(){
		ArrayList<String> fileList = FileUtil.getFileList(FileUtil.getPath());
		// With no files the screen closes right away, because a report needs a recording.
		if(fileList.size() > 0){
			RadioDialog radioDialog = new RadioDialog();
			radioDialog.show(this, "选择文件", FileUtil.getFileList(FileUtil.getPath()), new RadioDialogInterface() {
				@Override
				public void onPosition(int position) {
					// position indexes a fresh listing of the same folder, in the order
					// getFileList returns.
					recoPath = FileUtil.getPath()+ FileUtil.getFileList(FileUtil.getPath()).get(position);
					LogUtil.i(recoPath);
					//获得路径post
					filePost(recoPath);
					// Splitting on "/" and keeping the last part shows only the file name.
					tvRecoTitle.setText(recoPath.split("/")[recoPath.split("/").length-1]);
				}
				@Override
				public void onDismiss() {
					// Closes the screen only when no file has been picked.
					if(recoPath == null) {
						finish();
						ToastUtil.show("必须选择与诈骗者有关的录音文件");
					}
				}
			});
		}else {
			finish();
			ToastUtil.show("您还未有录音文件呢");
		}
	}

	private void initView() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvRecoTitle = (TextView) findViewById(R.id.tvRecoTitle);
		ivPlay = (ImageView) findViewById(R.id.ivPlay);
		tvTitle.setText("举报");
		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnSure = (Button) findViewById(R.id.btnSure);
		etPhoneNum = (EditText) findViewById(R.id.etPhoneNum);
		etName = (EditText) findViewById(R.id.etName);
		etAddress = (EditText) findViewById(R.id.etAddress);
		etQQ = (EditText) findViewById(R.id.etQQ);
		etContent = (EditText) findViewById(R.id.etContent);
		btnCancel.setOnClickListener(this);
		btnSure.setOnClickListener(this);
		ivPlay.setOnClickListener(this);
		switchName = (SwitchView) findViewById(R.id.switchName);
		switchName.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
			@Override
			public void toggleToOn() {
				anonymous = "1";
			}
			@Override
			public void toggleToOff() {
				anonymous = "2";
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnCancel:
				finish();
				break;
			case R.id.btnSure:
				Post();
				break;
			case R.id.ivPlay:
				try {
					playClickNum++;
					// Odd taps play or resume and even taps pause; a completed playback resets the
					// count to 0.
					if(playClickNum%2==0){
						ivPlay.setImageResource(R.drawable.play);
						if(player != null){
							if(player.isPlaying()) {
								player.pause();
							}
						}
					}
					else{
						ivPlay.setImageResource(R.drawable.suspend);
						// A null player means nothing has played yet or the last playback
						// finished, so a new one is built from recoPath.
						if(player == null)
						playRecoding(ivPlay,recoPath);
						else
							player.start();
					}
				}catch (Exception e){
					e.printStackTrace();
				}
				break;
			default:
				break;
		}
	}

	private void Post() {
		String address = etAddress.getText().toString();
		String detail = etContent.getText().toString();
		String mobi = etPhoneNum.getText().toString();
		String name = etName.getText().toString();
		String other = etQQ.getText().toString();
		// The report title is made from the phone number being reported.
		String title = "举报"+mobi;
		RequestParams params = new RequestParams();
		params.add("address",address);
		params.add("anonymous",anonymous);
		params.add("detail",detail);
		params.add("mobi",mobi);
		params.add("name",name);
		params.add("other",other);
		// fileId is null if the upload has not answered yet or did not return stat 1.
		params.add("res",fileId);
		params.add("title",title);
		HttpUtil httpUtil = new HttpUtil(this);
		httpUtil.post(API.getUrl(API.petitionNew), params, new AsyncHttpInterface() {
			@Override
			public void onSuccess(String json) {
				try {
					JSONObject jsonObject = new JSONObject(json);
					// A stat of 1 closes the screen; any other value shows msg, and an unparsable
					// reply is only printed.
					if(jsonObject.getInt("stat")==1){
						ToastUtil.show("举报成功!");
						finish();
					}else {
						String error = jsonObject.getString("msg");
						ToastUtil.show("举报失败!\n"+error);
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
	/**
	 * Prepares synchronously and starts at once. On completion the player is released and the tap
	 * count reset, so the next tap starts over. On failure the partly built player is released and
	 * a damaged-file toast is shown.
	 */
	private void playRecoding(final ImageView ivPlay, String path) {
		try {
			player = new MediaPlayer();
			player.setDataSource(path);
			player.prepare();
			player.start();
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					ivPlay.setImageResource(R.drawable.play);
					player.release();
					player = null;
					playClickNum = 0;
				}
			});
		}catch (Exception e){
			player.release();
			player = null;
			ToastUtil.show(context,"文件已损坏");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (player != null) {
			player.release();
			player = null;
		}
	}
}
