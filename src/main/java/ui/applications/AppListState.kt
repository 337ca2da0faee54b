package ui.applications

import app.model.AppItem

/**
 * The states of the apps screens: loading the installed or archived apps, and saving apps to the
 * backup folder. AppsViewModel, ApkExporter and ArchievedViewModel produce them; AppListFragment
 * and ArchivedFragment render them.
 */
sealed class AppListState {
    /** Nothing has happened yet. */
    object Idle : AppListState()

    /** A list is being loaded; the old rows are cleared. */
    object Loading : AppListState()

    /**
     * The list is loaded. items is the archived list (the installed list is filled into
     * AppsViewModel.appData instead); showAd asks for an interstitial.
     */
    class Loaded(val items: List<AppItem>? = null, val showAd: Boolean = false) : AppListState()

    /** Loading the list failed. */
    object LoadError : AppListState()

    /** Saving has started; a progress dialog is shown. */
    object Copying : AppListState()

    /** count of the apps of one part of a save were written to path. */
    class Copied(val count: Int, val path: String) : AppListState()

    /** Every selected app was saved into path. */
    class Done(val path: String) : AppListState()

    /** Some of the selected apps were not saved. */
    object PartialCopy : AppListState()

    /** The storage ran out of space. */
    object NoSpace : AppListState()

    /** The folder is on an SD card that is not there. */
    object StorageUnavailable : AppListState()

    /** The storage permission is missing. */
    object NoPermission : AppListState()

    /** The APK set of a split app could not be read: no APKs. */
    object Cancelled : AppListState()

    /** The file could not be created through the SD card's document tree. */
    object DestinationMissing : AppListState()

    /** Saving to the internal storage failed. */
    object InternalStorageError : AppListState()

    /** Saving failed. */
    object Failed : AppListState()
}
