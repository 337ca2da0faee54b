package com.gartetix.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.android.cts.allbackup.R
import com.google.android.material.button.MaterialButton
import app.storage.StorageBaseActivity
import app.backup.util.openAppInPlayStore

/**
 * Shown when the installed version must be updated. It offers only the store page; going back
 * closes the app.
 */
class ForceUpdateActivity : StorageBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_force_update)
        findViewById<MaterialButton>(R.id.btnUpdateForceUpdate)!!.setOnClickListener {
            openAppInPlayStore(packageName)
        }
    }

    companion object {
        fun intentFor(context: Context): Intent = Intent(context, ForceUpdateActivity::class.java)
    }
}
