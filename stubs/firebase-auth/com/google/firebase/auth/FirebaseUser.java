// Stand-in for com.google.firebase.auth.FirebaseUser (Firebase Authentication; not on Maven
// Central): the signed-in user of the stand-in FirebaseAuth.
package com.google.firebase.auth;

public class FirebaseUser {

    private final String uid;
    private final boolean anonymous;

    FirebaseUser(String uid, boolean anonymous) {
        this.uid = uid;
        this.anonymous = anonymous;
    }

    public String getUid() {
        return uid;
    }

    public boolean isAnonymous() {
        return anonymous;
    }
}
