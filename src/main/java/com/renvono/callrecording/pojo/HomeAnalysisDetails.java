package com.renvono.callrecording.pojo;

/**
 * post/index
 */
public class HomeAnalysisDetails {
    private int stat;
    private String msg;
    private PostPage.DataBean.ListBean data;

    public int getStat() {
        return stat;
    }

    public void setStat(int stat) {
        this.stat = stat;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public PostPage.DataBean.ListBean getData() {
        return data;
    }

    public void setData(PostPage.DataBean.ListBean data) {
        this.data = data;
    }
}
