/*
 * Shows a warning screen that records the warning as seen in preferences, puts an icon inside the
 * indicator text, and wires a close button and a developer-options button. All view access goes
 * through getCachedView, so onCreate inflates the layout before any setup step runs. Close
 * finishes directly when the launch bundle says the screen came from settings; otherwise it asks
 * for confirmation before going home. Two endless ValueAnimators feed colour and scale values into
 * LiveData that the activity observes to restyle the title, and a lifecycle observer cancels each
 * animator on destroy.
 */
package com.gartetix.ui.activity

import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.MutableLiveData
import androidx.core.content.ContextCompat
import com.gartetix.ui.home.HomeActivity
import com.android.cts.allbackup.R
import com.google.android.material.button.MaterialButton
import com.google.firebase.crashlytics.FirebaseCrashlytics
import app.contacts.AppConstants
import app.contacts.AppPreferences
import app.contacts.CenteredImageSpan
import app.contacts.LogHelper
import com.android.cts.allbackup.R.id as ResourceIds
import app.storage.StorageBaseActivity
import app.backup.util.showConfirmDialog
import app.backup.util.showSingleButtonDialog

class MiuiActivity : StorageBaseActivity() {

    /**
     * Assigned only in setupIndicatorIcon, so any read before that call throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var prefs: AppPreferences

    private fun setupButtons() {
        (getCachedView(ResourceIds.btnClose) as MaterialButton).setOnClickListener(::onCloseClick)
        (getCachedView(ResourceIds.btnDeveloperOptions) as MaterialButton).setOnClickListener(::onDeveloperOptionsClick)
    }

    /**
     * Decides between finishing and confirming by reading a boolean from the Bundle extra stored
     * under AppConstants.bundleKey.
     */
    private fun onCloseClick(view: View) {
        val isFromSettingsKey = AppConstants.isFromSettingsKey

        // The flag is read once here without using the result
        val bundleExtra = intent.getBundleExtra(AppConstants.bundleKey)
        if (bundleExtra != null && bundleExtra.containsKey(isFromSettingsKey)) {
            bundleExtra.getBoolean(isFromSettingsKey)
        }

        // Resolves to false when the bundle is absent or lacks the key; the bundle from
        // createIntent is empty, so that launch path always asks for confirmation.
        val isFromSettings = intent.getBundleExtra(AppConstants.bundleKey)?.let { bundle ->
            if (bundle.containsKey(isFromSettingsKey)) {
                bundle.getBoolean(isFromSettingsKey, false)
            } else false
        } ?: false

        // Opened from settings: close directly, otherwise ask before going to the home screen
        if (isFromSettings) {
            finish()
        } else {
            val closeTitle = getString(R.string.str_close)
            val areYouSureMessage = getString(R.string.str_are_you_sure)
            val yesText = getString(R.string.str_yes)
            val noText = getString(R.string.str_no)

            showConfirmDialog(
                closeTitle,
                areYouSureMessage,
                yesText,
                noText,
                ::navigateHome,
                {
                    // Cancel - do nothing
                }
            )
        }
    }

    private fun navigateHome() {
        // The meaning of the false flag rests with HomeActivity.createIntent; the resulting intent
        // is passed to restartTask.
        val intent = HomeActivity.createIntent(this, false)
        restartTask(intent)
    }

    /**
     * startActivity throws when no activity handles the developer settings action, and an error
     * dialog is shown instead; a failure while showing that dialog is swallowed, so the click
     * never crashes the screen.
     */
    private fun onDeveloperOptionsClick(view: View) {
        try {
            val intent = Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS)
            startActivity(intent)
        } catch (e: Exception) {
            try {
                showSingleButtonDialog(
                    getString(R.string.error),
                    getString(R.string.unable_open_developer_options),
                    getString(R.string.ok),
                    {}
                )
            } catch (e: Exception) {
                // Ignore if dialog can't be shown
            }
        }
    }

    /**
     * Observers are tied to this activity, so LiveData delivers values only while it is at least
     * STARTED and hands over the latest value when it resumes, even though the animators keep
     * running.
     */
    private fun startAnimations() {
        val titleTextView = getCachedView(ResourceIds.tvTitle) as AppCompatTextView

        // LiveData for RGB color cycling
        val colorLiveData = MutableLiveData<Int>(titleTextView.currentTextColor)

        // LiveData for scale animation
        val scaleLiveData = MutableLiveData<Float>(1f)

        // Observe color changes
        colorLiveData.observe(this) { color ->
            updateTitleColor(color)
        }

        // Observe scale changes
        scaleLiveData.observe(this) { scale ->
            updateTitleScale(scale)
        }

        // Start color cycling animation
        startColorCyclingAnimation(colorLiveData)

        // Start scale animation
        startScaleAnimation(scaleLiveData)
    }

    private fun updateTitleColor(color: Int) {
        val titleTextView = getCachedView(ResourceIds.tvTitle) as AppCompatTextView
        titleTextView.setTextColor(color)
    }

    private fun updateTitleScale(scale: Float) {
        val titleTextView = getCachedView(ResourceIds.tvTitle) as AppCompatTextView
        titleTextView.scaleX = scale
        titleTextView.scaleY = scale
    }

    private fun startColorCyclingAnimation(colorLiveData: MutableLiveData<Int>) {
        // Create ValueAnimator for RGB color cycling
        // Using ArgbEvaluator for smooth color transitions through RGB spectrum
        val colorAnimator = ValueAnimator.ofArgb(
            Color.parseColor("#FF0000"), // Red
            Color.parseColor("#FF7F00"), // Orange
            Color.parseColor("#FFFF00"), // Yellow
            Color.parseColor("#00FF00"), // Green
            Color.parseColor("#0000FF"), // Blue
            Color.parseColor("#2E2B5F"), // Indigo
            Color.parseColor("#8B00FF"), // Violet
            Color.parseColor("#FF0000")  // Back to Red
        )
        
        // Eight colour stops make seven equal segments, each about 3000 / 7 ≈ 429 ms; ending on
        // the starting colour makes each RESTART seamless.
        colorAnimator.duration = 3000 // 3 seconds for full cycle
        colorAnimator.repeatMode = ValueAnimator.RESTART
        colorAnimator.repeatCount = ValueAnimator.INFINITE
        colorAnimator.addUpdateListener { animator ->
            onColorAnimationUpdate(colorLiveData, animator)
        }
        colorAnimator.start()
        // The endless animation ends with the screen, so it does not keep it alive.
        lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) colorAnimator.cancel()
        })
    }

    private fun onColorAnimationUpdate(colorLiveData: MutableLiveData<Int>, animator: ValueAnimator) {
        // ofArgb animators emit packed ARGB Int values, so this cast holds.
        val animatedValue = animator.animatedValue as Int
        colorLiveData.value = animatedValue
    }

    private fun startScaleAnimation(scaleLiveData: MutableLiveData<Float>) {
        // Create ValueAnimator for scale animation (continuous up/down)
        val scaleAnimator = ValueAnimator.ofFloat(1f, 0.75f)

        // With REVERSE, the title shrinks from 1 to 0.75 in 400 ms and grows back in another 400
        // ms, so each full pulse lasts 800 ms.
        scaleAnimator.duration = 400 // 0.4 seconds
        scaleAnimator.repeatMode = ValueAnimator.REVERSE
        scaleAnimator.repeatCount = ValueAnimator.INFINITE
        scaleAnimator.addUpdateListener { animator ->
            onScaleAnimationUpdate(scaleLiveData, animator)
        }
        scaleAnimator.start()
        lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) scaleAnimator.cancel()
        })
    }

    private fun onScaleAnimationUpdate(scaleLiveData: MutableLiveData<Float>, animator: ValueAnimator) {
        // ofFloat animators emit Float values, so this cast holds.
        val scale = animator.animatedValue as Float
        scaleLiveData.value = scale
    }

    private fun setupIndicatorIcon() {
        // The warning is marked as shown as soon as the screen is created, before the user presses
        // either button.
        prefs = AppPreferences(this)
        prefs.isMiuiWarningShown = true

        val indicatorTextView = getCachedView(ResourceIds.tvIndicatedActMiui) as AppCompatTextView
        // The same dimension is used for width and height, so the icon is square.
        val iconSize = resources.getDimensionPixelSize(R.dimen._20sdp)

        indicatorTextView.insertIconAtText(
            atText = "[icon]",
            drawableId = R.drawable.ic_split_apk,
            width = iconSize,
            height = iconSize
        )
    }

    /**
     * setContentView must come first, because findViewById returns null before the layout is
     * inflated; setupIndicatorIcon runs first and assigns prefs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_miui)

        setupIndicatorIcon()
        setupButtons()
        startAnimations()
    }

    /**
     * Insert icon at the position of specific text in TextView
     *
     * @param atText The text where icon should be inserted (e.g. "[icon]")
     * @param drawableId Drawable resource ID
     * @param width Icon width in pixels
     * @param height Icon height in pixels
     */
    fun AppCompatTextView.insertIconAtText(
        atText: String,
        drawableId: Int,
        width: Int,
        height: Int
    ) {
        val fullText = text
        val spannable = SpannableStringBuilder(fullText)

        val drawable: Drawable? = ContextCompat.getDrawable(context, drawableId)
        // If the resource cannot be loaded, the text is left unchanged.
        drawable ?: return

        // mutate gives this drawable its own state, so changes to it do not reach other drawables
        // loaded from the same resource.
        drawable.mutate()
        drawable.setBounds(0, 0, width, height)

        // For "Tap [icon] here", indexOf gives 4 and end is 10, so the span replaces the six
        // marker characters. If the marker is missing, the span starts at 0 and still covers
        // atText.length characters.
        val start = fullText.indexOf(atText).takeIf { it >= 0 } ?: 0
        val end = start + atText.length

        // When start or end lie outside the text, setSpan throws; the marker is recorded as a
        // Crashlytics key, the exception is logged, and the text is set without the icon.
        try {
            spannable.setSpan(
                CenteredImageSpan(drawable),
                start,
                end,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }catch (e: Exception){
            FirebaseCrashlytics.getInstance().setCustomKey("atText",atText)
            LogHelper.logException("MiUi",e)
        }

        // The SPANNABLE buffer type keeps the image span attached to the displayed text.
        setText(spannable, TextView.BufferType.SPANNABLE)
    }

    companion object {
        /**
         * MIUI runs on Xiaomi's devices (Xiaomi, Redmi and POCO all report Xiaomi as maker).
         */
        fun isMiui(): Boolean = Build.MANUFACTURER.equals("Xiaomi", ignoreCase = true)

        fun createIntent(context: Context): Intent =
            Intent(context, MiuiActivity::class.java).apply {
                // An empty bundle is attached, so onCloseClick finds no settings flag for this
                // launch.
                val bundle = Bundle()
                putExtra(AppConstants.bundleKey, bundle)
            }
    }
    /**
     * On a miss, the non-local return yields null and stores nothing, so a later call with the
     * same id searches again; found views are stored in viewCache by id.
     */
    fun getCachedView(id: Int): View? = viewCache.getOrPut(id) { findViewById(id) ?: return null }
}
