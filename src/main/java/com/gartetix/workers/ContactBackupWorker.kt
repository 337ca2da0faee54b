/*
 * Runs one contact backup as a WorkManager coroutine job and keeps the backup chain going. It
 * reads the saved interval from default preferences, shows a progress notification as foreground
 * info, and waits for the injected repository's backup result. Each outcome posts a matching
 * result notification through the shared notifier. Every outcome then calls reSchedule with the
 * interval read at the start, so a failed run still books or cancels the next one.
 */
package com.gartetix.workers

import android.app.NotificationManager
import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import app.backup.util.cancelContactBackup
import app.backup.util.scheduleContactBackup
import app.backup.workers.BackupResult
import app.backup.workers.BackupViewModel
import app.contacts.AppConstants
import app.contacts.AppUtils
import app.contacts.NotificationHelper
import com.android.cts.allbackup.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/*
Runs a scheduled contact backup, notifies the user of the outcome
and schedules the next run.
 */
class ContactBackupWorker(var context: Context, params: WorkerParameters) :
    CoroutineWorker(context, params), KoinComponent {

  private val notificationManager: NotificationManager by inject()
  val backupRepository: BackupViewModel by inject()

  val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
  var notifier = NotificationHelper(context)

  override suspend fun doWork(): Result {
    return withContext(Dispatchers.IO) {
      // A missing key yields "0", which later cancels the schedule instead of rescheduling.
      val time = prefs.getString(
          context.getString(R.string.key_number_schedule_contact_backup), "0"
      )
      // The stored value must be a decimal integer string, for example "24" gives 24.
      val timeInt = Integer.parseInt(time!!)

      val foregroundInfo = notifier
          .buildNotification(
              context.getString(R.string.title_schedule_contact_backup),
              AppConstants.NotificationIds.NotificationIdValues.contactsProgress
          )
      // Runs before the backup starts, so the whole backup runs under the progress notification.
      setForeground(foregroundInfo)
      var backupResult: BackupResult = BackupResult.Idle
      // Blocks this IO thread until backupContactData returns, so backupResult holds the real
      // outcome before the when below.
      runBlocking {
        backupResult = backupRepository.backupContactData()
      }
      // Only ContactSuccess returns success; failure and any other result, such as Idle, return
      // failure.
      when (val result = backupResult) {
        is BackupResult.ContactSuccess -> {
          notifier
              .showNotification(
                  context.getString(R.string.title_schedule_contact_backup),
                  context.getString(R.string.backup_finished),
                  AppConstants.NotificationIds.NotificationIdValues.contactsResult
              )

          reSchedule(timeInt)
          Result.success()
        }
        is BackupResult.ContactFailure -> {
          // All three messages share the contactsResult id, so a new result notification replaces
          // the previous one.
          if (result.state == AppUtils.BackupResult.BACKUP_PERMISSION_FAIL) {
            notifier
                .showNotification(
                    context.getString(R.string.title_schedule_contact_backup),
                    context.getString(R.string.need_permission_msg),
                    AppConstants.NotificationIds.NotificationIdValues.contactsResult
                )
          } else if (result.state == AppUtils.BackupResult.NO_RECORD) {
            notifier
                .showNotification(
                    context.getString(R.string.title_schedule_contact_backup),
                    context.getString(R.string.no_record_found),
                    AppConstants.NotificationIds.NotificationIdValues.contactsResult
                )
          } else {
            notifier
                .showNotification(
                    context.getString(R.string.title_schedule_contact_backup),
                    context.getString(R.string.backup_failed),
                    AppConstants.NotificationIds.NotificationIdValues.contactsResult
                )
          }

          reSchedule(timeInt)
          Result.failure()
        }
        else -> {
          // Reached for any result other than the two contact outcomes, including the initial
          // Idle.
          reSchedule(timeInt)
          Result.failure()
        }
      }
    }
  }

  /**
   * A positive interval books the next run with false as the second argument, for example 24 gives
   * scheduleContactBackup(24, false). Zero or a negative value cancels the scheduled backup.
   */
  private fun reSchedule(whenTime: Int) {
    if (whenTime > 0) {
      context.scheduleContactBackup(
          whenTime, false
      )
    } else {
      context.cancelContactBackup()
    }
  }
}
