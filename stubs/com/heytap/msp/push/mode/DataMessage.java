package com.heytap.msp.push.mode;

/** Stand-in for the OPPO (Heytap) push SDK's data message: a title and a content. */
public class DataMessage {

    /**
     * Only title and content are carried here, while the SDK's DataMessage also has fields such as
     * message and task ids.
     */
    private final String title;
    private final String content;

    public DataMessage(String title, String content) {
        this.title = title;
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
