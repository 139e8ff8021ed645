/*
 * Key names under which settings, the user id, the token and the server host are kept in
 * SharedUtil.
 */
package com.renvono.callrecording.utils;

public class ShareKey {
    public static String isRunService = "isRunService";     //是否运行Service
    public static String recordingOptions = "recordingOptions"; //录音选项
    public static String isDisplayFolder = "isDisplayFolder";   //是否显示文件夹
    public static String userId = "userId"; //用户id
    public static String token = "token"; //认证token
    public static String host = "host"; //服务器地址
    public static String reco = "reco";
}
