package com.renvono.callrecording.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.renvono.callrecording.R;
import com.renvono.callrecording.fragment.HomeFragment;
import com.renvono.callrecording.fragment.MessageFragment;
import com.renvono.callrecording.fragment.MoreFragment;
import com.renvono.callrecording.utils.API;
import com.renvono.callrecording.utils.AsyncHttpInterface;
import com.renvono.callrecording.utils.HttpUtil;
import com.renvono.callrecording.utils.ImgUtil;
import com.renvono.callrecording.utils.ToastUtil;

import org.json.JSONObject;

/**
 * 主界面: the bottom tabs 首页, 讨论 and 更多 switch the shown fragment.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    TextView[] tabs;
    Fragment[] fragments = {new HomeFragment(), new MessageFragment(), new MoreFragment()};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        tabs = new TextView[]{(TextView) findViewById(R.id.tvHome), (TextView) findViewById(R.id.tvMessage),
                (TextView) findViewById(R.id.tvMore)};
        for (TextView tab : tabs) {
            tab.setOnClickListener(this);
        }
        showFragment(0);
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < tabs.length; i++) {
            if (tabs[i] == v) {
                showFragment(i);
            }
        }
    }

    private void showFragment(int index) {
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setTextColor(getResources().getColor(i == index ? R.color.orange : R.color.textGray));
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.flContent, fragments[index]).commit();
    }

    /**
     * The picked avatar: shown at once, uploaded, then set as the user's avatar. The support library
     * puts the fragment's index above the low 16 bits of the request code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode & 0xffff) == MoreFragment.REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            String[] column = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(data.getData(), column, null, null, null);
            cursor.moveToFirst();
            String path = cursor.getString(cursor.getColumnIndex(column[0]));
            cursor.close();
            ImgUtil.setImgFile(MoreFragment.ivHeadImg, path);
            headImgPost(path);
        }
    }

    private void headImgPost(String path) {
        HttpUtil httpUtil = new HttpUtil(this);
        httpUtil.post(API.getUrl(API.fileUpload), HttpUtil.getFileParams(path, "2"), new AsyncHttpInterface() {
            @Override
            public void onSuccess(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    if (jsonObject.getInt("stat") == 1) {
                        RequestParams params = new RequestParams();
                        params.add("res", jsonObject.getString("data"));
                        new HttpUtil(MainActivity.this).post(API.getUrl(API.userAvatarSet), params, new AsyncHttpInterface() {
                            @Override
                            public void onSuccess(String json) {
                                try {
                                    JSONObject jsonObject = new JSONObject(json);
                                    ToastUtil.show(jsonObject.getInt("stat") == 1 ? "头像设置成功!" : "头像设置失败!\n" + jsonObject.getString("msg"));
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
                        ToastUtil.show("头像上传失败!\n" + jsonObject.getString("msg"));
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
