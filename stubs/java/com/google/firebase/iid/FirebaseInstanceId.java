/*
 * Stand-in for Firebase instance ids, which need Google's servers and Play services: it holds the
 * token that FirebaseInstanceIdService issued for this app.
 */
package com.google.firebase.iid;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private String token;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized String getToken() {
        return token;
    }

    synchronized void setToken(String token) {
        this.token = token;
    }
}
