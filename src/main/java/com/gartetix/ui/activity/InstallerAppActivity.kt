/*
 * Turns a URI handed over by an ACTION_VIEW intent into an app install. The URI is resolved on a
 * background coroutine through a resolver chain into LoadRequest objects. When exactly one request
 * results, it is previewed with icon, name and subtitle, and for file-based requests the selected
 * entries are kept in the selection tracker. The install button turns the stored requests into
 * InstallRequests and queues them on the AppInstaller instance. That installer reports back
 * through onInstallResult, which switches the progress views, buttons and dialogs. The installer
 * must be assigned in initViews before onCreate registers this activity as its listener.
 */
package com.gartetix.ui.activity

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import com.gartetix.installerx.InstallerBuilder
import com.gartetix.installerx.MemorySelectionStorage
import com.gartetix.installerx.SelectionTracker
import com.android.cts.allbackup.R
import com.bumptech.glide.Glide
import com.google.android.material.button.MaterialButton
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.progressindicator.CircularProgressIndicator
import com.google.android.material.progressindicator.LinearProgressIndicator
import app.backup.util.hide
import app.backup.util.setupToolbarPlain
import app.backup.util.show
import app.backup.util.showConfirmDialog
import app.backup.util.showSingleButtonDialog
import app.contacts.AppUtils
import app.contacts.LogHelper
import installer.AppInstaller
import listeners.InstallListener
import request.InstallRequest
import install.InstallResult
import install.InstallState
import install.InstallTask
import resolvers.ApkSignatureResolver
import model.Descriptor
import resolvers.ApkFileResolver
import meta.ApkInfoReader
import resolve.ContentSourceLoader
import app.source.LoadRequest
import chain.ResolverChain
import app.source.SourceLoader
import app.source.SourceType
import resolve.UriMessResolver
import resolvers.ZipSourceResolver
import app.storage.StorageBaseActivity
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import java.io.File
import java.util.ArrayList
import java.util.HashSet

/**
 * Registered as a listener on the shared installer in onCreate and removed in onDestroy, so
 * install results reach this screen only while it is alive.
 */
class InstallerAppActivity : StorageBaseActivity(), InstallListener {

    private lateinit var sourceLoader: SourceLoader
    /**
     * Holds the names of the selected entries for a file-based request; setAppData fills it and
     * installSingle copies it into the build.
     */
    private var selectionTracker: SelectionTracker<String>? = null
    /**
     * Stays null until setAppData gets exactly one request back; while it is null, the install
     * button does nothing.
     */
    private var resolutions: List<LoadRequest>? = null
    private lateinit var installer: AppInstaller
    /**
     * At most one dialog is tracked; showMessage and showInstalledDialog dismiss the previous one
     * before replacing it.
     */
    private var dialog: AlertDialog? = null
    /**
     * Used in the installed dialog text; it stays empty unless the preview found app metadata.
     */
    private var appLabel: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_installer_app)
        initViews()
        bindClickListeners()
        // The installer is a lateinit assigned inside initViews, so this line has to come after
        // that call.
        installer.addListener(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        installer.removeListener(this)
    }

    private fun installSelected() {
        val list = resolutions ?: return
        // A single request goes through installSingle so the user's entry selection is applied;
        // the loop below passes no selection.
        if (list.size == 1) {
            installSingle(list[0])
            return
        }
        for (item in list) {
            // A request is queued only if it is file based or its settings are enabled; any type
            // other than ZIP or APK_FILES is skipped.
            if (item.fileBased || item.settings.enabled) {
                val builder = when (item.type) {
                    // A ZIP source is built from its first URI only, while APK_FILES passes the
                    // whole list.
                    SourceType.ZIP -> InstallerBuilder(this).fromZip(item.uris[0])
                    SourceType.APK_FILES -> InstallerBuilder(this).fromApks(item.uris)
                    else -> null
                }
                if (builder != null) {
                    builder
                        .setNotify(false)
                        .setConfirm(false)
                        .setLaunchAfter(false)
                    // Each built request is queued as its own job, so three eligible requests give
                    // three jobs.
                    enqueueInstall(builder.build())
                }
            }
        }
    }

    private fun installSingle(single: LoadRequest) {
        // Any source type other than ZIP or APK_FILES produces no builder, and the method returns
        // without queuing anything.
        val builder = when (single.type) {
            SourceType.ZIP -> InstallerBuilder(this).fromZip(single.uris[0])
            SourceType.APK_FILES -> InstallerBuilder(this).fromApks(single.uris)
            else -> null
        } ?: return

        builder
            .setNotify(false)
            .setConfirm(false)
            .setLaunchAfter(false)

        // Carry over the user's selection
        if (single.fileBased) {
            // Copying into a new HashSet means later changes to the tracker do not reach this
            // builder.
            builder.selectNames(HashSet(selectionTracker?.selection), false)
        }

        enqueueInstall(builder.build())
    }


    /**
     * Keeps the button row visible after a failure so the user can try again or leave.
     */
    private fun showInstallFailed() {
        findViewById<LinearProgressIndicator>(R.id.progress_horizontal).hide()
        findViewById<AppCompatTextView>(R.id.tvAppInstallingLblActInstallerApp).hide()
        findViewById<LinearLayout>(R.id.llBtnsActInstallerApp).show()
    }

    /**
     * Also hides the button row; setAppData reuses this to clear the screen when parsing fails.
     */
    private fun showInstallSucceeded() {
        findViewById<LinearProgressIndicator>(R.id.progress_horizontal).hide()
        findViewById<AppCompatTextView>(R.id.tvAppInstallingLblActInstallerApp).hide()
        findViewById<LinearLayout>(R.id.llBtnsActInstallerApp).hide()
    }

    private fun dismissDialog() {
        if (dialog != null && dialog?.isShowing == true) {
            dialog?.dismiss()
        }
    }

    private fun initViews() {
        setupToolbarPlain(
            findViewById<Toolbar>(R.id.toolbar),
            findViewById<AppCompatTextView>(R.id.toolbar_title),
            R.string.install_apks
        )

        // The selection lives only in memory, so it is lost along with the activity.
        selectionTracker = SelectionTracker(MemorySelectionStorage())
        installer = AppInstaller.getInstance(this)

        sourceLoader = ContentSourceLoader(this)

        // Reading the intent waits for the callback passed to the file-access request, so no
        // parsing starts before that step has run.
        requestFileAccessWithFallback {
            processViewIntent()
        }
    }

    private fun enqueueInstall(request: InstallRequest?) {
        if (request != null) {
            val job = installer.createJob(0, InstallTask(request))
            installer.enqueue(job)
        }
    }

    /**
     * Returns null for a null URI, for an empty URI list, or when any step throws. A descriptor
     * and selection are filled in only when exactly one file-based request results.
     */
    private fun resolveUri(uri: Uri?): ResolveResult? {
        if (uri == null) return null

        return try {
            // Collect URIs
            val urisList = collectApkUris(InstallSource(null, listOf(uri)))

            if (urisList.isEmpty()) return null

            // Resolver chain
            val resolverChain = ResolverChain(
                this@InstallerAppActivity,
                ApkInfoReader(this@InstallerAppActivity)
            )
            // The ZIP, APK-file and signature resolvers are registered in that order on a chain
            // built around an ApkInfoReader.
            resolverChain.addResolver(ZipSourceResolver(this@InstallerAppActivity))
            resolverChain.addResolver(ApkFileResolver(this@InstallerAppActivity))
            resolverChain.addResolver(ApkSignatureResolver())

            // Sort the URIs into requests
            val messResolver = UriMessResolver(this@InstallerAppActivity, resolverChain)
            val requests: List<LoadRequest> = messResolver.resolve(urisList, sourceLoader)

            // Several results: no single app to preview
            if (requests.size != 1) {
                return ResolveResult(
                    null,
                    null,
                    requests
                )
            }

            val primaryModel = requests[0]

            // Convert APK info + selection for UI
            if (primaryModel.fileBased) {
                val descriptor = primaryModel.descriptor
                val selection = HashSet<String>()
                // The initial selection comes from the entries flagged as selected; for entries a
                // (selected) and b (not selected) the result is {a}.
                for (e in descriptor.entries) {
                    if (e.selected) selection.add(e.name)
                }

                return ResolveResult(descriptor, selection, requests)
            }

            return ResolveResult(null, null, requests)

        } catch (e: Exception) {
            // The exception is logged and turned into null, which setAppData shows as a parse
            // error.
            LogHelper.logException("", e)
            null
        }
    }


    private fun processViewIntent() {
        val intent = intent
        if (Intent.ACTION_VIEW == intent.action && intent.data != null) {
            setAppData(intent.data)
            // Clearing the data makes a second run of processViewIntent on the same Intent do
            // nothing.
            intent.data = null
        }
    }

    private fun setAppData(dataUri: Uri?) {
        // The spinner stays up and the content stays hidden until the coroutine reports back on
        // the main thread.
        findViewById<CircularProgressIndicator>(R.id.progress_circular).show()
        findViewById<ConstraintLayout>(R.id.clDataActInstallerApp).hide()
        val scope = CoroutineScope(Dispatchers.IO) // Not bound to the activity lifecycle
        scope.launch {
            val task = async {
                resolveUri(dataUri)
            }
            val result = task.await()
            // Views may only be touched on the main thread, so every UI update below switches to
            // Dispatchers.Main.
            withContext(Dispatchers.Main) {
                val res = result

                // Only exactly one request counts as success; a null result, zero requests or
                // several requests all end in the error branch.
                if (res != null && res.resolutionResults.size == 1) {

                    this@InstallerAppActivity.resolutions = res.resolutionResults
                    val primary = resolutions?.get(0)

                    if (primary != null && primary.fileBased) {
                        val appMeta = primary.descriptor.appMeta
                        val selectedNames = res.selectedNames

                        // Replace the current selection with the resolved one
                        selectionTracker?.let {
                            it.clearSelection()
                            it.updateSelection(selectedNames, true)
                        }

                        appMeta?.let { app ->
                            if (!isDestroyed && !isFinishing) {
                                Glide.with(this@InstallerAppActivity)
                                    .load(app.icon)
                                    .apply(AppUtils.getDefaultRequestOptions())
                                    .into(findViewById<ShapeableImageView>(R.id.installer_app_icon))
                                // The label falls back to the package name when no app name is
                                // known.
                                appLabel = app.appName ?: app.packageName
                                findViewById<AppCompatTextView>(R.id.installer_app_name).text =
                                    app.appName ?: app.packageName
                                val subtitle =
                                    findViewById<AppCompatTextView>(R.id.installer_app_subtitle)
                                // A null subtitle hides the view instead of leaving an empty gap.
                                subtitle.visibility =
                                    if (app.subtitle == null) View.GONE else View.VISIBLE
                                subtitle.text = app.subtitle
                            }
                        }
                    }
                    // A request that is not file based has no preview, but can still be installed.
                    findViewById<CircularProgressIndicator>(R.id.progress_circular).hide()
                    findViewById<ConstraintLayout>(R.id.clDataActInstallerApp).show()
                } else {
                    // The content area is shown even on failure, so the error icon and text below
                    // become visible.
                    findViewById<CircularProgressIndicator>(R.id.progress_circular).hide()
                    findViewById<ConstraintLayout>(R.id.clDataActInstallerApp).show()

                    // Hides the progress bar and button row without opening any dialog.
                    showInstallSucceeded()
                    findViewById<ShapeableImageView>(R.id.installer_app_icon).setImageResource(
                        R.drawable.ic_report_problem
                    )
                    findViewById<AppCompatTextView>(R.id.installer_app_name).text =
                        getString(R.string.parse_error)
                    findViewById<AppCompatTextView>(R.id.installer_app_subtitle).text =
                        getString(R.string.parse_error_msg)
                }
            }
        }
    }

    private fun bindClickListeners() {
        findViewById<MaterialButton>(R.id.install_back_action).setOnClickListener { finish() }
        findViewById<MaterialButton>(R.id.install_apply_action).setOnClickListener { installSelected() }
    }

    private fun showMessage(title: String, message: String?) {
        try {
            dismissDialog()
            dialog = showSingleButtonDialog(
                strTitle = title,
                strMsg = message?.takeIf { it.isNotEmpty() } ?: title,
                onPositiveClick = {},
                strPositive = getString(R.string.ok)
            )
        } catch (ignored: Exception) {
            LogHelper.logException("Dashboard", ignored)
        }
    }

    /**
     * Looks up a launch intent for the installed package and then offers OK, which closes the
     * screen, or Launch, which starts the app.
     */
    private fun showInstalledDialog(title: String, packageName: String?) {
        var intent: Intent? = null
        if (packageName != null) {
            try {
                intent = packageManager.getLaunchIntentForPackage(packageName)
            } catch (e: Exception) {
                try {
                    LogHelper.logException("", e)
                } catch (e1: Exception) {
                    LogHelper.logException("Dashboard", e1)
                    // Returns early only if logging the lookup failure itself fails; otherwise the
                    // dialog opens with no launch intent.
                    return
                }
            }
        }
        try {
            dismissDialog()

            val launchIntent = intent;
            dialog = showConfirmDialog(
                strTitle = title,
                strMsg = String.format(getString(R.string.installer_app_installed_full), appLabel),
                onPositiveClick = { finish() },
                onNegativeClick = {
                    try {
                        // Without a launch intent, Launch starts nothing and the screen stays
                        // open.
                        if (launchIntent != null) {
                            startActivity(launchIntent)
                            finish()
                        }
                    } catch (ignored: ActivityNotFoundException) {
                        showMessage(
                            getString(R.string.error),
                            getString(R.string.installer_unable_to_launch_app)
                        )
                    }
                },
                strPositive = getString(R.string.ok),
                strNegative = getString(R.string.launch)
            )
        } catch (ignored: Exception) {
            LogHelper.logException("Dashboard", ignored)
        }
    }

    /**
     * URIs come first, followed by files converted with Uri.fromFile; with one URI u and one file
     * f the result is [u, file URI of f].
     */
    private fun collectApkUris(source: InstallSource): List<Uri> {
        val list: MutableList<Uri> = ArrayList()
        if (source.uris != null) {
            list.addAll(source.uris)
        }
        if (source.files != null) {
            for (f in source.files) {
                list.add(Uri.fromFile(f))
            }
        }
        return list
    }

    private fun showInstalling() {
        findViewById<LinearProgressIndicator>(R.id.progress_horizontal).show()
        findViewById<AppCompatTextView>(R.id.tvAppInstallingLblActInstallerApp).show()
        findViewById<LinearLayout>(R.id.llBtnsActInstallerApp).hide()
    }

    override fun onInstallResult(state: InstallResult?) {
        // A null result is treated the same as a failure with no message, so the dialog shows only
        // the title.
        if (state == null) {
            showInstallFailed()
            showMessage(getString(R.string.installer_installation_failed), null)
            return
        }
        when (state.state) {
            // INSTALLING hides the buttons and shows the horizontal progress bar with its label.
            InstallState.INSTALLING -> showInstalling()
            InstallState.INSTALLATION_SUCCEED -> {
                showInstallSucceeded()
                showInstalledDialog(
                    getString(R.string.installer_app_installed),
                    state.packageName
                )
            }

            InstallState.INSTALLATION_FAILED -> {
                showInstallFailed()
                showMessage(getString(R.string.installer_installation_failed), state.message)
            }

            else -> {
                // CREATED and QUEUED need no UI change
            }
        }
    }

    /**
     * Holds what resolveUri found; selectedNames is null unless exactly one file-based request was
     * resolved.
     */
    class ResolveResult(
        private val apkInfo: Descriptor?,
        val selectedNames: Set<String>?,
        val resolutionResults: List<LoadRequest>
    )

    /**
     * Either list may be null, and collectApkUris skips a null list.
     */
    private class InstallSource(val files: List<File>?, val uris: List<Uri>?)
}
