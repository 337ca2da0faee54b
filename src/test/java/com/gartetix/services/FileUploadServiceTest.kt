package com.gartetix.services

import com.gartetix.resetAppAfterTest
import android.content.Intent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import java.io.File

/** A backup file a reader could not parse is reported to the crash reporter. */
@RunWith(RobolectricTestRunner::class)
class FileUploadServiceTest {

    // Robolectric makes a new MyApplication and new folders for each test
    @After
    fun resetAfterTest() = resetAppAfterTest()

    @Test
    fun theQueuedFileIsReportedWithItsNameSizeAndText() {
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "broken_sms.xml")
            .apply { writeText("<allsms count=\"1\"><sms address=\"+1555") }
        val service = Robolectric.buildService(FileUploadService::class.java).create().get()
        // The work JobIntentService runs for a queued intent; JobScheduler runs no jobs under Robolectric
        FileUploadService::class.java.getDeclaredMethod("onHandleWork", Intent::class.java).apply { isAccessible = true }
            .invoke(service, Intent().putExtra(FileUploadService.EXTRA_FILE_PATH, file.path))
        assertEquals(listOf("Custom key mFilePath: broken_sms.xml", "Custom key mFileSize: ${file.length()}",
            file.readText(), "Recorded exception"),
            ShadowLog.getLogsForTag("FirebaseCrashlytics").map { it.msg }.takeLast(4))
    }
}
