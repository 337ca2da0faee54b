package app.contacts

import a0.j_2
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Bundle
import com.gartetix.ui.splash.SplashActivity
import com.android.cts.allbackup.R
import async.h_2

/**
 * Builds and posts notifications on the channel named by default_notification_channel_id. The last
 * builder made is kept so updateProgress can re-post it under the same id.
 */
class NotificationHelper(private val mContext: Context) : qf.c_2 {

    // The scope is taken when the helper is created; the manager is resolved on first use.
    private val managerLazy: Lazy<NotificationManager> =
        t().c().let { scope -> lazy { scope.e(NotificationManager::class, null, null) } }
    private val iconResId: Int = R.mipmap.ic_launcher
    /**
     * Holds whichever builder buildNotification or showNotification made last. updateProgress
     * edits that one and does nothing while it is null.
     */
    private var builder: j_2.e_2? = null

    private fun getManager() = managerLazy.value

    fun buildNotification(title: String, notificationId: Int): h_2 {
        // Below API 24 the importance is 0. It is only passed on to a channel from API 26 on.
        val importance =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                NotificationManager.IMPORTANCE_LOW
            } else {
                0
            }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id is also used as its visible name. Creating a channel that already
            // exists is allowed, so this runs on every call.
            NotificationChannel(channelId, channelId, importance).also {
                getManager()!!.createNotificationChannel(it)
            }
        }

        builder =
            j_2.e_2(mContext, channelId)
                .k(title)
                .j("0")
                .t(true)
                .x(R.drawable.ic_notification)
                .o(
                    BitmapFactory.decodeResource(
                        mContext.resources,
                        iconResId,
                    ),
                )
                .s(true)
                .y(null)
                .C(1)
                .v(100, 0, false)
                .u(1)
                .z(j_2.c_2())
                .f(false)

        // The builder stays in the field after build, so later progress updates change this
        // notification.
        val buildNotification = builder!!.b()

        return h_2(notificationId, buildNotification)
    }

    fun showNotification(title: String, text: String, notificationId: Int) {
        val intent = Intent(mContext, SplashActivity::class.java)
        val bundle = Bundle()
        intent.putExtra(Constants.bundleKey, bundle)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // FLAG_ONE_SHOT lets the pending intent be sent once, so only the first tap launches
        // SplashActivity from it.
        val pendingIntent =
            PendingIntent.getActivity(
                mContext,
                0,
                intent,
                PendingIntent.FLAG_ONE_SHOT,
            )

        builder =
            j_2.e_2(mContext, channelId)
                .k(title)
                .j(text)
                .u(1)
                .z(j_2.c_2())
                .C(1)
                .o(
                    BitmapFactory.decodeResource(
                        mContext.resources,
                        iconResId,
                    ),
                )
                .y(null)
                .x(R.drawable.ic_notification)
                .D(System.currentTimeMillis())
                .i(pendingIntent)

        // This replaces the stored builder, so a later updateProgress acts on this notification.
        getManager().notify(notificationId, builder!!.b())
    }

    /**
     * progress must be a decimal integer string, or toInt throws NumberFormatException. At exactly
     * "100" the text is left as it was and v(0, 0, false) is applied. "42" sets the text to "42%"
     * and applies v(100, 42, false).
     */
    fun updateProgress(progress: String, notificationId: Int) {
        if (progress.toInt() == 100) {
            builder?.let {
                it.v(0, 0, false)
                getManager().notify(notificationId, it.b())
            }
        } else {
            builder?.let {
                it.j("$progress%")
                it.v(100, progress.toInt(), false)
                getManager().notify(notificationId, it.b())
            }
        }
    }

    private val channelId = mContext.getString(R.string.default_notification_channel_id)
}
