package com.ralroria.firebase.activity

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.ralroria.bcom.setGlide
import com.ralroria.intgviewer.R
import com.ralroria.sknmethodist.manager.firebase.AuthManager

/**
 * Signs a user in by email and password. On success it finishes with RESULT_OK and the user's
 * email as the "login" extra; a failed sign-in is shown and the screen stays.
 */
class FirebaseLoginActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_firebase_login)
        val auth = AuthManager.firebaseAuth!!
        if (intent.getBooleanExtra("log_out", false)) {
            auth.signOut()
            AuthManager.level = AuthManager.USER_LEVEL.NORMAL_LEVEL
        }
        val image = intent.getStringExtra("log_img")
        if (!image.isNullOrBlank()) setGlide(this, findViewById<ImageView>(R.id.login_img), image)

        findViewById<Button>(R.id.login_btn).setOnClickListener {
            val email = findViewById<EditText>(R.id.login_email).text.toString().trim()
            val password = findViewById<EditText>(R.id.login_password).text.toString()
            auth.signInWithEmailAndPassword(email, password)
                .addOnSuccessListener { result ->
                    AuthManager.level = AuthManager.USER_LEVEL.NORMAL_LEVEL
                    setResult(RESULT_OK, Intent().putExtra("login", result.user?.email))
                    finish()
                }
                .addOnFailureListener { findViewById<TextView>(R.id.login_error).text = it.message }
        }
    }
}
