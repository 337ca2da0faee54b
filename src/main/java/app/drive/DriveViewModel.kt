package app.drive

import android.app.Application
import android.content.Intent
import android.content.res.Resources
import androidx.lifecycle.LiveData
import androidx.lifecycle.w_2
import app.config.DefaultConfig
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
import java.io.File
import java.net.SocketTimeoutException

class DriveViewModel(
  private val dispatchers: FlowProvider,
  application: Application
) : BaseViewModel(application) {
  /**
   * Lazy, but signInClient reads it during construction, so it is resolved immediately.
   */
  private val googleSignInOptions : GoogleSignInOptions by t().c().let { scope ->
    lazy<GoogleSignInOptions> { scope.e(GoogleSignInOptions::class, null, null) }
  }

  private val resources : Resources by t().c().let { scope ->
    lazy<Resources> { scope.e(Resources::class, null, null) }
  }

  private val settings : DefaultConfig by t().c().let { scope ->
    lazy<DefaultConfig> { scope.e(DefaultConfig::class, null, null) }
  }
  private val _state = w_2<GoogleSignInResult>(GoogleSignInResult.Idle)
  val state: LiveData<GoogleSignInResult>
    get() = _state

  private val _signInEvent: EventLiveData<ScreenHost> = EventLiveData()
  val signInEvent: EventLiveData<ScreenHost>
    get() = _signInEvent

  private val signInClient = GoogleSignIn.getClient(application, googleSignInOptions)

  fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
    when (requestCode) {
      // 9001 matches the request code used in startSignIn; other codes are ignored.
      9001 -> {
        val task: Task<GoogleSignInAccount>? = GoogleSignIn.getSignedInAccountFromIntent(intent)
        // A null task, or one that is not successful, gets the generic sign-in failure text.
        if (task != null && task.isSuccessful) {
          handleSignInResult(task)
        } else {
          _state.l(GoogleSignInResult.GoogleSignInError(resources.getString(R.string.google_signin_failed)))
        }
      }
    }
  }

  fun uploadToDrive(mGServiceHelper: DriveServiceHelper, uploadFile: File, folderName: String, extension: Int) {
    // Checked first, so an offline call never enters the Uploading state.
    if (!NetworkStateLiveData.isOnline()) {
      _state.l(GoogleSignInResult.NoNetwork)
      return
    }
    // Any extension other than the vcf constant is sent as XML.
    val mimeType = if (extension == AppConstants.vcfExtension) "application/vcf" else "application/xml"
    _state.l(GoogleSignInResult.Uploading)
    // Creates a folder named after the app, then folderName inside it, then uploads into that
    // folder.
    mGServiceHelper
      .createFolder(resources.getString(R.string.app_name), null)
      .h { d ->
        mGServiceHelper
          .createFolder(folderName, d.id)
          .h { d1 ->
            mGServiceHelper
              .uploadFile(uploadFile, mimeType, d1.id)
              .h {
                _state.l(GoogleSignInResult.UploadSuccess)
              }
              .f { e ->
                when (e) {
                  is y9.d_2 ->
                    _state.l(GoogleSignInResult.NetworkError)
                  is SocketTimeoutException ->
                    _state.l(GoogleSignInResult.Timeout)
                  is z9.a_2 -> {
                    // Code 403 maps to Forbidden; any other value is reported as a generic upload
                    // failure.
                    if (e.b() == 403) {
                      _state.l(GoogleSignInResult.Forbidden)
                    } else {
                      _state.l(GoogleSignInResult.FileUploadFail(errorMessage(e, settings)))
                    }
                  }
                  else -> {
                    _state.l(GoogleSignInResult.FileUploadFail(errorMessage(e, settings)))
                  }
                }
              }
          }
          .f { e ->
            if (e is y9.d_2)
              _state.l(GoogleSignInResult.NetworkError)
            else
              _state.l(GoogleSignInResult.FileUploadFail(errorMessage(e, settings)))
          }
      }
      .f {
        // When the app folder call fails, the file is uploaded with a null parent instead.
        mGServiceHelper
          .uploadFile(uploadFile, mimeType, null)
          .h {
            _state.l(GoogleSignInResult.UploadSuccess)
          }
          .f { e ->
            if (e is y9.d_2)
              _state.l(GoogleSignInResult.NetworkError)
            else
              _state.l(GoogleSignInResult.FileUploadFail(errorMessage(e, settings)))
          }
      }
  }

  fun startSignIn() {
    val intent = signInClient.signInIntent
    // The host runs this; the result returns through onActivityResult with code 9001.
    _signInEvent.sendEvent {
      startActivityForResult(intent, 9001)
    }
  }

  fun handleSignInResult(completedTask: Task<GoogleSignInAccount>) {
    // Checked before any listener is attached, so offline never reports success or error.
    if (!NetworkStateLiveData.isOnline()) {
      _state.l(GoogleSignInResult.NoNetwork)
      return
    }
    try {
      completedTask
        .addOnSuccessListener { account ->
          _state.l(
            GoogleSignInResult.GoogleSignInSuccess(
              account.idToken,
              DriveServiceHelper(
                DriveServiceHelper.createDriveService(f(), account, resources.getString(R.string.app_name))
              )
            )
          )
        }

      // The failure listener is attached separately to the same task.
      completedTask
        .addOnFailureListener { e ->
          LogHelper.logException(TAG, e)
          _state.l(GoogleSignInResult.GoogleSignInError(e.message))
        }
    } catch (e: ApiException) {
      LogHelper.logException(TAG, e)
      _state.l(GoogleSignInResult.GoogleSignInError(e.message))
    }
  }

  companion object {
    private const val TAG = "DriveViewModel"
  }
}
