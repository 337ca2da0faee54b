package app.contacts

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View

object CardFlip {
    /**
     * Turns a row icon around its vertical axis. With showBack the front turns away and the back
     * turns in; otherwise the back turns away and the front turns in. The incoming face ends at
     * rotation 0 and alpha 1, the outgoing one at rotation 180 and alpha 0.
     */
    fun flipCard(context: Context, back: View, front: View, showBack: Boolean) {
        val duration = context.resources.getInteger(android.R.integer.config_mediumAnimTime).toLong()
        val outgoing = if (showBack) front else back
        val incoming = if (showBack) back else front
        val cameraDistance = 8000 * context.resources.displayMetrics.density
        outgoing.cameraDistance = cameraDistance
        incoming.cameraDistance = cameraDistance

        val turnAway = ObjectAnimator.ofFloat(outgoing, View.ROTATION_Y, 0f, 180f).setDuration(duration)
        val turnIn = ObjectAnimator.ofFloat(incoming, View.ROTATION_Y, -180f, 0f).setDuration(duration)
        // The faces swap half way, when both are edge on.
        val hide = ObjectAnimator.ofFloat(outgoing, View.ALPHA, 1f, 0f).setDuration(0)
        val show = ObjectAnimator.ofFloat(incoming, View.ALPHA, 0f, 1f).setDuration(0)
        hide.startDelay = duration / 2
        show.startDelay = duration / 2
        incoming.alpha = 0f
        AnimatorSet().apply {
            playTogether(turnAway, turnIn, hide, show)
            start()
        }
    }
}
