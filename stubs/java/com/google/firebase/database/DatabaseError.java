// Stand-in for Firebase Realtime Database's error type; the in-process tree never cancels a listener.
package com.google.firebase.database;

public class DatabaseError {
}
