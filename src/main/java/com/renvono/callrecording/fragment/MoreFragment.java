/*
 * Drives the settings page. It shows the user's name and avatar from the user endpoint and toggles
 * the call listener service, the folder display flag and the recording option, each kept through
 * SharedUtil. onActivityCreated finds the views first, then sets both switches from the saved
 * flags and attaches their listeners, then starts the user info request; a pull on the swipe
 * layout repeats that request. Taps on the header, the menu rows and the feedback row all go
 * through one onClick. The avatar pick is started with REQUEST_CODE, and its result is handled
 * outside this fragment.
 */
package com.renvono.callrecording.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.renvono.callrecording.R;
import com.renvono.callrecording.activity.FeedBackActivity;
import com.renvono.callrecording.activity.RecordingActivity;
import com.renvono.callrecording.pojo.UserInfo;
import com.renvono.callrecording.service.TelListenerService;
import com.renvono.callrecording.utils.API;
import com.renvono.callrecording.utils.AsyncHttpInterface;
import com.renvono.callrecording.utils.DialogButtonListener;
import com.renvono.callrecording.utils.DialogUtil;
import com.renvono.callrecording.utils.FileUtil;
import com.renvono.callrecording.utils.HttpUtil;
import com.renvono.callrecording.utils.ImgUtil;
import com.renvono.callrecording.utils.LogUtil;
import com.renvono.callrecording.utils.ShareKey;
import com.renvono.callrecording.utils.SharedUtil;
import com.renvono.callrecording.utils.ToastUtil;
import com.renvono.callrecording.utils.Util;
import com.renvono.callrecording.weight.SwitchView;

import java.io.File;

public class MoreFragment extends Fragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    RelativeLayout rlRecoMenu, rlRecoFile, rlTop,rlFeedback;
    SwitchView switchService, switchFolder;
    View view;
    /**
     * Static, so it is shared by all instances and reassigned by each initView.
     */
    public static ImageView ivHeadImg;
    TextView tvUserName;
    SwipeRefreshLayout swipeReLayout;

    /**
     * Request code of the avatar pick; MainActivity matches the result against it.
     */
    public static int REQUEST_CODE = 50;
    /**
     * Copies REQUEST_CODE's value of 50 once, when the class loads; a later change to REQUEST_CODE
     * does not update it.
     */
    public static int requestCode = REQUEST_CODE;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false, because the fragment manager adds the view to
        // container itself.
        view = inflater.inflate(R.layout.fragment_more, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        switchService();
        getUserInfo();
    }

    private void getUserInfo() {
        HttpUtil httpUtil = new HttpUtil(getActivity());
        // Sent with no query parameters.
        httpUtil.get(API.getUrl(API.userIndex),null, new AsyncHttpInterface() {
            @Override
            public void onSuccess(String json) {
                swipeReLayout.setRefreshing(false);
                // fastjson maps the body onto UserInfo. On stat 1, data supplies the name and the
                // id that API.getHeadImgPath turns into the avatar URL.
                UserInfo userInfo = JSON.parseObject(json, UserInfo.class);
                if (userInfo.getStat() == 1) {
                    tvUserName.setText(userInfo.getData().getName());
                    LogUtil.i("头像 " + API.getHeadImgPath(userInfo.getData().getId()));
                    ImgUtil.setImgUrl(ivHeadImg, API.getHeadImgPath(userInfo.getData().getId()));
                } else {
                    ToastUtil.show("网络请求失败" + userInfo.getMsg());
                }
            }

            @Override
            public void onFailure(String error) {
                swipeReLayout.setRefreshing(false);
                ToastUtil.show(error);
            }
        });
    }

    private void initView() {
        rlRecoMenu = (RelativeLayout) view.findViewById(R.id.rlRecoMenu);
        rlRecoFile = (RelativeLayout) view.findViewById(R.id.rlRecoFile);
        rlTop = (RelativeLayout) view.findViewById(R.id.rlTop);
        rlFeedback=(RelativeLayout) view.findViewById(R.id.rlFeedback);
        switchService = (SwitchView) view.findViewById(R.id.switchService);
        switchFolder = (SwitchView) view.findViewById(R.id.switchFolder);
        ivHeadImg = (ImageView) view.findViewById(R.id.ivHeadImg);
        tvUserName = (TextView) view.findViewById(R.id.tvUserName);

        rlRecoMenu.setOnClickListener(this);
        ivHeadImg.setOnClickListener(this);
        rlTop.setOnClickListener(this);
        rlRecoFile.setOnClickListener(this);

        swipeReLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeReLayout);
        swipeReLayout.setColorSchemeResources(android.R.color.holo_blue_dark, android.R.color.holo_green_dark, android.R.color.holo_orange_dark, android.R.color.holo_purple);
        swipeReLayout.setOnRefreshListener(this);
        rlFeedback.setOnClickListener(this);
    }

    /**
     * Index of the chosen recording option, shared by the dialog's radio taps and its OK button; 0
     * until something is loaded or tapped.
     */
    int singleSelectedId = 0;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The avatar and the top bar fall through to the same image picker.
            case R.id.ivHeadImg:
            case R.id.rlTop: {
                selectorHeadImg();
                break;
            }

            case R.id.rlRecoMenu: {
                showRecoMenuDialog();
                break;
            }

            case R.id.rlRecoFile: {
                Util.gotoActivity(getActivity(), RecordingActivity.class);
                break;
            }

            case R.id.rlFeedback: {
                Util.gotoActivity(getActivity(), FeedBackActivity.class);
                break;
            }
        }
    }

    //选中头像
    private void selectorHeadImg() {
        Intent i = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Picks from external images. The result comes back with REQUEST_CODE.
        startActivityForResult(i, REQUEST_CODE);
    }

    //服务开关
    private void switchService() {
        // Each switch shows its saved flag, or off when nothing is saved, before its listener is
        // attached.
        if ((boolean) SharedUtil.getData(ShareKey.isRunService, false)) {
            switchService.setState(true);
        } else {
            switchService.setState(false);
        }
        switchService.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn() {
                // Saving the flag lets the switch come back on when the fragment is rebuilt.
                SharedUtil.saveData(ShareKey.isRunService, true);
                Intent intent = new Intent(getActivity(), TelListenerService.class);
                getActivity().startService(intent);
            }

            @Override
            public void toggleToOff() {
                // The switch is set back on at once. Only sure() in the confirm dialog turns it
                // off, clears the flag and stops the service; cancel leaves it on.
                switchService.setState(true);
                DialogUtil dialogUtil = new DialogUtil();
                dialogUtil.show(getActivity(),R.drawable.off_service,"确认关闭服务吗?", new DialogButtonListener() {
                    @Override
                    public void sure() {
                        switchService.setState(false);
                        SharedUtil.saveData(ShareKey.isRunService, false);
                        Intent intent = new Intent(getActivity(), TelListenerService.class);
                        getActivity().stopService(intent);
                    }

                    @Override
                    public void cancel() {
                        switchService.setState(true);
                    }
                });
            }
        });

        if ((boolean) SharedUtil.getData(ShareKey.isDisplayFolder, false)) {
            switchFolder.setState(true);
        } else {
            switchFolder.setState(false);
        }
        switchFolder.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn() {
                onFolder();
            }

            @Override
            public void toggleToOff() {
                offFolder();
            }
        });

    }

    //显示
    private void onFolder() {
        // The source path is read before the flag is saved and the target path after, so the
        // rename moves anything only as far as FileUtil.getPath reads isDisplayFolder. offFolder
        // keeps the same order.
        File file = new File(FileUtil.getPath());
        SharedUtil.saveData(ShareKey.isDisplayFolder, true);
        String newPath = FileUtil.getPath();
        file.renameTo(new File(newPath));
    }

    //隐藏
    private void offFolder() {
        File file = new File(FileUtil.getPath());
        SharedUtil.saveData(ShareKey.isDisplayFolder, false);
        String newPath = FileUtil.getPath();
        file.renameTo(new File(newPath));
    }

    private void showRecoMenuDialog() {
        // The saved option is loaded only when the key exists, so the -1 default is not used.
        // Otherwise singleSelectedId keeps its current value: 0 at first, or an unconfirmed pick
        // from an earlier dialog.
        if (SharedUtil.isContains(ShareKey.recordingOptions)) {
            singleSelectedId = (int) SharedUtil.getData(ShareKey.recordingOptions, -1);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("录音选项");
        final String[] items = new String[]{"所有来电", "仅陌生电话"};
        builder.setSingleChoiceItems(items, singleSelectedId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Radio taps only update the field; nothing is saved until OK is pressed.
                singleSelectedId = which;
            }
        });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // For example, choosing the second item and pressing OK stores 1 and shows
                // items[1] in the toast.
                SharedUtil.saveData(ShareKey.recordingOptions, singleSelectedId);
                ToastUtil.show("选择: " + items[singleSelectedId]);
            }
        });
        // Cancel saves nothing, but singleSelectedId keeps the last tapped index.
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.create().show();
    }

    @Override
    public void onRefresh() {
        // Reloads the user info; both success and failure stop the spinner.
        getUserInfo();
    }
}
