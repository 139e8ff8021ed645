package com.renvono.callrecording.pojo;

/**
 * post/index
 */
public class HomeAnalysisDetails extends Result<PostPage.DataBean.ListBean> {
}
