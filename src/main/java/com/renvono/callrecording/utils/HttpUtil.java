/*
 * Sends GET and POST requests with the async HTTP client, attaching the stored token as a header,
 * and reports the body or a fixed failure message through AsyncHttpInterface. Each request clears
 * isRequest and schedules task after sinceLoading; the response handlers set isRequest, and task
 * then shows a progress dialog while the request is pending and dismisses it once it has finished.
 * The flag, dialog and handler belong to the instance, so requests started on one instance share
 * them.
 */
package com.renvono.callrecording.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;

public class HttpUtil {
    ProgressDialog progressDialog;
    /**
     * Client timeout in milliseconds, so ten seconds.
     */
    private int maxTime = 10000;

    //打开进度样式时间
    private int sinceLoading = 1000;

    //网络请求是否已完成
    private boolean isRequest = false;
    /**
     * Created with no looper argument, so it posts to the thread that constructs this object; task
     * shows the dialog from that thread, so construct this object on the main thread.
     */
    private Handler handler = new Handler();

    private Context context;

    public HttpUtil(Context context) {
        this.context = context;
    }


    /**
     * post方法
     * @param urlPath
     * @param requestParams
     * @param asyncHttpInterface
     */
    public void post(String urlPath, RequestParams requestParams, final AsyncHttpInterface asyncHttpInterface) {
        try {
            LogUtil.i("网络请求 URL:"+urlPath+" 参数:"+requestParams);
            AsyncHttpClient httpClient = new AsyncHttpClient();
            httpClient.setTimeout(maxTime);
            // post sends the token header only when one is stored; get adds it unconditionally,
            // falling back to the stored default.
            if (SharedUtil.isContains(ShareKey.token)) {
                httpClient.addHeader("token",SharedUtil.getData(ShareKey.token,"").toString());
            }
            // Reset before scheduling task, otherwise a flag left true by an earlier request would
            // make task dismiss at once instead of waiting.
            isRequest = false;
            handler.postDelayed(task,sinceLoading);
            httpClient.post(urlPath, requestParams, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                    // Only status 200 counts as success; any other code reaching this handler goes
                    // to onFailure with the same fixed message as a network error, so callers
                    // cannot tell the cases apart.
                    if (i == 200) {
                        isRequest = true;
                        LogUtil.i("请求成功 返回值:"+(new String(bytes)));
                        asyncHttpInterface.onSuccess(new String(bytes));
                    }else {
                        isRequest = true;
                        LogUtil.i("请求失败 返回码:"+i);
                        asyncHttpInterface.onFailure("网络请求失败");
                    }
                }
                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                    isRequest = true;
                    LogUtil.i("请求失败 返回码:"+i);
                    asyncHttpInterface.onFailure("网络请求失败");
                }
            });
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * get方法
     * @param urlPath
     * @param requestParams
     * @param asyncHttpInterface
     */
    public void get(String urlPath, RequestParams requestParams, final AsyncHttpInterface asyncHttpInterface) {
        try {
            LogUtil.i("网络请求 URL:"+urlPath+" 参数:"+requestParams);
            AsyncHttpClient httpClient = new AsyncHttpClient();
            httpClient.setTimeout(maxTime);
            httpClient.addHeader("token", SharedUtil.getData(ShareKey.token,"").toString());
            isRequest = false;
            handler.postDelayed(task,sinceLoading);
            httpClient.get(urlPath, requestParams, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                    if (i == 200) {
                        isRequest = true;
                        LogUtil.i("请求成功 返回值:"+(new String(bytes)));
                        asyncHttpInterface.onSuccess(new String(bytes));
                    }else {
                        isRequest = true;
                        LogUtil.i("请求失败 返回码:"+i+" 返回信息:"+(bytes == null ? "" : new String(bytes)));
                        asyncHttpInterface.onFailure("网络请求失败");
                    }
                }
                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                    isRequest = true;
                    LogUtil.i("请求失败 返回码:"+i);
                    asyncHttpInterface.onFailure("网络请求失败");
                }
            });
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示进度页面
     */
    private void showLoading () {
        // The dialog is created once per request that outlasts the delay. The context must be an
        // Activity that is on screen, or ProgressDialog.show fails.
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(context,"请稍等","数据交互中...");
        }
    }

    /**
     * 退出进度页面
     */
    private void exitLoading () {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * 延迟线程
     */
    private Runnable task = new Runnable() {
        @Override
        public void run() {
            // Worked timing: a reply after 300 ms sets the flag before the first run at 1000 ms,
            // so no dialog appears and the loop stops; a reply after 2500 ms leaves the dialog up
            // from 1000 ms until the next 10 ms poll after the reply.
            if (!isRequest) {
                showLoading();
                handler.postDelayed(this,10);
            }else {
                exitLoading();
                handler.removeCallbacks(task);
            }
        }
    };

//-------------------------------------------------静态方法---------------------------------------------

    /**
     * 获取文件参数
     * @param filePath
     * @param origin
     * @return
     */
    public static RequestParams getFileParams (String filePath,String origin) {
        try {
            File file = new File(filePath);
            // Returns null for a missing or empty file, so callers must check before posting.
            if (file.exists() && file.length()>0) {
                RequestParams requestParams = new RequestParams();
                requestParams.put("file",new File(filePath));
                requestParams.add("origin",origin);
                return requestParams;
            }else {
                LogUtil.i("文件不存在/文件为null");
                return null;
            }
        }catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }

    }

}
