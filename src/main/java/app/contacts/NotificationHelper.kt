/*
 * Builds and posts the notifications for background work. buildNotification makes an ongoing
 * progress notification wrapped in ForegroundInfo for a WorkManager foreground worker,
 * updateProgress re-posts it with new progress, and showNotification posts a result the user can
 * tap. All three share one builder field, which each build or show call replaces, so
 * updateProgress changes whichever notification was made last. On Android O and later only
 * buildNotification creates the channel, and updateProgress posts nothing until a builder exists.
 */
package app.contacts

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Bundle
import androidx.core.app.NotificationCompat
import androidx.work.ForegroundInfo
import com.gartetix.ui.splash.SplashActivity
import com.android.cts.allbackup.R
import org.koin.core.component.KoinComponent

class NotificationHelper(private val mContext: Context) : KoinComponent {

    // Koin is taken when the helper is created; the manager is resolved on first use.
    private val managerLazy: Lazy<NotificationManager> =
        getKoin().let { scope -> lazy { scope.get(NotificationManager::class, null, null) } }
    private val iconResId: Int = R.mipmap.ic_launcher
    /**
     * Set by buildNotification and showNotification and read by updateProgress, which keeps the
     * stored title and settings.
     */
    private var builder: NotificationCompat.Builder? = null

    private fun getManager() = managerLazy.value

    fun buildNotification(title: String, notificationId: Int): ForegroundInfo {
        // Below Android N this is 0, but the value is only used for the channel, which exists only
        // on O and later.
        val importance =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                NotificationManager.IMPORTANCE_LOW
            } else {
                0
            }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id is also its visible name; calling this again with the same id does
            // not make a second channel.
            NotificationChannel(channelId, channelId, importance).also {
                getManager()!!.createNotificationChannel(it)
            }
        }

        // Starts as a 0-of-100 determinate bar with text "0", the same scale updateProgress writes
        // to.
        builder =
            NotificationCompat.Builder(mContext, channelId)
                .setContentTitle(title)
                .setContentText("0")
                .setOnlyAlertOnce(true)
                .setSmallIcon(R.drawable.ic_notification)
                .setLargeIcon(
                    BitmapFactory.decodeResource(
                        mContext.resources,
                        iconResId,
                    ),
                )
                .setOngoing(true)
                .setSound(null)
                .setVisibility(1)
                .setProgress(100, 0, false)
                .setPriority(1)
                .setStyle(NotificationCompat.BigTextStyle())
                .setAutoCancel(false)

        val buildNotification = builder!!.build()

        // updateProgress must get this same id to change this notification rather than post a new
        // one.
        return ForegroundInfo(notificationId, buildNotification)
    }

    fun showNotification(title: String, text: String, notificationId: Int) {
        val intent = Intent(mContext, SplashActivity::class.java)
        val bundle = Bundle()
        intent.putExtra(AppConstants.bundleKey, bundle)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // Request code 0 with FLAG_ONE_SHOT, so the intent opening SplashActivity with an empty
        // bundle can be sent once.
        val pendingIntent =
            PendingIntent.getActivity(
                mContext,
                0,
                intent,
                PendingIntent.FLAG_ONE_SHOT,
            )

        // Not ongoing and without a progress bar, so the user can dismiss it; it also replaces the
        // builder updateProgress uses.
        builder =
            NotificationCompat.Builder(mContext, channelId)
                .setContentTitle(title)
                .setContentText(text)
                .setPriority(1)
                .setStyle(NotificationCompat.BigTextStyle())
                .setVisibility(1)
                .setLargeIcon(
                    BitmapFactory.decodeResource(
                        mContext.resources,
                        iconResId,
                    ),
                )
                .setSound(null)
                .setSmallIcon(R.drawable.ic_notification)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(pendingIntent)

        getManager().notify(notificationId, builder!!.build())
    }

    /**
     * progress must be a decimal integer string, or toInt throws NumberFormatException. At exactly
     * "100" the text is left as it was and setProgress(0, 0, false) is applied. "42" sets the text
     * to "42%" and applies setProgress(100, 42, false).
     */
    fun updateProgress(progress: String, notificationId: Int) {
        if (progress.toInt() == 100) {
            // If neither build method has run, builder is null and nothing is posted.
            builder?.let {
                it.setProgress(0, 0, false)
                getManager().notify(notificationId, it.build())
            }
        } else {
            builder?.let {
                it.setContentText("$progress%")
                it.setProgress(100, progress.toInt(), false)
                getManager().notify(notificationId, it.build())
            }
        }
    }

    /**
     * Declared last, but set while the object is constructed like the other property initializers,
     * so it is ready before any method runs.
     */
    private val channelId = mContext.getString(R.string.default_notification_channel_id)
}
