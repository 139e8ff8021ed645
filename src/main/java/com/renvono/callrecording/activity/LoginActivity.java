/*
 * Handles sign-in and the choice of API host. On creation it fetches a remote JSON config and
 * stores its host_api value under the shared host key; if a user id is already saved, the screen
 * skips straight to MainActivity. The login button checks that both fields are non-empty and POSTs
 * them; on stat 1 the account and the returned token are saved and MainActivity replaces this
 * screen. State reaches the other screens only through the SharedUtil keys.
 */
package com.renvono.callrecording.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.renvono.callrecording.R;
import com.renvono.callrecording.utils.API;
import com.renvono.callrecording.utils.AsyncHttpInterface;
import com.renvono.callrecording.utils.HttpUtil;
import com.renvono.callrecording.utils.ShareKey;
import com.renvono.callrecording.utils.SharedUtil;
import com.renvono.callrecording.utils.ToastUtil;
import com.renvono.callrecording.utils.Util;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

// 登录界面
public class LoginActivity extends BaseActivity {

    EditText etUserId;
    EditText etUserPwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);
        initView();
        // The host request runs asynchronously, so the screen stays usable while it is pending.
        getNewHost();
    }

    /**
     * 是否使用本地服务器
     */
    private void isLocal(int num) {
        // Values 0 and 1 store a fixed host and, like the remote path, jump to MainActivity when a
        // user id is saved; 2 fetches the host from the config instead; any other value does
        // nothing.
        switch (num) {
            case 0:
                SharedUtil.saveData(ShareKey.host, "http://192.168.1.124:9912/");
                // An empty saved userId, which is also the default, means nobody is logged in, so
                // the screen stays.
                if (!SharedUtil.getData(ShareKey.userId, "").equals("")) {
                    Util.gotoActivity(context, MainActivity.class);
                    finish();
                }
                break;
            case 1:
                SharedUtil.saveData(ShareKey.host, "http://192.168.1.164:8080/af-mob/");
                if (!SharedUtil.getData(ShareKey.userId, "").equals("")) {
                    Util.gotoActivity(context, MainActivity.class);
                    finish();
                }
                break;
            case 2:
                getNewHost();
                break;
        }
    }

    // 更新服务器地址
    public void getNewHost() {
        try {
            // The JVM property callrecording.config replaces the built-in config URL when it is
            // set.
            String url = System.getProperty("callrecording.config", "http://203.0.113.10:8990/afmobv2.json");
            AsyncHttpClient client = new AsyncHttpClient();
            // Timeout of 10000 ms for the config request.
            client.setTimeout(10000);
            client.get(url, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // A success callback with any other status code only shows that code in a
                    // toast.
                    if (statusCode == 200) {
                        try {
                            String json = new String(responseBody);
                            JSONObject jsonObject = new JSONObject(json);
                            if (jsonObject.getInt("stat") == 1) {
                                // Throws JSONException when data or host_api is missing; the catch
                                // only prints it and the stored host stays as it was.
                                String host = jsonObject.getJSONObject("data").getString("host_api");
                                SharedUtil.saveData(ShareKey.host, host);
                                // Saving the new host comes first, so MainActivity starts with the
                                // updated value.
                                if (!SharedUtil.getData(ShareKey.userId, "").equals("")) {
                                    Util.gotoActivity(context, MainActivity.class);
                                    LoginActivity.this.finish();
                                }
                            } else {
                                ToastUtil.show(jsonObject.getString("msg"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        ToastUtil.show("更新Host失败 网络正常 错误码" + statusCode);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
                    ToastUtil.show("更新Host失败 检查网络");
                }
            });
        } catch (Exception e) {
            // Catches errors raised while building or starting the request; response errors arrive
            // in the callbacks instead.
            e.printStackTrace();
        }
    }

    /**
     * 初始化View
     */
    private void initView() {
        etUserId = (EditText) findViewById(R.id.etUserId);
        etUserPwd = (EditText) findViewById(R.id.etUserPwd);
    }


    /**
     * 跳转注册界面
     *
     * @param view
     */
    public void gotoRegister(View view) {
        Util.gotoActivity(this, RegisterActivity.class);
    }

    /**
     * 登录
     *
     * @param view
     */
    public void login(View view) {
        String userId = etUserId.getText().toString();
        String userPwd = etUserPwd.getText().toString();
        // Either empty field blocks the request; no other check is made on the input.
        if (userId.length() == 0 || userPwd.length() == 0) {
            ToastUtil.show("请检查输入!");
        } else {
            loginPost(userId, userPwd);
        }
    }

    /**
     * 登录请求
     *
     * @param userId  用户名
     * @param userPwd 密码
     */
    private void loginPost(final String userId, String userPwd) {
        RequestParams params = new RequestParams();
        params.add("account", userId);
        params.add("passwd", userPwd);
        HttpUtil httpUtil = new HttpUtil(this);
        httpUtil.post(API.getUrl(API.userSignin), params, new AsyncHttpInterface() {
            @Override
            public void onSuccess(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    if (jsonObject.getInt("stat") == 1) {
                        ToastUtil.show("登录成功!");
                        // Saved only when stat is 1, so a failed login leaves the earlier saved
                        // values as they were.
                        SharedUtil.saveData(ShareKey.userId, userId);// 保存用户名
                        // The token is the data field itself, read as a string.
                        SharedUtil.saveData(ShareKey.token, jsonObject.getString("data"));// 保存token
                        Util.gotoActivity(context, MainActivity.class);
                        // Finishing removes the login screen, so pressing back from MainActivity
                        // does not return here.
                        LoginActivity.this.finish();
                    } else {
                        String error = jsonObject.getString("msg");
                        ToastUtil.show("登录失败!\n" + error);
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
