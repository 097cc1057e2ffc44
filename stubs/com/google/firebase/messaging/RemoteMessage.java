// Stand-in for Firebase Cloud Messaging's RemoteMessage (not served): the sender, the data payload and the notification body.
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {

    private String from;
    private Map<String, String> data;
    private Notification notification;

    public RemoteMessage(String from, Map<String, String> data, Notification notification) {
        this.from = from;
        this.data = data;
        this.notification = notification;
    }

    public String getFrom() {
        return from;
    }

    /**
     * Gives back the constructor's map even when null; Firebase gives an empty map when there is
     * no data.
     */
    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {

        private String body;

        public Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}
