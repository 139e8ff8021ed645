/*
 * Lets the user write a title and body, optionally attach a recording picked from a local
 * directory, and publish the result to the server. Picking a file in the dialog uploads it at
 * once; the id the upload returns is kept in fileId and added to the later publish request. The
 * same picked path feeds a MediaPlayer that the play button toggles, with the parity of
 * playClickNum deciding whether the next click plays or pauses. The player is created lazily and
 * released when a new file is picked, when playback completes, when setup fails and in onDestroy.
 */
package com.renvono.callrecording.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.renvono.callrecording.R;
import com.renvono.callrecording.utils.API;
import com.renvono.callrecording.utils.AsyncHttpInterface;
import com.renvono.callrecording.utils.FileUtil;
import com.renvono.callrecording.utils.HttpUtil;
import com.renvono.callrecording.utils.RadioDialog;
import com.renvono.callrecording.utils.RadioDialogInterface;
import com.renvono.callrecording.utils.ToastUtil;

import org.json.JSONObject;

public class ResolutionActivity extends BaseActivity {

    EditText etTitle;
    EditText etContent;
    ImageView ivPlay;
    RelativeLayout rlRecoFile;
    RelativeLayout rlPlay;
    Button btnCancel;
    Button btnSure;

    TextView tvRecoTitle;
    /**
     * Full path of the picked file; stays null until a file is chosen in the dialog.
     */
    String recoPath = null;
    //录音文件id
    String fileId = null;

    private MediaPlayer player;
    /**
     * Counts play-button clicks since the last reset: an odd count means playing, an even count
     * means paused or stopped. It goes back to 0 on completion and on each new file pick.
     */
    private int playClickNum = 0;

    TextView tvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.resolution_activity);
        initView();
    }

    private void initView() {
        rlRecoFile = (RelativeLayout) findViewById(R.id.rlRecoFile);
        rlPlay = (RelativeLayout) findViewById(R.id.rlPlay);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvRecoTitle = (TextView) findViewById(R.id.tvRecoTitle);
        tvTitle.setText("解析");
        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnSure = (Button) findViewById(R.id.btnSure);
        ivPlay = (ImageView) findViewById(R.id.ivPlay);
        etTitle = (EditText) findViewById(R.id.etTitle);
        etContent = (EditText) findViewById(R.id.etContent);
        ivPlay.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        btnSure.setOnClickListener(this);
        rlRecoFile.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivPlay://播放语音
                try {
                    // Example: the first click gives 1 (odd), so a player is built and started;
                    // the second gives 2 (even) and pauses; the third gives 3 and resumes from the
                    // paused position with start().
                    playClickNum++;
                    if (playClickNum % 2 == 0) {
                        ivPlay.setImageResource(R.drawable.play);
                        if (player != null && player.isPlaying()) {
                            player.pause();
                        }
                    } else {
                        ivPlay.setImageResource(R.drawable.suspend);
                        // No player exists before the first play, after completion or after a new
                        // pick, so one is built from recoPath; otherwise the paused one resumes.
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
            case R.id.rlRecoFile://查找录音文件
                getFilePath();
                break;
            case R.id.btnCancel://取消
                finish();
                break;
            case R.id.btnSure://发布
                sendPost();
                break;
        }
    }

    /**
     * 发布解析信息
     */
    private void sendPost() {
        String title = etTitle.getText().toString();
        String content = etContent.getText().toString();
        // Both fields are required; a value made only of spaces is not empty, so it passes this
        // check.
        if (title.length() == 0 || content.length() == 0) {
            ToastUtil.show("检查输入");
        } else {
            RequestParams params = new RequestParams();
            params.add("content", content);
            // res is sent only once an upload has succeeded, so publishing before the upload
            // callback arrives posts without a recording.
            if (fileId != null) {
                params.add("res", fileId);
            }
            params.add("title", title);
            params.add("type", "2");
            HttpUtil httpUtil = new HttpUtil(ResolutionActivity.this);
            httpUtil.post(API.getUrl(API.postNew), params, new AsyncHttpInterface() {
                @Override
                public void onSuccess(String s) {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        // A stat of 1 means success and closes the screen; any other value shows
                        // the server's msg. A body that is not JSON or lacks these keys only
                        // prints a stack trace, and the user sees no message.
                        if (jsonObject.getInt("stat") == 1) {
                            ToastUtil.show("发布成功!");
                            finish();
                        } else {
                            String msg = jsonObject.getString("msg");
                            ToastUtil.show("发布失败!\n" + msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(String s) {
                    ToastUtil.show(s);
                }
            });
        }
    }


    /**
     * Prepares synchronously and starts at once. Any failure in setup or start shows the
     * "file damaged" toast and drops the player.
     */
    private void playRecoding(final ImageView ivPlay, String path) {
        try {
            player = new MediaPlayer();
            player.setDataSource(path);
            player.prepare();
            player.start();
            // The listener is set after start(); completion frees the player so the next play
            // click builds a new one from recoPath.
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    ivPlay.setImageResource(R.drawable.play);
                    player.release();
                    player = null;
                    // back to the stopped state so the next click plays again
                    playClickNum = 0;
                }
            });
        } catch (Exception e) {
            player.release();
            player = null;
            ToastUtil.show(context, "文件已损坏");
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releasing here stops playback that would otherwise outlive the screen and frees the
        // player's resources.
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void getFilePath() {
        RadioDialog radioDialog = new RadioDialog();
        // The dialog lists the file names under FileUtil.getPath(); onPosition receives the index
        // of the chosen name.
        radioDialog.show(ResolutionActivity.this, "选择文件", FileUtil.getFileList(FileUtil.getPath()), new RadioDialogInterface() {
            @Override
            public void onPosition(int position) {
                // The listing is read again here, so position matches the dialog only while the
                // directory is unchanged. No separator is inserted, so getPath() must already end
                // with one. The last file's player goes, so the play button plays the new one.
                recoPath = FileUtil.getPath() + FileUtil.getFileList(FileUtil.getPath()).get(position);
                if (player != null) {
                    player.release();
                    player = null;
                }
                playClickNum = 0;
                ivPlay.setImageResource(R.drawable.play);
                rlPlay.setVisibility(View.VISIBLE);
                // Shows only the last path segment: a path ending in "/rec/a.amr" displays
                // "a.amr".
                tvRecoTitle.setText(recoPath.split("/")[recoPath.split("/").length - 1]);
                // Upload starts as soon as a file is picked. The earlier file's id is dropped, so a
                // failed upload leaves no id and the post goes without a recording.
                fileId = null;
                filePost(recoPath);
            }

            @Override
            public void onDismiss() {

            }
        });
    }

    private void filePost(String path) {
        // The response's data field holds the id that sendPost later sends as res.
        RequestParams params = HttpUtil.getFileParams(path, "1");
        HttpUtil httpUtil = new HttpUtil(ResolutionActivity.this);
        httpUtil.post(API.getUrl(API.fileUpload), params, new AsyncHttpInterface() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // On success fileId is set from data; on a server-side failure or an
                    // unparseable body it stays null, as it was cleared when the file was picked.
                    if (jsonObject.getInt("stat") == 1) {
                        fileId = jsonObject.getString("data");
                        ToastUtil.show("录音文件上传成功!");
                    } else {
                        String msg = jsonObject.getString("msg");
                        ToastUtil.show("录音文件上传失败!\n" + msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String s) {
                ToastUtil.show(s);
            }
        });
    }

}
