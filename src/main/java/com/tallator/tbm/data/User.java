package com.tallator.tbm.data;

/**
 * The logged-in user, kept in SessionData and saved with it as JSON.
 */
public class User {

    private int userId;
    private String name;
    private String email;
    private String pushToken;
    private boolean receivePush;
    private boolean receivePushMessages;
    private boolean receiveEmails;

    public int getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public boolean getReceivePush() {
        return receivePush;
    }

    public boolean getReceivePushMessages() {
        return receivePushMessages;
    }

    public boolean getReceiveEmails() {
        return receiveEmails;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }

    public void setReceivePush(boolean receivePush) {
        this.receivePush = receivePush;
    }

    public void setReceivePushMessages(boolean receivePushMessages) {
        this.receivePushMessages = receivePushMessages;
    }

    public void setReceiveEmails(boolean receiveEmails) {
        this.receiveEmails = receiveEmails;
    }
}
