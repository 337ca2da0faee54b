/*
 * Fragment base that inflates layoutId with data binding and offers the activity's callback-based
 * permission flow. One pendingCallback slot is shared by requestPermission,
 * onRequestPermissionsResult and onActivityResult: a request stores its callback or answers at
 * once, the later result invokes whatever callback is stored, and each new request clears the slot
 * first. The remaining members check storage access and uris, and show or dismiss AppUtils
 * dialogs.
 */
package app.storage

import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION
import android.provider.Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment
import app.backup.util.getPermissionName
import app.backup.util.isAndroidROrAbove
import app.backup.util.isPermissionGranted
import app.backup.util.showPermissionDialog
import app.contacts.AppUtils

/**
 * Fragment counterpart of StorageBaseActivity. It binds viewModel under variable id 2, as the
 * activities do.
 */
abstract class StorageBaseFragment<VM : BaseViewModel, VDB : ViewDataBinding>(
    @LayoutRes private val layoutId: Int
) : Fragment() {

    protected lateinit var binding: VDB
    val viewCache: MutableMap<Int, View> = mutableMapOf()
    var pendingCallback: ((Int) -> Unit)? = null
    var awaitingPermission = false
    private val permissionRequestCode = 100

    abstract val viewModel: VM
    open fun bindViews() {}

    /**
     * The binding's lifecycle owner is the host activity, not the fragment. viewModel is bound
     * under variable id 2 before the root view is returned.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DataBindingUtil.inflate(
            inflater,
            layoutId,
            container,
            false
        )
        binding.apply {
            lifecycleOwner = this@StorageBaseFragment.activity
            setVariable(2, viewModel)
        }
        return binding.root
    }

    /**
     * Only code 100 and the first grant result count. The permanent-denial dialog is shown through
     * the host activity, which is cast to AppCompatActivity.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        awaitingPermission = false
        if (requestCode == permissionRequestCode && grantResults.isNotEmpty()) {
            when (grantResults[0]) {
                PackageManager.PERMISSION_GRANTED -> {
                    pendingCallback?.invoke(1)
                }

                PackageManager.PERMISSION_DENIED -> {
                    if (this.shouldShowRequestPermissionRationale(permissions[0]).not()) {
                        //Show permission denied dialog
                        pendingCallback?.invoke(-1)
                        (activity as AppCompatActivity).showPermissionDialog()
                    } else {
                        // Permission denied without asking never again
                        pendingCallback?.invoke(0)
                    }
                }
            }
        }
    }

    /**
     * On Android 11 and above, permissionType is not consulted: the callback gets 1 at once if
     * all-files access is held, and otherwise waits for onActivityResult with request code 15.
     */
    fun requestPermission(
        permissionType: Int,
        callback: (Int) -> Unit
    ) {
        // When context is null, the request is dropped and callback never runs.
        val context = this.context ?: return
        pendingCallback = null
        when {
            isAndroidROrAbove -> {
                // For Android 11 and above
                if (!Environment.isExternalStorageManager()) {
                    pendingCallback = callback
                    // If the per-app settings screen cannot be launched, the general all-files
                    // settings screen is opened instead.
                    try {
                        val intent = Intent(ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION).apply {
                            data =
                                Uri.parse(String.format("package:%s", activity?.applicationContext?.packageName))
                        }
                        startActivityForResult(intent, 15)
                    } catch (e: Exception) {
                        startActivityForResult(
                            Intent(ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION), 15
                        )
                    }
                } else {
                    callback(1)
                }
            }

            context.isPermissionGranted(permissionType) -> {
                callback(1)
            }

            else -> {
                awaitingPermission = true
                pendingCallback = callback
                requestPermissions(arrayOf(context.getPermissionName(permissionType)), permissionRequestCode)
            }
        }
    }

    /**
     * Answers synchronously without asking anything: it reports all-files access on Android 11 and
     * above, and the write permission below that. requireContext throws if the fragment is not
     * attached.
     */
    fun hasFileAccess(): Boolean {
        return when {
            isAndroidROrAbove -> {
                // For Android 11 and above
                Environment.isExternalStorageManager()
            }

            else -> {
                // None Android 11 and above
                ContextCompat.checkSelfPermission(
                    requireContext(),
                    WRITE_EXTERNAL_STORAGE
                ) == PackageManager.PERMISSION_GRANTED
            }
        }
    }


    fun showNotifyIfActive()  {
        if (this.isAdded && this.activity != null) {
            AppUtils.showAlertDialog()
        }
    }

    /**
     * Unlike showNotifyIfActive, this dismisses the dialog without checking that the fragment is
     * attached.
     */
    fun notifyIfAlive() {
        AppUtils.dismissAlertDialog()
    }

    fun hideMessage() = notifyIfAlive()

    /**
     * Closes the progress dialog that showDialogForActivity opened.
     */
    fun notifyIfActive() {
        if (this.isAdded && this.activity != null) {
            AppUtils.dismissCustomProgressDialog()
        }
    }

    fun dismissIfActive() = notifyIfActive()

    fun isExternalStorageUri(uri: Uri): Boolean =
        "com.android.externalstorage.documents" == uri.authority

    fun isPrimaryStorageTree(uri: Uri): Boolean =
        isExternalStorageUri(uri) && DocumentsContract.getTreeDocumentId(uri).startsWith("primary")

    /**
     * getTreeDocumentId throws for uris that are not tree uris. For a tree id like "primary:Docs",
     * the colon makes this true.
     */
    fun isStorageTreeUri(uri: Uri): Boolean =
        DocumentsContract.getTreeDocumentId(uri).contains(":")


    /**
     * Unlike the activity's version, single-document uris are not judged by their document id
     * here.
     */
    fun isSecondaryStorageUri(uri: Uri): Boolean =
        isExternalStorageUri(uri) && isStorageTreeUri(uri) && !isPrimaryStorageTree(uri)

    fun startActivityReorder(intent: Intent) {
        intent.apply {
            addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        }
        startActivity(intent)
    }

    fun showMessage(result: Int) {
        context?.let {
            AppUtils.showIndeterminateProgressDialog(it, result)
        }
    }

    /**
     * activity!! throws if the fragment is detached. The dialog opened here is closed by
     * notifyIfActive.
     */
    fun showDialogForActivity() {
        AppUtils.showCustomProgressDialog(activity!!)
    }

    /**
     * Invokes the stored callback with 1 only when code 15 returns and all-files access is now
     * granted. Otherwise the callback is left uncalled.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 15 && isAndroidROrAbove && Environment.isExternalStorageManager()
        ) {
            awaitingPermission = false
            pendingCallback?.invoke(1)
        }
    }

    /**
     * bindViews runs after the view is destroyed. Its default does nothing, so only subclasses
     * that override it act at this point.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        bindViews()
    }

}
