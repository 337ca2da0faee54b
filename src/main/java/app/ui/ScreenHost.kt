package app.ui

import android.content.Intent

/**
 * The screen that runs what a view model cannot do itself, such as starting the Google sign-in
 * activity for a result. An Activity already has this member.
 */
interface ScreenHost {
    fun startActivityForResult(intent: Intent, requestCode: Int)
}
