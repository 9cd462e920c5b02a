package net.evvotec.app.tcapp

import com.google.firebase.firestore.FirebaseFirestore

/** Access to the app's Firestore database for the analytics logs. */
object MyFirebaseDBUtil {
    /**
     * The default Firebase app's Firestore, the same instance each call.
     */
    fun getFirestore(): FirebaseFirestore = FirebaseFirestore.getInstance()
}
