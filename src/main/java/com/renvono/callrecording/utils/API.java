/*
 * Holds the server's endpoint paths as relative strings and builds full addresses by appending a
 * path or resource id to the host stored in SharedUtil under ShareKey.host. Callers pass one of
 * these fields to getUrl and hand the result to the HTTP helpers.
 */
package com.renvono.callrecording.utils;

public class API {

    public static String userSignon = "user/signon";
    public static String userSignin = "user/signin";
    public static String fileUpload = "file/upload";
    public static String postNew = "post/new";
    public static String postPage = "post/page";
    public static String postIndex = "post/index";
    public static String commentPagePosts = "comment/page_posts";
    public static String commentPage = "comment/page";
    public static String commentEmmit = "comment/emmit";
    public static String recordComment = "record/comment";
    public static String recordReplay = "record/replay";
    public static String petitionNew = "petition/new";
    public static String petitionPage = "petition/page";
    public static String petitionIndex = "petition/index";
    public static String userIndex = "user/index";
    public static String userAvatarSet = "user/avatar_set";
    /**
     * Already carries its query up to the id, so the caller appends only the id; getHeadImgPath
     * builds the same string inline.
     */
    public static String resAvatar = "res/avatar?type=1&id=";
    public static String FeedbackAdd = "feedback/add";
    public static String phoneQuery = "http://op.juhe.cn/onebox/phone/query";
    public static String mobIndex = "mob/index";


    /**
     * 拼接url
     * @param key
     * @return
     */
    public static String getUrl (String key) {
        String url = null;
        try {
            // Plain concatenation, so the stored host must end with the separator: a host of base/
            // with postNew gives base/post/new. Any exception is printed and null is returned.
            url = SharedUtil.getData(ShareKey.host,"").toString()+key;
        }catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * 获取录音路径
     * @param id
     * @return
     */
    public static String getRecoPath (String id) {
        return SharedUtil.getData(ShareKey.host,"").toString()+"res/audio?id="+id;
    }

    /**
     * 获取头像地址
     * @param id
     * @return
     */
    public static String getHeadImgPath (String id) {
        return SharedUtil.getData(ShareKey.host,"").toString()+"res/avatar?type=1&id="+id;
    }


}
