package com.renvono.callrecording.pojo;

import java.util.List;

/**
 * post/page
 */
public class PostPage extends Result<PostPage.DataBean> {
    public static class DataBean {
        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        public void setList(List<ListBean> list) {
            this.list = list;
        }

        public static class ListBean extends Resolution {
        }
    }
}
