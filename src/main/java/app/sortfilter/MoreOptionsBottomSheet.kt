/*
 * A bottom sheet of actions for one AppItem, either an installed app or a cloud copy depending on
 * cloudMode. newInstance stores the listener, the item and the mode in companion fields that every
 * instance shares, so it must run before the sheet is shown; onViewCreated and the click handlers
 * read those fields. onViewCreated fills the header and shows the chips that fit the mode, then
 * wires all nine chips. Each chip calls one Callback method and then dismisses the sheet.
 */
package app.sortfilter

import android.content.pm.ApplicationInfo
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.android.cts.allbackup.R
import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.chip.Chip
import app.backup.util.hide
import app.backup.util.show
import app.contacts.AppUtils
import app.model.AppItem
import com.android.cts.allbackup.R.id as ResourceIds

class MoreOptionsBottomSheet : BottomSheetDialogFragment() {

    companion object {
        /**
         * lateinit: a chip click before any newInstance call throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var callback: Callback
        private var item: AppItem? = null
        private var cloudMode: Boolean = false

        /**
         * Each call replaces the shared state for every instance, so a sheet reads the values from
         * the most recent call.
         */
        fun newInstance(listener: Callback, appItem: AppItem, cloudMode: Boolean = false): MoreOptionsBottomSheet {
            callback = listener
            item = appItem
            this.cloudMode = cloudMode
            return MoreOptionsBottomSheet()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.bottom_dialog_more_option, container, false)
    }

    /**
     * Passes getTheme so the dialog uses the bottom-sheet style.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): BottomSheetDialog {
        return BottomSheetDialog(requireContext(), theme)
    }

    override fun getTheme(): Int {
        return R.style.BottomSheetDialogTheme
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val mItem = item
        // With no item the header stays as the layout defines it, but the listeners below are
        // still attached.
        if (mItem != null) {
            Glide
                .with(requireContext())
                .load(mItem.icon)
                .apply(AppUtils.getDefaultRequestOptions())
                .into(requireView().findViewById<AppCompatImageView>(ResourceIds.appIconBtmDlgMoreOpt))
            val split = mItem.split
            // The split marker is shown only when split is true; false and null both hide it.
            split?.let { it ->
                if (it) {
                    requireView().findViewById<View>(ResourceIds.ivSplitBtmDlgMoreOpt).show()
                } else {
                    requireView().findViewById<View>(ResourceIds.ivSplitBtmDlgMoreOpt).hide()
                }
            } ?: run {
                requireView().findViewById<View>(ResourceIds.ivSplitBtmDlgMoreOpt).hide()
            }
            // Chips this branch does not show keep the visibility the layout gives them.
            if (!cloudMode) {
                requireView().findViewById<View>(ResourceIds.chpBackupBtmDlgMoreOpt).show()
                requireView().findViewById<View>(ResourceIds.chpLaunchBtmDlgMoreOpt).show()
                requireView().findViewById<View>(ResourceIds.chpPlayStoreBtmDlgMoreOpt).show()
                requireView().findViewById<View>(ResourceIds.chpInfoBtmDlgMoreOpt).show()
                // A set FLAG_SYSTEM or FLAG_UPDATED_SYSTEM_APP bit marks the app as a system app,
                // which gets the "system" origin label and no uninstall chip.
                if ((mItem.applicationInfo.flags and (ApplicationInfo.FLAG_UPDATED_SYSTEM_APP or ApplicationInfo.FLAG_SYSTEM)) > 0) {
                    requireView().findViewById<AppCompatTextView>(ResourceIds.app_originBtmDlgMoreOpt).text = getString(R.string.str_system)
                    requireView().findViewById<View>(ResourceIds.chpUnInstallBtmDlgMoreOpt).hide()
                } else {
                    requireView().findViewById<AppCompatTextView>(ResourceIds.app_originBtmDlgMoreOpt).text = getString(R.string.str_user)
                    requireView().findViewById<View>(ResourceIds.chpUnInstallBtmDlgMoreOpt).show()
                }
            } else {
                // The install chip shows when installed is false or unknown (null); a true value
                // leaves it as the layout sets it.
                mItem.installed?.let {
                    if (!it) {
                        requireView().findViewById<View>(ResourceIds.chpInstallBtmDlgMoreOpt).show()
                    }
                } ?: run {
                    requireView().findViewById<View>(ResourceIds.chpInstallBtmDlgMoreOpt).show()
                }
                requireView().findViewById<View>(ResourceIds.chpUploadBtmDlgMoreOpt).show()
                requireView().findViewById<View>(ResourceIds.chpShareBtmDlgMoreOpt).show()
                requireView().findViewById<View>(ResourceIds.chpDeleteBtmDlgMoreOpt).show()
                requireView().findViewById<AppCompatTextView>(ResourceIds.app_originBtmDlgMoreOpt).hide()
            }
            requireView().findViewById<AppCompatTextView>(ResourceIds.appLabelBtmDlgMoreOpt).text = mItem.name
            requireView().findViewById<AppCompatTextView>(ResourceIds.appPackageBtmDlgMoreOpt).text = mItem.packageName
            requireView().findViewById<AppCompatTextView>(ResourceIds.appVersionBtmDlgMoreOpt).text = mItem.versionName
            requireView().findViewById<AppCompatTextView>(ResourceIds.appSizeBtmDlgMoreOpt).text = mItem.sizeText
            requireView().findViewById<AppCompatTextView>(ResourceIds.appDateBtmDlgMoreOpt).text = mItem.date
        }
        // Listeners are attached to every chip whatever its visibility; a hidden chip cannot be
        // tapped.
        requireView().findViewById<Chip>(ResourceIds.chpBackupBtmDlgMoreOpt).setOnClickListener {
            onBackupClicked(it)
        }
        requireView().findViewById<Chip>(ResourceIds.chpLaunchBtmDlgMoreOpt).setOnClickListener {
            onLaunchClicked(it)
        }
        requireView().findViewById<Chip>(ResourceIds.chpUnInstallBtmDlgMoreOpt).setOnClickListener {
            onUninstallClicked(it)
        }
        requireView().findViewById<Chip>(ResourceIds.chpPlayStoreBtmDlgMoreOpt).setOnClickListener {
            onPlayStoreClicked(it)
        }
        requireView().findViewById<Chip>(ResourceIds.chpInfoBtmDlgMoreOpt).setOnClickListener {
            onInfoClicked(it)
        }
        requireView().findViewById<Chip>(ResourceIds.chpUploadBtmDlgMoreOpt).setOnClickListener {
            onUploadClicked(it)
        }
        requireView().findViewById<Chip>(ResourceIds.chpInstallBtmDlgMoreOpt).setOnClickListener {
            onInstallClicked(it)
        }
        requireView().findViewById<Chip>(ResourceIds.chpShareBtmDlgMoreOpt).setOnClickListener {
            onShareClicked(it)
        }
        requireView().findViewById<Chip>(ResourceIds.chpDeleteBtmDlgMoreOpt).setOnClickListener {
            onDeleteClicked(it)
        }
    }

    private fun onBackupClicked(view: View) {
        callback.backup()
        dismiss()
    }

    private fun onLaunchClicked(view: View) {
        callback.launch()
        dismiss()
    }

    private fun onUninstallClicked(view: View) {
        callback.uninstall()
        dismiss()
    }

    private fun onPlayStoreClicked(view: View) {
        callback.openPlayStore()
        dismiss()
    }

    private fun onInfoClicked(view: View) {
        callback.showInfo()
        dismiss()
    }

    private fun onUploadClicked(view: View) {
        callback.upload()
        dismiss()
    }

    private fun onInstallClicked(view: View) {
        callback.install()
        dismiss()
    }

    private fun onShareClicked(view: View) {
        callback.share()
        // Dismisses only while the fragment is still added, so nothing is dismissed if the
        // callback has already removed the sheet.
        if (isAdded) {
            dismiss()
        }
    }

    private fun onDeleteClicked(view: View) {
        callback.delete()
        if (isAdded) {
            dismiss()
        }
    }

    /**
     * Commits its own add transaction with commitAllowingStateLoss, so showing after the host
     * saved its state does not throw, but the add can be lost if that state is restored.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        val ft: FragmentTransaction = manager.beginTransaction()
        ft.add(this, tag)
        ft.commitAllowingStateLoss()
    }

    /**
     * The sheet keeps no view cache (each view is looked up with findViewById), so there is
     * nothing to clear.
     */
    fun clearViewCache() = Unit

    /**
     * Implemented by the caller of newInstance. Each method matches one chip and is called just
     * before that chip dismisses the sheet.
     */
    interface Callback {
        fun backup()
        fun launch()
        fun uninstall()
        fun openPlayStore()
        fun showInfo()
        fun upload()
        fun install()
        fun share()
        fun delete()
    }
}
