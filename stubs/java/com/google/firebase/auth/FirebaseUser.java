// Stand-in for Firebase Authentication's user; the stand-in's sign-in never gives one.
package com.google.firebase.auth;

public abstract class FirebaseUser {
}
