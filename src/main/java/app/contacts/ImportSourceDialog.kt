/*
 * Builds and shows a single-choice list dialog as soon as it is constructed, listing each item's
 * title in order. Tapping a row only records its index in selectedIndex; OK then passes that row's
 * value to onSelect, while Cancel just closes. However the dialog closes, onDismiss runs when one
 * is given.
 */
package app.contacts

import android.app.Activity
import android.content.DialogInterface
import android.os.Build
import androidx.appcompat.app.AlertDialog
import com.android.cts.allbackup.R
import app.model.SelectionItem
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class ImportSourceDialog(
    private val activity: Activity,
    private val items: ArrayList<SelectionItem>,
    private val initialIndex: Int = -1,
    private val preset: Int = 0,
    clearPreviousSelection: Boolean = false,
    private val onDismiss: (() -> Unit)? = null,
    private val onSelect: (Any) -> Unit,
) {
    /**
     * Starts at initialIndex, or 0 when it is -1, so OK with no row tapped reports that row; an
     * empty items list makes that lookup throw.
     */
    private var selectedIndex = initialIndex.coerceAtLeast(0)
    private val dialog: AlertDialog

    init {
        val titles = ArrayList<String>()
        items.forEach { titles.add(it.title) }
        val arr = titles.toTypedArray<String>()
        val builder = MaterialAlertDialogBuilder(activity, R.style.AlertDialogTheme)
        builder.setTitle(activity.getString(R.string.choose_import_source))
        // which is the tapped row's position, and it matches the index into items because the
        // titles were added in the same order.
        builder.setSingleChoiceItems(arr, selectedIndex) { dialogInterface, which -> onItemSelected(dialogInterface, which) }
        builder.setPositiveButton(activity.getResources().getString(R.string.ok)) { dialogInterface, which ->
            onOkClicked(
                dialogInterface,
                which
            )
        }
        builder.setNegativeButton(
            activity.getResources().getString(R.string.cancel),
            DialogInterface.OnClickListener { dialogInterface, which ->
                onCancelClicked(
                    dialogInterface,
                    which
                )
            })
        builder.setOnDismissListener { onDismiss?.invoke() }
        this.dialog = builder.create()
        // The buttons are looked up only after show(). Any failure while showing or styling is
        // logged and swallowed, so construction does not throw from here.
        try {
            dialog.show()
            val okButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
            val cancelButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
            // setLetterSpacing exists only from API 21 on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                okButton.setLetterSpacing(-0.01f)
                cancelButton.setLetterSpacing(-0.01f)
            }
        } catch (e: Exception) {
            LogHelper.logException("RadioGroupDialog", e)
        }
    }

    private fun onItemSelected(dialogInterface: DialogInterface, which: Int) {
        this.selectedIndex = which
    }

    private fun onOkClicked(dialogInterface: DialogInterface, which: Int) {
        // Uses the last tapped row, or the initial one if none was tapped, not the which argument,
        // which here names the button.
        onSelect.invoke(items[this.selectedIndex].value)
    }

    private fun onCancelClicked(dialogInterface: DialogInterface, which: Int) {
    }
}
