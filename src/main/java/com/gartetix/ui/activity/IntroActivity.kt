package com.gartetix.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.gartetix.ui.home.HomeActivity
import com.android.cts.allbackup.R
import com.google.android.material.button.MaterialButton
import app.contacts.AppPreferences
import app.storage.StorageBaseActivity

/**
 * Shown on the first run. Leaving it marks the intro as shown, so the splash screen opens Home
 * directly from then on.
 */
class IntroActivity : StorageBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_intro)
        findViewById<MaterialButton>(R.id.btnStartIntro)!!.setOnClickListener {
            AppPreferences(this).setIntroShown(true)
            navigateTo(HomeActivity.createIntent(this, false))
        }
    }

    companion object {
        fun intentFor(context: Context): Intent = Intent(context, IntroActivity::class.java)
    }
}
