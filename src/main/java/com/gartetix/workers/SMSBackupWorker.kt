/*
 * Runs a scheduled SMS backup as a background worker and reports its progress and outcome through
 * notifications. doWork reads the saved schedule value, promotes the work to the foreground with a
 * progress notification, then waits for backupClient to finish the backup. progressListener
 * converts each progress callback into a percentage on that same progress notification. The result
 * picks the final notification text and the worker Result. reschedule then either queues the next
 * run or cancels the schedule.
 */
package com.gartetix.workers

import android.app.NotificationManager
import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import app.backup.workers.BackupResult
import app.backup.workers.BackupViewModel
import com.android.cts.allbackup.R
import app.contacts.AppConstants
import app.contacts.AppUtils
import app.contacts.NotificationHelper
import app.contacts.ProgressListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import app.backup.util.cancelSmsBackup
import app.backup.util.scheduleSmsBackup

class SMSBackupWorker(
    var context: Context,
    workerParameters: WorkerParameters
) : CoroutineWorker(context, workerParameters), KoinComponent {

    /**
     * Both dependencies are resolved through Koin on first access, not when the worker is
     * constructed.
     */
    private val notificationManager: NotificationManager by inject()
    val backupClient: BackupViewModel by inject()
    val preferences: SharedPreferences =
        PreferenceManager.getDefaultSharedPreferences(context)
    /**
     * Shared by progressListener and doWork; progress goes to the smsProgress id and the final
     * message to smsResult, so they stay separate notifications.
     */
    var backupNotification: NotificationHelper = NotificationHelper(context)

    val progressListener = object : ProgressListener {
        override suspend fun onProgress(total: Int, current: Int) {
            // Integer percentage that truncates and expects a non-zero total; for example 7 of 9
            // gives 700 / 9 = 77.
            val percentage = (current * 100) / total
            backupNotification.updateProgress(
                percentage.toString(),
                AppConstants.NotificationIds.NotificationIdValues.smsProgress
            )
        }
    }


    override suspend fun doWork(): Result {
        return withContext(Dispatchers.IO) {
            // A missing preference falls back to "0", which later makes reschedule cancel the
            // schedule; the stored value must parse as an Int.
            val scheduleNumber =
                preferences.getString(
                    context.getString(R.string.key_number_schedule_sms_backup),
                    "0"
                )!!
                    .toInt()
            // Called before the backup starts, so the progress notification exists under the same
            // id that progressListener later updates.
            setForeground(
                backupNotification.buildNotification(
                    context.getString(R.string.title_schedule_sms_backup),
                    AppConstants.NotificationIds.NotificationIdValues.smsProgress
                )
            )
            var result: BackupResult = BackupResult.Idle
            // Blocks this IO thread until backupMessageData returns, so result holds the backup's
            // answer rather than Idle when the when below reads it.
            runBlocking {
                result = backupClient.backupMessageData(progressListener)
            }

            // Every branch calls reschedule, so a failed or unexpected result still keeps
            // or cancels the schedule. Only MessageSuccess returns success.
            return@withContext when (result) {
                is BackupResult.MessageSuccess -> {
                    backupNotification.showNotification(
                        context.getString(R.string.title_schedule_sms_backup),
                        context.getString(R.string.backup_finished),
                            AppConstants.NotificationIds.NotificationIdValues.smsResult
                    )

                    reschedule(scheduleNumber)
                    Result.success()
                }

                is BackupResult.MessageFailure -> {
                    // Permission failures and empty data get their own messages; any other failure
                    // state shows the generic failure text.
                    val text = if ((result as BackupResult.MessageFailure).state == AppUtils.BackupResult.BACKUP_PERMISSION_FAIL) {
                        context.getString(R.string.need_permission_msg)
                    } else if ((result as BackupResult.MessageFailure).state == AppUtils.BackupResult.NO_RECORD) {
                        context.getString(R.string.no_record_found)
                    } else {
                        context.getString(R.string.backup_failed)
                    }
                    backupNotification.showNotification(
                        context.getString(R.string.title_schedule_sms_backup),
                        text,
                        AppConstants.NotificationIds.NotificationIdValues.smsResult
                    )
                    reschedule(scheduleNumber)
                    Result.failure()
                }

                else -> {
                    // Covers Idle and any other BackupResult that is neither a message success nor
                    // a message failure; no result notification is shown.
                    reschedule(scheduleNumber)
                    Result.failure()
                }
            }

        }
    }

    // Schedules the next SMS backup, or cancels it when no schedule is set
    private fun reschedule(scheduleValue: Int) {
        // Zero or a negative value means no schedule is set.
        if (scheduleValue > 0) {
            context.scheduleSmsBackup(scheduleValue, manual = false)
        } else {
            context.cancelSmsBackup()
        }
    }
}
