/*
 * Runs a call log backup as foreground WorkManager work, reports its progress and outcome through
 * notifications, then re-arms or cancels the next run. doWork reads the interval preference, shows
 * a progress notification and runs the backup through the injected view model. The view model
 * calls progressListener, which updates the same progress notification as records are processed.
 * Every result branch posts a result notification, then calls reschedule with the interval read at
 * the start.
 */
package com.gartetix.workers

import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import app.backup.util.cancelCallLogBackup
import app.backup.util.scheduleCallLogBackup
import app.backup.workers.BackupResult
import app.backup.workers.BackupViewModel
import app.contacts.AppUtils.BackupResult.BACKUP_PERMISSION_FAIL
import app.contacts.AppUtils.BackupResult.NO_RECORD
import app.contacts.AppConstants.NotificationIds
import app.contacts.NotificationHelper
import app.contacts.ProgressListener
import com.android.cts.allbackup.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class CallLogBackupWorker(
    var context: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(context, workerParams),
    KoinComponent {
    val viewModel: BackupViewModel by inject()
    val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
    var notificationHelper = NotificationHelper(context)
    val progressListener = object : ProgressListener {
        override suspend fun onProgress(
            totalRecords: Int,
            totalProcessed: Int
        ) {
            // Gives an integer percentage by multiplying before dividing, e.g. 45 of 200 gives
            // 4500 / 200 = 22.
            val progress = (totalProcessed * 100 / totalRecords)
            notificationHelper.updateProgress(progress.toString(), NotificationIds.NotificationIdValues.callLogProgress)
        }
    }

    // Schedules the next backup, or cancels scheduling when the interval is not positive.
    private fun reschedule(callLogInterval: Int) {
        if (callLogInterval > 0) {
            context.scheduleCallLogBackup(callLogInterval, false)
        } else {
            context.cancelCallLogBackup()
        }
    }

    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        val callLogIntervalStr =
            prefs.getString(context.getString(R.string.key_number_schedule_call_log_backup), "0")!!
        // The default "0" means an unset preference leads to cancelling the schedule. A stored
        // value that is not an integer makes toInt throw before any notification is shown.
        val callLogInterval = callLogIntervalStr.toInt()

        val notification = notificationHelper.buildNotification(
            context.getString(R.string.title_schedule_call_log_backup),
            NotificationIds.NotificationIdValues.callLogProgress
        )
        // Promotes the worker before the long backup starts, using the progress id that onProgress
        // later updates.
        setForeground(notification)

        // The branches below run only after the whole backup has finished.
        val result = runBlocking { viewModel.backupCallLogData(progressListener) }
        return@withContext when (result) {
            is BackupResult.CallLogSuccess -> {
                notificationHelper.showNotification(
                    context.getString(R.string.title_schedule_call_log_backup),
                    context.getString(R.string.backup_finished),
                    NotificationIds.NotificationIdValues.callLogResult
                )

                // Reschedules after success so periodic backups keep going.
                reschedule(callLogInterval)
                Result.success()
            }

            is BackupResult.CallLogFailure -> {

                // Permission and no-record failures each get their own message, and any other
                // failure state gets the generic failed message.
                if (result.state == BACKUP_PERMISSION_FAIL) {
                    notificationHelper.showNotification(
                        context.getString(R.string.title_schedule_call_log_backup),
                        context.getString(R.string.need_permission_msg),
                        NotificationIds.NotificationIdValues.callLogResult
                    )

                } else if (result.state == NO_RECORD) {
                    notificationHelper.showNotification(
                        context.getString(R.string.title_schedule_call_log_backup),
                        context.getString(R.string.no_record_found),
                        NotificationIds.NotificationIdValues.callLogResult
                    )

                } else {
                    notificationHelper.showNotification(
                        context.getString(R.string.title_schedule_call_log_backup),
                        context.getString(R.string.backup_failed),
                        NotificationIds.NotificationIdValues.callLogResult
                    )
                }
                // Rescheduling also happens on failure, so one failed run does not stop later
                // runs.
                reschedule(callLogInterval)
                Result.failure()
            }

            else -> {
                // Any result that is neither call log type is treated as a failure, but the
                // schedule is still kept.
                reschedule(callLogInterval)
                Result.failure()
            }
        }
    }
}
