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
 * Lets the user pick a recording, uploads it as soon as it is picked, then posts the title and
 * content with the file id the server returned.
 */
public class AnalysisActivity extends BaseActivity implements View.OnClickListener {
    TextView tvTitle;
    TextView tvRecoTitle;
    SwitchView switchName;
    Button btnCancel;
    Button btnSure;
    ImageView ivPlay;
    EditText etTitle;
    EditText etContent;

    String fileId;

    String recoPath = null;
    private MediaPlayer player;

    /**
     * Sent as "anonymous": 2 while the switch is off, 1 while it is on. It starts at 2 to match
     * the switch, which initView sets to off.
     */
    int anonymous = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.analysis_activity);
        // The dialog callbacks that write tvRecoTitle run only after the user taps, so initView
        // has already bound the views by then.
        getFilePath();
        initView();
    }

    /**
     * prepare() is synchronous, so a missing or unreadable file fails here, shows a toast and
     * drops the player. On completion the player is released and nulled, so the next tap builds a
     * new one.
     */
    private void playRecoding(final ImageView ivPlay, String path) {

        try {
            player = new MediaPlayer();
            player.setDataSource(path);
            player.prepare();
            player.start();
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    ivPlay.setImageResource(R.drawable.play);
                    player.release();
                    player = null;
                    playClickNum = 0;
                }
            });
        } catch (Exception e) {
            player.release();
            player = null;
            ToastUtil.show(context, "文件已损坏");
        }
    }

    /**
     * Closes the activity if there are no recordings, or if the dialog is dismissed without a pick
     * (recoPath is still null).
     */
    private void getFilePath() {
        ArrayList<String> fileList = FileUtil.getFileList(FileUtil.getPath());
        if (fileList.size() > 0) {
            RadioDialog radioDialog = new RadioDialog();
            radioDialog.show(AnalysisActivity.this, "选择文件", FileUtil.getFileList(FileUtil.getPath()), new RadioDialogInterface() {
                @Override
                public void onPosition(int position) {
                    recoPath = FileUtil.getPath() + FileUtil.getFileList(FileUtil.getPath()).get(position);
                    // Shows only the last "/" segment, e.g. "/x/y/rec.amr" gives "rec.amr".
                    tvRecoTitle.setText(recoPath.split("/")[recoPath.split("/").length - 1]);
                    // Uploading right away lets fileId be ready by the time the user sends.
                    filePost(recoPath);
                }

                @Override
                public void onDismiss() {
                    if (recoPath == null) {
                        finish();
                        ToastUtil.show("必须选择与诈骗者有关的录音文件");
                    }
                }
            });
        } else {
            finish();
            ToastUtil.show("您还未有录音文件呢");
        }
    }

    private void filePost(String path) {
        RequestParams params = HttpUtil.getFileParams(path, "1");
        HttpUtil httpUtil = new HttpUtil(this);
        httpUtil.post(API.getUrl(API.fileUpload), params, new AsyncHttpInterface() {

            @Override
            public void onSuccess(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // stat 1 means success. "data" holds the id that sendPost sends as "res".
                    if (jsonObject.getInt("stat") == 1) {
                        fileId = jsonObject.getString("data");
                    } else {
                        String error = jsonObject.getString("msg");
                        ToastUtil.show("录音文件上传失败!\n" + error);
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

    private void initView() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvRecoTitle = (TextView) findViewById(R.id.tvRecoTitle);
        tvTitle.setText("求分析");
        switchName = (SwitchView) findViewById(R.id.switchName);
        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnSure = (Button) findViewById(R.id.btnSure);
        ivPlay = (ImageView) findViewById(R.id.ivPlay);
        etTitle = (EditText) findViewById(R.id.etTitle);
        etContent = (EditText) findViewById(R.id.etContent);
        btnCancel.setOnClickListener(this);
        btnSure.setOnClickListener(this);
        ivPlay.setOnClickListener(this);

        switchName.setState(false);
        switchName.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn() {
                LogUtil.i("开启");
                anonymous = 1;
            }

            @Override
            public void toggleToOff() {
                LogUtil.i("关闭");
                anonymous = 2;
            }
        });
    }

    /**
     * Its parity tracks the play state. Odd counts play or resume and even counts pause: the first
     * tap plays, the second pauses, the third resumes.
     */
    private int playClickNum = 0;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCancel:
                finish();
                break;
            case R.id.btnSure:
                sendPost();
                break;
            case R.id.ivPlay:
                try {
                    playClickNum++;
                    if (playClickNum % 2 == 0) {
                        ivPlay.setImageResource(R.drawable.play);
                        if (player != null && player.isPlaying()) {
                            player.pause();
                        }
                    } else {
                        ivPlay.setImageResource(R.drawable.suspend);
                        // A null player means playback has not started yet or has finished, so a
                        // new one is created. Otherwise the paused one resumes.
                        if (player == null) {
                            playRecoding(ivPlay, recoPath);
                        } else {
                            player.start();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    private void sendPost() {
        String title = etTitle.getText().toString();
        String content = etContent.getText().toString();
        // Without a fileId the post is not sent. The upload is retried instead, and the user has
        // to tap send again once it succeeds.
        if (fileId != null) {
            if (title.length() > 0 && content.length() > 0) {
                RequestParams params = new RequestParams();
                params.add("anonymous", String.valueOf(anonymous));
                params.add("content", content);
                params.add("res", fileId);
                params.add("title", title);
                params.add("type", "1");
                HttpUtil httpUtil = new HttpUtil(AnalysisActivity.this);
                httpUtil.post(API.getUrl(API.postNew), params, new AsyncHttpInterface() {
                    @Override
                    public void onSuccess(String json) {
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            if (jsonObject.getInt("stat") == 1) {
                                ToastUtil.show("发布成功!");
                                finish();
                            } else {
                                String error = jsonObject.getString("msg");
                                ToastUtil.show("发布失败!\n" + error);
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
            } else {
                ToastUtil.show("检查输入");
            }
        } else {
            ToastUtil.show("录音文件上传失败\n正在重新上传");
            filePost(recoPath);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }
}
