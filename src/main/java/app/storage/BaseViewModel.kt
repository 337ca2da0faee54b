package app.storage

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import app.contacts.AppUtils
import app.model.BaseResponse

abstract class BaseViewModel(application: Application) : AndroidViewModel(application), qf.c_2 {

    // A JSON error body yields its message field, anything else the raw message
    private fun extractMessage(throwable: ce.m_2, gson: kc.e_2): String? {
        val errorJson = throwable.message
        return if (AppUtils.isValidJson(errorJson)) {
            val baseResponse: BaseResponse =
                gson.i(errorJson, BaseResponse::class.java)
            baseResponse.message
        } else errorJson
    }

    /**
     * Only ce.m_2 errors have their message parsed as JSON. Other errors return their message
     * unchanged, which may be null.
     */
    fun errorMessage(error: Throwable, gson: kc.e_2): String? {
        return if (error is ce.m_2) {
            extractMessage(error, gson)
        } else error.message
    }
}
