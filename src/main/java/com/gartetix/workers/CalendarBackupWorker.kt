/*
 * Runs a scheduled calendar backup as a coroutine worker. It shows a foreground notification whose
 * percentage the progress listener keeps updated. When the backup returns, it posts a result
 * notification chosen by the outcome. On every path it calls restartSchedule with the number saved
 * in preferences, which reschedules when the number is positive and cancels otherwise. Only
 * BackupResult.CalendarSuccess returns success.
 */
package com.gartetix.workers

import android.content.Context
import androidx.preference.PreferenceManager
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import app.backup.workers.BackupResult
import app.backup.workers.BackupViewModel
import com.android.cts.allbackup.R
import app.backup.util.cancelCalendarBackup
import app.backup.util.scheduleCalendarBackup
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import app.contacts.AppConstants
import app.contacts.AppUtils
import app.contacts.NotificationHelper
import app.contacts.ProgressListener

/**
 * Runs the scheduled calendar backup, then schedules the next run or cancels the schedule.
 */
class CalendarBackupWorker(var context: Context, workerParameters: WorkerParameters) :
    CoroutineWorker(context, workerParameters), KoinComponent {
    val backupRepository: BackupViewModel by inject()
    val prefs = PreferenceManager.getDefaultSharedPreferences(context)
    var notifier = NotificationHelper(context)
    /**
     * Called by the backup with a running count, and rewrites the progress notification as a
     * percentage string.
     */
    val progressListener: ProgressListener = object : ProgressListener {
        override suspend fun onProgress(progress: Int, maxValue: Int) {
            // Integer percent that rounds down, so 37 of 120 gives 3700 / 120 = 30.
            val p = progress * 100 / maxValue
            notifier.updateProgress(p.toString(), AppConstants.NotificationIds.NotificationIdValues.calendarProgress)
        }
    }

    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        // A missing key reads as "0", which leads restartSchedule to cancel the schedule after
        // this run.
        val scheduleNumberCalendar = prefs.getString(
            context.getString(R.string.key_number_schedule_calendar_backup),
            "0"
        )!!.toInt()
        val info = notifier.buildNotification(
            context.getString(R.string.title_schedule_calendar_backup),
            AppConstants.NotificationIds.NotificationIdValues.calendarProgress
        )
        // Makes the work a foreground task before the backup starts, so the progress notification
        // is visible the whole time.
        setForeground(info)
        // runBlocking holds the IO thread until the backup returns, and its result decides the
        // branch below.
        when (val result = runBlocking { backupRepository.backupCalendarData(progressListener) }) {
            is BackupResult.CalendarSuccess -> {
                notifier.showNotification(
                    context.getString(R.string.title_schedule_calendar_backup),
                    context.getString(R.string.backup_finished),
                    AppConstants.NotificationIds.NotificationIdValues.calendarResult
                )
                restartSchedule(scheduleNumberCalendar)
                return@withContext Result.success()
            }
            is BackupResult.CalendarFailure -> {
                when {
                    // The failure state picks the message: missing permission, no records, or a
                    // generic failure for any other state.
                    result.state == AppUtils.BackupResult.BACKUP_PERMISSION_FAIL -> {
                        notifier.showNotification(
                            context.getString(R.string.title_schedule_calendar_backup),
                            context.getString(R.string.need_permission_msg),
                            AppConstants.NotificationIds.NotificationIdValues.calendarResult
                        )
                    }
                    result.state == AppUtils.BackupResult.NO_RECORD -> {
                        notifier.showNotification(
                            context.getString(R.string.title_schedule_calendar_backup),
                            context.getString(R.string.no_record_found),
                            AppConstants.NotificationIds.NotificationIdValues.calendarResult
                        )
                    }
                    else -> {
                        notifier.showNotification(
                            context.getString(R.string.title_schedule_calendar_backup),
                            context.getString(R.string.backup_failed),
                            AppConstants.NotificationIds.NotificationIdValues.calendarResult
                        )
                    }
                }
                // The schedule is renewed even after a failure, so one failed run does not stop
                // later backups.
                restartSchedule(scheduleNumberCalendar)
                return@withContext Result.failure()
            }
            else -> {
                restartSchedule(scheduleNumberCalendar)
                return@withContext Result.failure()
            }
        }
    }

    /**
     * For example, a saved "3" calls scheduleCalendarBackup(3, false), while "0" or a negative
     * number cancels the calendar backup.
     */
    private fun restartSchedule(selection: Int) =
        if (selection > 0) {
            context.scheduleCalendarBackup(selection, false)
        } else {
            context.cancelCalendarBackup()
        }
}
