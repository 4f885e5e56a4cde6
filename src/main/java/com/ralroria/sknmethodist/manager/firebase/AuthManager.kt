package com.ralroria.sknmethodist.manager.firebase

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser

object AuthManager {
    enum class USER_LEVEL { NORMAL_LEVEL, SYSTEM_LEVEL }

    var firebaseAuth: FirebaseAuth? = FirebaseAuth.getInstance()

    /** The user signed in now, or null. */
    val firebaseUser: FirebaseUser?
        get() = firebaseAuth?.currentUser

    var level = USER_LEVEL.NORMAL_LEVEL
}
