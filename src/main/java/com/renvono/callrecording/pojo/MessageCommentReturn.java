package com.renvono.callrecording.pojo;

import java.util.List;

/**
 * record/comment
 */
public class MessageCommentReturn extends Result<MessageCommentReturn.DataBean> {
    public static class DataBean {
        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        public void setList(List<ListBean> list) {
            this.list = list;
        }

        public static class ListBean extends MessageComment {
        }
    }
}
