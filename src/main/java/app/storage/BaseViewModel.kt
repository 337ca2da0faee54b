package app.storage

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import app.contacts.AppUtils
import app.model.BaseResponse
import com.google.gson.Gson
import org.apache.http.HttpException
import org.koin.core.component.KoinComponent

abstract class BaseViewModel(application: Application) : AndroidViewModel(application), KoinComponent {

    // A JSON error body yields its message field, anything else the raw message
    private fun extractMessage(throwable: HttpException, gson: Gson): String? {
        val errorJson = throwable.message
        return if (AppUtils.isValidJson(errorJson)) {
            val baseResponse: BaseResponse =
                gson.fromJson(errorJson, BaseResponse::class.java)
            baseResponse.message
        } else errorJson
    }

    /**
     * Only HttpException errors have their message parsed as JSON. Other errors return their
     * message unchanged, which may be null.
     */
    fun errorMessage(error: Throwable, gson: Gson): String? {
        return if (error is HttpException) {
            extractMessage(error, gson)
        } else error.message
    }
}
