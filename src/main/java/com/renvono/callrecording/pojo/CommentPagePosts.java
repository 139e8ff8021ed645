package com.renvono.callrecording.pojo;

import java.util.List;

/**
 * comment/page_posts: a post's comments, each with its first replies
 */
public class CommentPagePosts extends Result<CommentPagePosts.DataBean> {
    public static class DataBean {
        private int totalRow;
        private List<ListBean> list;

        public int getTotalRow() {
            return totalRow;
        }

        public void setTotalRow(int totalRow) {
            this.totalRow = totalRow;
        }

        public List<ListBean> getList() {
            return list;
        }

        public void setList(List<ListBean> list) {
            this.list = list;
        }

        public static class ListBean extends CommentPage.DataBean.ListBean {
            private CommentBean comment;

            public CommentBean getComment() {
                return comment;
            }

            public void setComment(CommentBean comment) {
                this.comment = comment;
            }

            public static class CommentBean {
                private int totalRow;
                private List<CommentListBean> list;

                public int getTotalRow() {
                    return totalRow;
                }

                public void setTotalRow(int totalRow) {
                    this.totalRow = totalRow;
                }

                public List<CommentListBean> getList() {
                    return list;
                }

                public void setList(List<CommentListBean> list) {
                    this.list = list;
                }

                public static class CommentListBean extends CommentPage.DataBean.ListBean {
                }
            }
        }
    }
}
