package com.renvono.callrecording.pojo;

/**
 * 防骗: a type-4 post, shown like a report
 */
public class Deception extends Report {
    private String cuid;
    private String content;

    public void setCuid(String cuid) {
        this.cuid = cuid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
