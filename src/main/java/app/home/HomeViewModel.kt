package app.home

import android.app.Application
import android.os.Environment
import android.os.StatFs
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.backup.util.DocumentFileHelper
import app.storage.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Reads how full the internal storage and, when one is mounted, the SD card are.
 */
class HomeViewModel(application: Application) : BaseViewModel(application) {

    private val mState = MutableLiveData<HomeState>()

    val state: LiveData<HomeState>
        get() = mState

    /**
     * Posts the internal storage first, then the SD card or SdCardUnavailable, so an observer sees
     * both rows. The work is dispatched to the main thread rather than run inline: called from
     * onCreate, the observer only becomes active at onStart and would then get the last state only.
     */
    fun load() {
        viewModelScope.launch(Dispatchers.Main) { readStorage() }
    }

    private fun readStorage() {
        val internal = StatFs(Environment.getExternalStorageDirectory().path)
        mState.value = HomeState.InternalStorage(
            percentOf(internal), internal.totalBytes - internal.availableBytes, internal.totalBytes
        )

        val sdPath = DocumentFileHelper.getSdCardBasePath(getApplication())
        if (sdPath.isNullOrEmpty()) {
            mState.value = HomeState.SdCardUnavailable
        } else {
            val sdCard = StatFs(sdPath)
            mState.value = HomeState.SdCardStorage(
                percentOf(sdCard), sdCard.totalBytes - sdCard.availableBytes, sdCard.totalBytes
            )
        }
    }

    // An empty volume (total 0) counts as 0% used.
    private fun percentOf(stat: StatFs): Float =
        if (stat.totalBytes > 0) (stat.totalBytes - stat.availableBytes) * 100f / stat.totalBytes else 0f
}
