/*
 * Callback pair through which the HTTP helpers deliver a response body or a failure message.
 */
package com.renvono.callrecording.utils;

public interface AsyncHttpInterface {
//-----------------------------------服务端返回接口------------------------------------\\
    public void onSuccess(String result);
    public void onFailure(String result);
}
