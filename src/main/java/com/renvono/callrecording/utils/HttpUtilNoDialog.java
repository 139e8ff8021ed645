/*
 * Performs the same token-carrying GET and POST calls as HttpUtil, reporting the body on status
 * 200 and a fixed failure message otherwise, but shows no progress dialog and keeps no per-request
 * state. Each call builds its own client, so calls on one instance are independent, and results
 * arrive only through the AsyncHttpInterface passed in.
 */
package com.renvono.callrecording.utils;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;

public class HttpUtilNoDialog {
    /**
     * Timeout in milliseconds for each client, ten seconds.
     */
    private int maxTime = 10000;
    private Context context;

    public HttpUtilNoDialog(Context context) {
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
            // A request made with no stored token carries no token header.
            if (SharedUtil.isContains(ShareKey.token)) {
                httpClient.addHeader("token",SharedUtil.getData(ShareKey.token,"").toString());
            }
            httpClient.post(urlPath, requestParams, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                    // A non-200 status here is treated like a transport failure and the caller
                    // sees only the fixed message, never the code.
                    if (i == 200) {

                        LogUtil.i("请求成功 返回值:"+(new String(bytes)));
                        asyncHttpInterface.onSuccess(new String(bytes));
                    }else {

                        LogUtil.i("请求失败 返回码:"+i);
                        asyncHttpInterface.onFailure("网络请求失败");
                    }
                }
                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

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
            // Unlike post, the token header is set on every GET, with the stored default when no
            // token exists.
            httpClient.addHeader("token", SharedUtil.getData(ShareKey.token,"").toString());
            httpClient.get(urlPath, requestParams, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                    if (i == 200) {

                        // new String(bytes) decodes with the platform default charset.
                        LogUtil.i("请求成功 返回值:"+(new String(bytes)));
                        asyncHttpInterface.onSuccess(new String(bytes));
                    }else {

                        LogUtil.i("请求失败 返回码:"+i);
                        asyncHttpInterface.onFailure("网络请求失败");
                    }
                }
                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

                    LogUtil.i("请求失败 返回码:"+i);
                    asyncHttpInterface.onFailure("网络请求失败");
                }
            });
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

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
            // A zero-length file is rejected like a missing one, returning null instead of an
            // upload body.
            if (file.exists() && file.length()>0) {
                RequestParams requestParams = new RequestParams();
                requestParams.put("file",new File(filePath));
                // The upload carries two parts: the file under file and the caller's origin string
                // under origin.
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
