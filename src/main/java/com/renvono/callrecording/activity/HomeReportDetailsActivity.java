/*
 * Shows one report record fetched by the id from the "id" extra. onCreate reads the id, binds the
 * TextViews and sets the screen title, then sends a GET with the id as the posts parameter. When
 * stat is 1, each field of the returned data object is copied into its own view; any other stat
 * shows the server message in a toast.
 */
package com.renvono.callrecording.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.renvono.callrecording.R;
import com.renvono.callrecording.utils.API;
import com.renvono.callrecording.utils.AsyncHttpInterface;
import com.renvono.callrecording.utils.HttpUtil;
import com.renvono.callrecording.utils.LogUtil;
import com.renvono.callrecording.utils.ToastUtil;

import org.json.JSONObject;

// 我要举报详情
public class HomeReportDetailsActivity extends BaseActivity {

    TextView tvTitle;
    TextView tvName;
    TextView tvTime;
    TextView tvPhoneNum;
    TextView tvHeName;
    TextView tvAddress;
    TextView tvQQ;
    TextView tvContent;
    /**
     * Read from the launching Intent in getBundle before getData sends it.
     */
    String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_report_details_activity);
        getBundle();
        initView();
        getData();
    }

    /**
     * 举报详情
     */
    private void getData() {
        RequestParams params = new RequestParams();
        // The server receives the id under the key posts here, not id.
        params.add("posts", id);
        HttpUtil httpUtil = new HttpUtil(this);
        httpUtil.get(API.getUrl(API.petitionIndex), params, new AsyncHttpInterface() {
            @Override
            public void onSuccess(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    if (jsonObject.getInt("stat") == 1) {
                        JSONObject object = jsonObject.getJSONObject("data");
                        // getString throws JSONException for a missing key; fields set before that
                        // keep their new values, and the rest keep their layout text.
                        tvName.setText(object.getString("user_name"));// 用户名
                        // Keeps the text before the first space, dropping a time part; a value
                        // with no space is shown whole.
                        tvTime.setText(object.getString("ctime").split(" ")[0]);// 创建时间
                        tvPhoneNum.setText(object.getString("mobi"));// 电话
                        tvHeName.setText(object.getString("name"));// 名称
                        tvAddress.setText(object.getString("address"));// 地址
                        tvQQ.setText(object.getString("other"));// 其他
                        tvContent.setText(object.getString("content"));// 内容
                    } else {
                        // The server's msg is appended to the toast so the reason is visible.
                        String error = jsonObject.getString("msg");
                        ToastUtil.show("登录失败!\n" + error);
                    }
                } catch (Exception e) {
                    // Parse errors are only printed, and the screen keeps whatever was already
                    // filled.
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
     * 获取Bundle
     */
    private void getBundle() {
        id = getIntent().getExtras().getString("id");
        LogUtil.i("接收到的Id " + id);
    }

    /**
     * 跳转 {@link HomeAnalysisDetailsActivity} or {@link HomeReportDetailsActivity}
     *
     * @param context 上下文
     * @param cls     跳转的界面类
     * @param id      数据ID
     */
    public static void gotoActivity(Context context, Class<?> cls, String id) {
        // The class argument decides which details screen receives the id, so both screens can be
        // opened through this one method.
        Intent intent = new Intent(context, cls);
        intent.putExtra("id", id);
        context.startActivity(intent);
    }

    /**
     * 初始化View
     */
    private void initView() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("举报");
        tvName = (TextView) findViewById(R.id.tvName);
        tvTime = (TextView) findViewById(R.id.tvTime);
        tvPhoneNum = (TextView) findViewById(R.id.tvPhoneNum);
        tvHeName = (TextView) findViewById(R.id.tvHeName);
        tvAddress = (TextView) findViewById(R.id.tvAddress);
        tvQQ = (TextView) findViewById(R.id.tvQQ);
        tvContent = (TextView) findViewById(R.id.tvContent);
    }
}
