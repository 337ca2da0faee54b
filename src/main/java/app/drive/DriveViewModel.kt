/*
 * Runs Google sign-in and the upload of a backup file to Google Drive, reporting every step as a
 * GoogleSignInResult in one LiveData. startSignIn emits an event so the screen launches the
 * sign-in intent with request code 9001, and that result returns through onActivityResult to
 * handleSignInResult, whose success state carries a DriveServiceHelper for the account.
 * uploadToDrive takes such a helper, checks connectivity, builds a two-level folder path and
 * uploads into it, mapping each failure type to its own state.
 */
package app.drive

import android.app.Application
import android.content.Intent
import android.content.res.Resources
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.contacts.AppConstants
import app.contacts.FlowProvider
import app.contacts.LogHelper
import app.contacts.NetworkStateLiveData
import app.events.EventLiveData
import app.gdrive.DriveServiceHelper
import app.storage.BaseViewModel
import app.ui.ScreenHost
import com.android.cts.allbackup.R
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException
import com.google.api.client.googleapis.json.GoogleJsonResponseException
import com.google.gson.Gson
import java.io.File
import java.net.SocketTimeoutException

class DriveViewModel(
  private val dispatchers: FlowProvider,
  application: Application
) : BaseViewModel(application) {
  /**
   * Each dependency is fetched from Koin lazily, on first read, with no qualifier and no
   * parameters.
   */
  private val googleSignInOptions : GoogleSignInOptions by getKoin().let { scope ->
    lazy<GoogleSignInOptions> { scope.get(GoogleSignInOptions::class, null, null) }
  }

  private val resources : Resources by getKoin().let { scope ->
    lazy<Resources> { scope.get(Resources::class, null, null) }
  }

  private val gson : Gson by getKoin().let { scope ->
    lazy<Gson> { scope.get(Gson::class, null, null) }
  }
  /**
   * Starts at Idle, so observers see a defined state before any sign-in or upload.
   */
  private val _state = MutableLiveData<GoogleSignInResult>(GoogleSignInResult.Idle)
  val state: LiveData<GoogleSignInResult>
    get() = _state

  private val _signInEvent: EventLiveData<ScreenHost> = EventLiveData()
  val signInEvent: EventLiveData<ScreenHost>
    get() = _signInEvent

  /**
   * Reads googleSignInOptions during construction, so that lazy lookup runs when the view model is
   * created; this line must stay below the delegate's declaration, or the delegate would still be
   * null here.
   */
  private val signInClient = GoogleSignIn.getClient(application, googleSignInOptions)

  fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
    when (requestCode) {
      // 9001 is the request code startSignIn launches with; results for any other code are
      // ignored.
      9001 -> {
        val task: Task<GoogleSignInAccount>? = GoogleSignIn.getSignedInAccountFromIntent(intent)
        // A null task, or one that is not successful, gets the generic sign-in failure text.
        if (task != null && task.isSuccessful) {
          handleSignInResult(task)
        } else {
          _state.postValue(GoogleSignInResult.GoogleSignInError(resources.getString(R.string.google_signin_failed)))
        }
      }
    }
  }

  /**
   * Each Drive call returns a Task, so the steps nest in success listeners: a folder named after
   * the app, then folderName inside it using the returned id, then the file inside that.
   */
  fun uploadToDrive(driveHelper: DriveServiceHelper, uploadFile: File, folderName: String, contentType: Int) {
    if (!NetworkStateLiveData.isOnline()) {
      _state.postValue(GoogleSignInResult.NoNetwork)
      return
    }
    // Any content type other than contacts is sent as XML.
    val mimeType = if (contentType == AppConstants.contactsType) "application/vcf" else "application/xml"
    _state.postValue(GoogleSignInResult.Uploading)
    driveHelper
      .createFolder(resources.getString(R.string.app_name), null)
      .addOnSuccessListener { d ->
        driveHelper
          .createFolder(folderName, d.id)
          .addOnSuccessListener { d1 ->
            driveHelper
              .uploadFile(uploadFile, mimeType, d1.id)
              .addOnSuccessListener {
                _state.postValue(GoogleSignInResult.UploadSuccess)
              }
              .addOnFailureListener { e ->
                when (e) {
                  is UserRecoverableAuthIOException ->
                    _state.postValue(GoogleSignInResult.NetworkError)
                  is SocketTimeoutException ->
                    _state.postValue(GoogleSignInResult.Timeout)
                  is GoogleJsonResponseException -> {
                    // HTTP 403 gets its own Forbidden state; any other status falls through to the
                    // generic upload failure with a message built by errorMessage.
                    if (e.statusCode == 403) {
                      _state.postValue(GoogleSignInResult.Forbidden)
                    } else {
                      _state.postValue(GoogleSignInResult.FileUploadFail(errorMessage(e, gson)))
                    }
                  }
                  else -> {
                    _state.postValue(GoogleSignInResult.FileUploadFail(errorMessage(e, gson)))
                  }
                }
              }
          }
          .addOnFailureListener { e ->
            if (e is UserRecoverableAuthIOException)
              _state.postValue(GoogleSignInResult.NetworkError)
            else
              _state.postValue(GoogleSignInResult.FileUploadFail(errorMessage(e, gson)))
          }
      }
      .addOnFailureListener {
        // If the top-level folder cannot be created, the file is still uploaded, passing null as
        // the parent id instead of giving up.
        driveHelper
          .uploadFile(uploadFile, mimeType, null)
          .addOnSuccessListener {
            _state.postValue(GoogleSignInResult.UploadSuccess)
          }
          .addOnFailureListener { e ->
            if (e is UserRecoverableAuthIOException)
              _state.postValue(GoogleSignInResult.NetworkError)
            else
              _state.postValue(GoogleSignInResult.FileUploadFail(errorMessage(e, gson)))
          }
      }
  }

  fun startSignIn() {
    val intent = signInClient.signInIntent
    // The launch is sent as an event whose action runs on the observing ScreenHost, which calls
    // startActivityForResult with the code onActivityResult checks.
    _signInEvent.sendEvent {
      startActivityForResult(intent, 9001)
    }
  }

  /**
   * onActivityResult calls this only with a task already reported successful; on success it builds
   * a Drive service for the account under the app-name string and wraps it in a
   * DriveServiceHelper.
   */
  fun handleSignInResult(completedTask: Task<GoogleSignInAccount>) {
    if (!NetworkStateLiveData.isOnline()) {
      _state.postValue(GoogleSignInResult.NoNetwork)
      return
    }
    try {
      completedTask
        .addOnSuccessListener { account ->
          _state.postValue(
            GoogleSignInResult.GoogleSignInSuccess(
              account.idToken,
              DriveServiceHelper(
                DriveServiceHelper.createDriveService(getApplication(), account, resources.getString(R.string.app_name))
              )
            )
          )
        }

      // The failure listener posts the exception's message, which may be null, as the sign-in
      // error.
      completedTask
        .addOnFailureListener { e ->
          LogHelper.logException(TAG, e)
          _state.postValue(GoogleSignInResult.GoogleSignInError(e.message))
        }
    } catch (e: ApiException) {
      LogHelper.logException(TAG, e)
      _state.postValue(GoogleSignInResult.GoogleSignInError(e.message))
    }
  }

  companion object {
    private const val TAG = "DriveViewModel"
  }
}
