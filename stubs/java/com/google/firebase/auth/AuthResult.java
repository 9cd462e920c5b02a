// Stand-in for Firebase Authentication's sign-in result; the stand-in's sign-in never gives one.
package com.google.firebase.auth;

public interface AuthResult {
}
