// Stand-in for the push vendor's SDK, which no package registry serves: only the members this app
// uses, so its code runs. Not the vendor's code.
package com.igexin.sdk.message;

import java.io.Serializable;

/** A notification message shown by the push service; taskId and messageId identify it for feedback. */
public class GTNotificationMessage implements Serializable {
    private final String title;
    private final String taskId;
    private final String messageId;

    public GTNotificationMessage(String title, String taskId, String messageId) {
        this.title = title;
        this.taskId = taskId;
        this.messageId = messageId;
    }

    public String getTitle() {
        return title;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getMessageId() {
        return messageId;
    }
}
