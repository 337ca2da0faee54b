/*
 * Extension functions that build and show Material alert dialogs for an activity or context,
 * wiring each button to callbacks from the caller. Every function follows the same order:
 * configure a MaterialAlertDialogBuilder, then create and show the dialog, then look up the
 * buttons and any inflated views and tighten the buttons' letter spacing. Some dialogs inflate a
 * custom layout and attach listeners to views inside it. The backup dialog also hands the trimmed
 * file name to its callback. showPermissionDialog reuses showThemedConfirmDialog and
 * openAppSettings to send the user to this app's system settings page.
 */
package app.backup.util

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.RelativeLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import com.android.cts.allbackup.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText

/**
 * Shows the storage-access layout inside the dialog. The positive button runs onPositiveClick and
 * the negative button only closes the dialog.
 */
fun AppCompatActivity.showStorageAccessDialog(
    strTitle: String,
    strMsg: CharSequence,
    strPositive: String,
    strNegative: CharSequence,
    onPositiveClick: () -> Unit
) {
    val builder = MaterialAlertDialogBuilder(this)
    builder.setTitle(strTitle)
    builder.setMessage(strMsg)
    val v = layoutInflater.inflate(R.layout.dialog_storage_access, null)
    builder.setView(v)
    builder.setPositiveButton(
        strPositive
    ) { _: DialogInterface?, _: Int ->
        onPositiveClick()
    }
    builder.setNegativeButton(
        strNegative
    ) { _: DialogInterface?, _: Int -> }
    val d = builder.create()
    d.show()
    // The image is set after show(). The !! throws if the inflated layout has no stepsImage view.
    v.findViewById<AppCompatImageView>(R.id.stepsImage)!!.setImageResource(R.drawable.ic_steps)
    val positiveButton = d.getButton(AlertDialog.BUTTON_POSITIVE)
    val negativeButton = d.getButton(AlertDialog.BUTTON_NEGATIVE)
    // The buttons are read after show(), because AlertDialog creates them only when the dialog is
    // shown, and getButton returns null before that.
    positiveButton.letterSpacing = -0.01f
    negativeButton.letterSpacing = -0.01f
}

/**
 * Asks for a backup file name, prefilled with fileName. The confirm callback receives the entered
 * text trimmed, and onNegativeClick does nothing unless one is passed.
 */
fun AppCompatActivity.showBackupDialog(
    fileName: String,
    strTitle: String,
    strMsg: CharSequence,
    strPositive: String,
    strNegative: CharSequence,
    onPositiveClick: (String) -> Unit,
    onNegativeClick: () -> Unit = {}
) {
    val builder = MaterialAlertDialogBuilder(this)
    builder.setTitle(strTitle)
    builder.setMessage(strMsg)
    val v = layoutInflater.inflate(R.layout.dialog_backup, null)
    builder.setView(v)
    builder.setPositiveButton(
        strPositive
    ) { _: DialogInterface?, _: Int ->
        val enteredName = v.findViewById<TextInputEditText>(R.id.fileNameInput)!!.text!!
        // Strips leading and trailing chars at or below space, so "  my backup  " becomes "my
        // backup".
        val result = enteredName.toString().trim { it <= ' ' }
        onPositiveClick(result)
    }
    builder.setNegativeButton(
        strNegative
    ) { _: DialogInterface?, _: Int ->
        onNegativeClick()
    }
    val d = builder.create()
    d.show()
    // The field is prefilled before the watcher is attached, so the prefill does not change the
    // positive button; only later edits do.
    v.findViewById<TextInputEditText>(R.id.fileNameInput)!!.setText(fileName)
    v.findViewById<TextInputEditText>(R.id.fileNameInput)!!
        .addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(editable: Editable) {
                // Confirm stays disabled while the field is blank or holds only whitespace. For
                // example, typing "   " disables it and typing "a" enables it again.
                d.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled =
                    !TextUtils.isEmpty(editable.toString().trim())
            }
        })
    val positiveButton = d.getButton(AlertDialog.BUTTON_POSITIVE)
    val negativeButton = d.getButton(AlertDialog.BUTTON_NEGATIVE)
    positiveButton.letterSpacing = -0.01f
    negativeButton.letterSpacing = -0.01f
}

/**
 * Builds a confirm dialog with a null theme, so it uses AlertDialogTheme. Its positive button
 * opens this app's details page in system settings, and cancel does nothing.
 */
fun AppCompatActivity.showPermissionDialog() {
    showThemedConfirmDialog(
        null,
        getString(R.string.need_permission_title),
        getString(R.string.need_permission_msg),
        getString(R.string.goto_settings),
        getString(R.string.cancel),
        { openAppSettings() })
}

fun AppCompatActivity.openAppSettings() {
    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
    // A "package" URI carrying this app's package name selects this app's own details screen.
    intent.data = Uri.fromParts("package", packageName, null)
    // The activity's onActivityResult receives request code 101 when the user comes back from
    // settings.
    startActivityForResult(intent, 101)
}

/**
 * One-button dialog using R.style.AlertDialogTheme. It is returned so the caller can keep a
 * reference or dismiss it.
 */
fun Context.showSingleButtonDialog(
    strTitle: String,
    strMsg: CharSequence,
    strPositive: String,
    onPositiveClick: () -> Unit
): AlertDialog {
    val builder = MaterialAlertDialogBuilder(
        this, R.style.AlertDialogTheme
    )
    builder.setTitle(strTitle)
    builder.setMessage(strMsg)
    builder.setPositiveButton(
        strPositive
    ) { _: DialogInterface?, _: Int ->
        onPositiveClick()
    }

    val d = builder.create()
    d.show()

    // Style buttons
    val positiveButton = d.getButton(AlertDialog.BUTTON_POSITIVE)
    positiveButton.letterSpacing = -0.01f

    return d
}

/**
 * Two-button dialog in R.style.AlertDialogTheme where both callbacks are required. It returns the
 * shown dialog.
 */
fun AppCompatActivity.showConfirmDialog(
    strTitle: String,
    strMsg: CharSequence,
    strPositive: String,
    strNegative: CharSequence,
    onPositiveClick: () -> Unit,
    onNegativeClick: () -> Unit
): AlertDialog {
    val builder = MaterialAlertDialogBuilder(
        this, R.style.AlertDialogTheme
    )
    builder.setTitle(strTitle)
    builder.setMessage(strMsg)
    builder.setPositiveButton(
        strPositive
    ) { _: DialogInterface?, _: Int ->
        onPositiveClick()
    }
    builder.setNegativeButton(
        strNegative
    ) { _: DialogInterface?, _: Int ->
        onNegativeClick()
    }

    val d = builder.create()
    d.show()

    // Style buttons
    val positiveButton = d.getButton(AlertDialog.BUTTON_POSITIVE)
    val negativeButton = d.getButton(AlertDialog.BUTTON_NEGATIVE)
    positiveButton.letterSpacing = -0.01f
    negativeButton.letterSpacing = -0.01f

    return d
}

/**
 * Works like showConfirmDialog, but the theme can be chosen and nothing is returned.
 * onNegativeClick does nothing unless one is passed.
 */
fun Context.showThemedConfirmDialog(
    themeId: Int?,
    strTitle: String,
    strMsg: CharSequence,
    strPositive: String,
    strNegative: CharSequence,
    onPositiveClick: () -> Unit,
    onNegativeClick: () -> Unit = {}
) {
    // Determine builder with optional theme
    val builder = if (themeId != null) {
        MaterialAlertDialogBuilder(this, themeId)
    } else {
        // A null themeId, as passed by showPermissionDialog, falls back to AlertDialogTheme.
        MaterialAlertDialogBuilder(this, R.style.AlertDialogTheme)
    }

    builder.setTitle(strTitle)
    builder.setMessage(strMsg)

    builder.setPositiveButton(strPositive) { _, _ -> onPositiveClick() }
    builder.setNegativeButton(strNegative) { _, _ -> onNegativeClick() }

    val d = builder.create()
    d.show()

    // Style buttons
    val positiveButton = d.getButton(AlertDialog.BUTTON_POSITIVE)
    val negativeButton = d.getButton(AlertDialog.BUTTON_NEGATIVE)
    positiveButton.letterSpacing = -0.01f
    negativeButton.letterSpacing = -0.01f
}


/**
 * Exit dialog whose custom layout holds four tappable rows. The positive button runs
 * onPositiveClick and the negative button only closes the dialog.
 */
fun AppCompatActivity.showExitDialog(
    strTitle: String,
    strPositive: String,
    strNegative: CharSequence,
    onPositiveClick: () -> Unit,
    onAllConverterClick: () -> Unit,
    onDeviceInfoClick: () -> Unit,
    onCodeScannerClick: () -> Unit,
    onCompassClick: () -> Unit
) {
    val builder = MaterialAlertDialogBuilder(this)
    builder.setTitle(strTitle)

    val v = layoutInflater.inflate(R.layout.dialog_exit_layout, null)
    builder.setView(v)

    builder.setPositiveButton(
        strPositive
    ) { _: DialogInterface?, _: Int ->
        onPositiveClick()
    }
    builder.setNegativeButton(
        strNegative
    ) { _: DialogInterface?, _: Int -> }
    val d = builder.create()
    d.show()

    // Each row cancels the dialog first and then runs its own callback, so the dialog is closed
    // before the chosen action starts.
    v.findViewById<RelativeLayout>(R.id.allConverterLayout)!!.setOnClickListener {
        d.cancel()
        onAllConverterClick()
    }
    v.findViewById<RelativeLayout>(R.id.deviceInfoLayout)!!.setOnClickListener {
        d.cancel()
        onDeviceInfoClick()
    }
    v.findViewById<RelativeLayout>(R.id.codeScannerLayout)!!.setOnClickListener {
        d.cancel()
        onCodeScannerClick()
    }
    v.findViewById<RelativeLayout>(R.id.compassLayout)!!.setOnClickListener {
        d.cancel()
        onCompassClick()
    }
    // Adjust ok/cancel button spacing
    val positiveButton = d.getButton(AlertDialog.BUTTON_POSITIVE)
    val negativeButton = d.getButton(AlertDialog.BUTTON_NEGATIVE)
    positiveButton.letterSpacing = -0.01f
    negativeButton.letterSpacing = -0.01f

}
