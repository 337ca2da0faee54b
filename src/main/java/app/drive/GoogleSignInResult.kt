/*
 * Closed set of states the Drive view model posts for sign-in and upload, so observers can branch
 * exhaustively with when; error cases carry an optional message.
 */
package app.drive

import app.gdrive.DriveServiceHelper

sealed class GoogleSignInResult {
  object Idle : GoogleSignInResult()
  data class GoogleSignInError(var error: String?) : GoogleSignInResult()
  object NoNetwork : GoogleSignInResult()
  object NetworkError : GoogleSignInResult()
  object Timeout : GoogleSignInResult()
  object Forbidden : GoogleSignInResult()
  /**
   * Holds the account's id token and the Drive helper built for that account, both nullable.
   */
  data class GoogleSignInSuccess(var idToken : String?, var driveHelper : DriveServiceHelper?) : GoogleSignInResult()
  object Uploading : GoogleSignInResult()
  object UploadSuccess : GoogleSignInResult()
  data class FileUploadFail(var error: String?) : GoogleSignInResult()
}
