/*
 * Stand-in for Firebase Authentication, a sign-in service that can't be had here: any non-blank
 * email and password sign in as that email's user; a blank one fails as Firebase does.
 */
package com.google.firebase.auth

import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseAuth private constructor() {

    var currentUser: FirebaseUser? = null
        private set

    fun signInWithEmailAndPassword(email: String, password: String): Task<AuthResult> {
        if (email.isBlank() || password.isBlank())
            return Tasks.forException(IllegalArgumentException("Given String is empty or null"))
        val uid = UUID.nameUUIDFromBytes(email.toByteArray()).toString().replace("-", "")
        currentUser = FirebaseUser(uid, email, email.substringBefore('@'), null)
        return Tasks.forResult(AuthResult(currentUser))
    }

    fun signOut() {
        currentUser = null
    }

    companion object {
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance() = instance
    }
}

class FirebaseUser(val uid: String, val email: String?, val displayName: String?, val photoUrl: Uri?)

class AuthResult(val user: FirebaseUser?)
