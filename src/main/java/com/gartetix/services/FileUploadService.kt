package com.gartetix.services

import android.content.Context
import android.content.Intent
import androidx.core.app.JobIntentService
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.io.File

/**
 * Takes a backup file that a reader could not parse (extra [EXTRA_FILE_PATH]) and uploads it to the
 * app's crash reports: its name and size as keys and its text with a recorded exception, so the
 * format can be looked at later. Runs off the main thread as queued work.
 */
class FileUploadService : JobIntentService() {

    override fun onHandleWork(intent: Intent) {
        val path = intent.getStringExtra(EXTRA_FILE_PATH) ?: return
        val file = File(path)
        if (!file.isFile) return
        val crashlytics = FirebaseCrashlytics.getInstance()
        crashlytics.setCustomKey(EXTRA_FILE_PATH, file.name)
        crashlytics.setCustomKey("mFileSize", file.length().toString())
        crashlytics.log(file.readText().take(MAX_UPLOAD_CHARS))
        crashlytics.recordException(Exception("Unreadable backup file: ${file.name}"))
    }

    companion object {
        const val EXTRA_FILE_PATH = "mFilePath"
        private const val JOB_ID = 1047
        private const val MAX_UPLOAD_CHARS = 64 * 1024

        fun start(context: Context, intent: Intent) {
            enqueueWork(context, FileUploadService::class.java, JOB_ID, intent)
        }
    }
}
