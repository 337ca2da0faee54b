/*
 * Shows the result of a finished backup: the file path, a Done button, a Share button and a card
 * that uploads the file to Google Drive. createIntent packs the content type, file name and folder
 * path into a bundle. In onCreate, bindIntentData reads them back, picks the toolbar title by
 * type, shows the path, shows the Drive card only if the file exists and loads an ad unless the
 * purchase flag is set. Tapping the card starts sign-in. The outcome arrives through
 * viewModel.state into handleUploadState, where sign-in success starts the upload and later states
 * report its result. Activity results are forwarded to the view model, and the ad view follows the
 * pause, resume and destroy lifecycle.
 */
package com.gartetix.ui.drive

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import app.storage.BindingActivity
import app.ui.binding.ActBackupSuccessBaseBinding
import com.android.cts.allbackup.R
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.NativeExpressAdView
import com.google.android.material.button.MaterialButton
import app.contacts.AppConstants
import app.contacts.AppPreferences
import app.contacts.LogHelper
import app.drive.DriveViewModel
import app.drive.GoogleSignInResult
import app.ui.ScreenHost
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import com.android.cts.allbackup.R.id as ResourceIds
import app.backup.util.hide
import app.backup.util.setupToolbarWithBack
import app.backup.util.shareFileToCloud
import app.backup.util.show
import app.backup.util.showToast
import java.io.File

class BackupSuccessActivity : BindingActivity<DriveViewModel, ActBackupSuccessBaseBinding>(R.layout.activity_backup_success),
    ScreenHost {
  /**
   * Stays 0 when the intent carries no type; both the toolbar title and the Drive folder name are
   * chosen from it.
   */
  private var contentType = 0
  override val viewModel: DriveViewModel by viewModel()

  private val repositoryLazy: AppPreferences by inject()

  private fun getRepository(): AppPreferences {
    return repositoryLazy
  }

  /**
   * fileName and folderPath are joined as "folder/file" for the existence check, the upload and
   * the share, e.g. "/sdcard/Backup" and "c.vcf" give "/sdcard/Backup/c.vcf".
   */
  private var fileName = ""
  private var folderPath = ""

  companion object DriveLauncher {
    private val TAG = BackupSuccessActivity::class.java.name

    fun createIntent(
      context: Context,
      contentType: Int,
      fileName: String,
      folderPath: String?
    ): Intent {
      val intent = Intent(context, BackupSuccessActivity::class.java)
      Bundle().run {
        putInt(AppConstants.flagKey, contentType)
        putString(AppConstants.fileNameKey, fileName)
        // folderPath may be null here; on the reading side a missing string falls back through ?:
        // "".
        putString(AppConstants.viewFilePathKey, folderPath)
        intent.putExtra(AppConstants.bundleKey, this)
      }
      return intent
    }
  }

  private fun bindIntentData() {
    val flag = AppConstants.flagKey
    // Checks both that the bundle exists and that it holds the key before reading it with !!, so a
    // missing bundle or key yields 0 instead of a crash.
    contentType = if (intent.getBundleExtra(AppConstants.bundleKey) != null && intent.getBundleExtra(
            AppConstants.bundleKey
        )
            ?.containsKey(flag)!!
    ) {
      intent.getBundleExtra(AppConstants.bundleKey)!!.getInt(flag)
    } else 0

    val fileNameValue = AppConstants.fileNameKey
    fileName = intent.getBundleExtra(AppConstants.bundleKey)?.getString(fileNameValue) ?: ""

    val viewFileValue = AppConstants.viewFilePathKey
    folderPath = intent.getBundleExtra(AppConstants.bundleKey)?.getString(viewFileValue) ?: ""

    // This when has no else branch, so for any other type the toolbar is left without a title or
    // back setup.
    when (contentType) {
      AppConstants.contactsType -> setupToolbarWithBack(
          findViewById(
          ResourceIds.toolbar
      ), findViewById(
          ResourceIds.toolbar_title
      ), R.string.contacts
      )
      AppConstants.smsType -> setupToolbarWithBack(
          findViewById(
          ResourceIds.toolbar
      ), findViewById(
          ResourceIds.toolbar_title
      ), R.string.sms
      )
      AppConstants.callLogType -> setupToolbarWithBack(
          findViewById(
          ResourceIds.toolbar
      ), findViewById(
          ResourceIds.toolbar_title
      ), R.string.call_log
      )
      AppConstants.calendarType -> setupToolbarWithBack(
          findViewById(
          ResourceIds.toolbar
      ), findViewById(
          ResourceIds.toolbar_title
      ), R.string.calendar
      )
    }

    // A failure while filling the path or checking the file is only logged, and the ad step below
    // still runs.
    try {
      findViewById<AppCompatTextView>(ResourceIds.tvFilePath).text =
        "$folderPath/$fileName"
      if (backupFileExists()) {
        findViewById<CardView>(ResourceIds.cvGDriveActBackupSuccess).show()
      } else {
        findViewById<CardView>(ResourceIds.cvGDriveActBackupSuccess).hide()
      }
    } catch (e: Exception) {
      LogHelper.logException(TAG, e)
    }

    // Ads load only while the purchase flag is false.
    if (!getRepository().isAddRemovePurchased) {
      findViewById<NativeExpressAdView>(ResourceIds.nativeAdView).loadAd(
          AdRequest.Builder().build()
      )
    }
  }

  private fun backupFileExists(): Boolean {
    val file = File("$folderPath/$fileName")
    return file.exists()
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    bindIntentData()
    setupClickListeners()
    // Registered after bindIntentData, so contentType and the path are already set when the first
    // state is handled.
    viewModel.state.observe(this@BackupSuccessActivity, ::handleUploadState)
    viewModel.signInEvent.register(this@BackupSuccessActivity, this)
  }

  private fun handleUploadState(state: GoogleSignInResult) {
    when (state) {
      is GoogleSignInResult.NoNetwork -> showToast(
          getString(R.string.no_internet)
      )
      is GoogleSignInResult.Uploading -> showMessage(R.string.file_uploading_to_drive)
      is GoogleSignInResult.GoogleSignInSuccess -> state.driveHelper?.let { driveHelper ->
        val folderName = when (contentType) {
          // The localized content name is the Drive folder the file goes into.
          AppConstants.contactsType -> getString(R.string.contacts)
          AppConstants.smsType -> getString(R.string.sms)
          AppConstants.callLogType -> getString(R.string.call_log)
          AppConstants.calendarType -> getString(R.string.calendar)
          else -> Unit
        }
        // The file is checked again at upload time. folderName has type Any because the else
        // branch yields Unit, which is why toString() is called before passing it on.
        if (backupFileExists()) {
          viewModel.uploadToDrive(
              driveHelper,
              File("$folderPath/$fileName"),
              folderName.toString(),
              contentType
          )
        } else {
          showToast(getString(R.string.backup_file_not_found), Toast.LENGTH_LONG)
        }
      }
      is GoogleSignInResult.GoogleSignInError -> showToast(
          getString(R.string.google_sign_fail)
      )
      is GoogleSignInResult.UploadSuccess -> {
        notifyIfAlive()
        showToast(getString(R.string.file_upload_success))
      }
      is GoogleSignInResult.FileUploadFail -> {
        notifyIfAlive()
        // A null or empty error falls back to the generic failure text.
        if (state.error.isNullOrEmpty()) {
          showToast(getString(R.string.file_upload_failed))
        } else {
          showToast(state.error!!)
        }
      }
      is GoogleSignInResult.NetworkError -> {
        notifyIfAlive()
        // A network error starts sign-in again instead of showing a message, which restarts the
        // same state sequence.
        viewModel.startSignIn()
      }
      is GoogleSignInResult.Forbidden -> {
        notifyIfAlive()
        showToast(getString(R.string.str_drive_storage_full))
      }
      is GoogleSignInResult.Timeout -> {
        notifyIfAlive()
        showToast(getString(R.string.file_upload_timeout))
      }
      is GoogleSignInResult.Idle -> {}
    }
  }

  private fun setupClickListeners() {
    findViewById<MaterialButton>(ResourceIds.btnDone).setOnClickListener { handleBackClick(it) }
    findViewById<CardView>(ResourceIds.cvGDriveActBackupSuccess).setOnClickListener { handleDriveClick(it) }
    findViewById<MaterialButton>(ResourceIds.btnShare).setOnClickListener { handleShareClick(it) }
  }

  private fun handleBackClick(view: View) {
    finish()
  }

  private fun handleDriveClick(view: View) {
    // The upload itself starts only when GoogleSignInSuccess arrives in handleUploadState.
    viewModel.startSignIn()
  }

  private fun handleShareClick(view: View) {
    val filePath = "$folderPath/$fileName"
    shareFileToCloud(filePath)
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    // The view model sees every result before super, which is how a sign-in result can come back
    // later as a state.
    viewModel.onActivityResult(requestCode, resultCode, data)
    super.onActivityResult(requestCode, resultCode, data)
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    if (item.itemId == android.R.id.home) {
      finish()
      return true
    }
    return super.onOptionsItemSelected(item)
  }

  override fun onPause() {
    // findViewById returns null when the layout has no ad view, so each lifecycle hook checks
    // before using it.
    if (findViewById<NativeExpressAdView>(ResourceIds.nativeAdView) != null) {
      findViewById<NativeExpressAdView>(ResourceIds.nativeAdView).pause()
    }
    super.onPause()
  }

  override fun onResume() {
    super.onResume()
    if (findViewById<NativeExpressAdView>(ResourceIds.nativeAdView) != null) {
      findViewById<NativeExpressAdView>(ResourceIds.nativeAdView).resume()
    }
  }

  override fun onDestroy() {
    // The ad is destroyed before super.onDestroy runs.
    if (findViewById<NativeExpressAdView>(ResourceIds.nativeAdView) != null) {
      findViewById<NativeExpressAdView>(ResourceIds.nativeAdView).destroy()
    }
    super.onDestroy()
  }
}
