/*
 * Extension helpers that an activity calls to configure its toolbar and status bar, pick a contact
 * source, share a file and open a store page. Each toolbar setup installs the toolbar as the
 * support action bar, hides the built-in title and writes the title into the supplied text view
 * instead. Three of the four setups also color the status bar through applyStatusBarColor. The
 * source picker loads sources off the calling flow, builds a filtered list, and opens the dialog
 * back on the UI thread.
 */
package app.backup.util

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.WindowManager
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import app.model.SelectionItem
import app.model.StorageItem
import app.contacts.ContactRepository
import app.contacts.ImportSourceDialog
import app.contacts.LogHelper
import com.android.cts.allbackup.R
import java.io.File
import java.net.URLConnection

/**
 * color is a color resource id resolved with ContextCompat, not a color value. The
 * system-bar-backgrounds flag must be set and translucent status cleared, or statusBarColor has no
 * visible effect.
 */
@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
fun AppCompatActivity.applyStatusBarColor(color: Int) {
    val window = window
    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
    window.statusBarColor = ContextCompat.getColor(this, color)
}

/**
 * Unlike the other setups, this one leaves the status bar color untouched. The !! relies on
 * setSupportActionBar having just installed a bar.
 */
fun AppCompatActivity.setupToolbarPlain(toolbar: Toolbar, tvTitle: AppCompatTextView, strTitle: Int) {
    setSupportActionBar(toolbar)
    supportActionBar!!.setDisplayHomeAsUpEnabled(false)
    supportActionBar!!.setDisplayShowHomeEnabled(false)
    supportActionBar!!.setDisplayShowTitleEnabled(false)
    tvTitle.text = getString(strTitle)
}

fun AppCompatActivity.setupToolbarWithBack(toolbar: Toolbar, tvTitle: AppCompatTextView, strTitle: Int) {
    setSupportActionBar(toolbar)
    supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    supportActionBar!!.setDisplayShowHomeEnabled(false)
    supportActionBar!!.setDisplayShowTitleEnabled(false)
    tvTitle.text = getString(strTitle)
    if (Build.VERSION.SDK_INT >= 21) {
        applyStatusBarColor(R.color.colorPrimaryDark)
    }
}

fun AppCompatActivity.setupToolbarWithTitle(toolbar: Toolbar, tvTitle: AppCompatTextView, strTitle: String) {
    setSupportActionBar(toolbar)
    supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    supportActionBar!!.setDisplayShowHomeEnabled(false)
    supportActionBar!!.setDisplayShowTitleEnabled(false)
    tvTitle.text = strTitle
    if (Build.VERSION.SDK_INT >= 21) {
        applyStatusBarColor(R.color.colorPrimaryDark)
    }
}

/**
 * The calls are the same as setupToolbarPlain, plus the status bar color.
 */
fun AppCompatActivity.setupToolbarColored(toolbar: Toolbar, tvTitle: AppCompatTextView, strTitle: Int) {
    setSupportActionBar(toolbar)
    supportActionBar!!.setDisplayHomeAsUpEnabled(false)
    supportActionBar!!.setDisplayShowHomeEnabled(false)
    supportActionBar!!.setDisplayShowTitleEnabled(false)
    tvTitle.text = getString(strTitle)
    if (Build.VERSION.SDK_INT >= 21) {
        applyStatusBarColor(R.color.colorPrimaryDark)
    }
}

/**
 * Shows a picker of contact sources with currentSource preselected and passes the chosen source's
 * name to callback.
 */
fun Activity.showContactSourcePicker(currentSource: String, callback: (String) -> Unit) {
    val repository = ContactRepository(this)
    repository.loadSources { sources ->

        val hiddenSources = arrayListOf("org.thoughtcrime.securesms", "org.telegram.messenger", "com.whatsapp")

        val viewSources = ArrayList<SelectionItem>()
        var currentSourceIndex = -1
        // Sources whose type is in hiddenSources are dropped before any index is computed, so
        // picker indexes refer to filteredItems.
        val filteredItems = sources.toList().filter { !hiddenSources.contains(it.type) }

        val mappedSourcePackages = filteredItems.map { it.name }
        // This is -1 when no source name equals currentSource, leaving nothing preselected.
        currentSourceIndex = mappedSourcePackages.indexOfFirst { it == currentSource }

        val mappedAccountNames = filteredItems.map { it.displayName }

        mappedAccountNames.forEachIndexed { index, s ->
            viewSources.add(SelectionItem(index, s))
            // For the special currentSource value, the entry whose label is the hidden
            // phone-storage string is preselected instead, overriding the name match.
            if (currentSource == "smt_private" && s == getString(R.string.phone_storage_hidden)) {
                currentSourceIndex = index
            }
        }

        // loadSources may call back off the main thread, and the dialog has to be built on the UI
        // thread.
        this.runOnUiThread {
            showSourcePicker(this, viewSources, currentSourceIndex, callback, filteredItems)
        }
    }
}

private fun showSourcePicker(
    activity: Activity,
    viewSources: ArrayList<SelectionItem>,
    currentSourceIndex: Int,
    callback: (String) -> Unit,
    filteredItems: List<StorageItem>
) {
    // viewSources was built from filteredItems in the same order, so the selected index maps
    // straight back to the matching item.
    ImportSourceDialog(
        activity, viewSources, currentSourceIndex,
        onSelect = { sourceIndex ->
            callback(filteredItems[sourceIndex as Int].name)
        })

}

fun AppCompatActivity.shareFileToCloud(filePath: String) {
    try {
        val share = Intent(Intent.ACTION_SEND)
        val f = File(filePath)
        // The path is turned into a content URI under the given authority so that the receiving
        // app can read it without file access.
        val uri: Uri = FileProvider.getUriForFile(applicationContext, "com.gartetix.provider", f)
        // The MIME type is guessed from the name's extension, for example a name ending in .jpg
        // gives image/jpeg.
        val type = URLConnection.guessContentTypeFromName(uri.toString())
        share.setDataAndType(uri, type)
        share.putExtra(Intent.EXTRA_STREAM, uri)
        share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // This grants the chosen app read access to the content URI for this share.
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        startActivity(Intent.createChooser(share, getString(R.string.upload_to_cloud)))
    } catch (e: ActivityNotFoundException) {
        LogHelper.logException(this::class.java.simpleName, e)
        val strMsg = getString(R.string.no_cloud_app_found)
        showToast(strMsg)
    }
}

fun AppCompatActivity.openAppInPlayStore(appPckNm: String) {
    try {
        // The market: scheme is tried first, so an installed store app handles it.
        val playStoreIntent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appPckNm"))
        playStoreIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(playStoreIntent)
    } catch (e: Exception) {
        // When that fails, the same package is opened as a web store page. If that also fails, the
        // error is logged and a toast is shown.
        try {
            val playStoreIntent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=$appPckNm")
            )
            playStoreIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(playStoreIntent)
        } catch (e1: Exception) {
            LogHelper.logException(this::class.java.simpleName, e1)
            val strMsg = getString(R.string.no_app_found)
            showToast(strMsg)
        }

    }

}
