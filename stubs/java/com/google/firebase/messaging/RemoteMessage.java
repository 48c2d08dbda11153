/*
 * Stand-in for Firebase Cloud Messaging's message, which needs Google's servers and Play services:
 * the sender and the notification's title and body; a data-only message has no notification.
 */
package com.google.firebase.messaging;

public class RemoteMessage {

    private final String from;
    private final Notification notification;

    public RemoteMessage(String from, String title, String body) {
        this.from = from;
        this.notification = new Notification(title, body);
    }

    /** A data-only message: getNotification() returns null, as Firebase's does. */
    public RemoteMessage(String from) {
        this.from = from;
        this.notification = null;
    }

    public String getFrom() {
        return from;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
