// Stand-in for the kotlin-android-extensions synthetic properties of layout activity_browse_folder (the compiler plugin does not run with Kotlin 1.9): the views BrowseFolderActivity uses.
package kotlinx.android.synthetic.main.activity_browse_folder

import android.app.Activity
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.android.cts.allbackup.R
import com.google.android.material.button.MaterialButton

/**
 * Each access here repeats findViewById and throws if the view is missing; the plugin's synthetics
 * cache views and give null instead.
 */
val Activity.toolbar: Toolbar
    get() = findViewById(R.id.toolbar)!!

val Activity.toolbar_title: AppCompatTextView
    get() = findViewById(R.id.toolbar_title)!!

val Activity.valueTv: AppCompatTextView
    get() = findViewById(R.id.valueTv)!!

val Activity.rvActBrowseFolder: RecyclerView
    get() = findViewById(R.id.rvActBrowseFolder)!!

val Activity.viewPermissionActBrowseFolder: LinearLayout
    get() = findViewById(R.id.viewPermissionActBrowseFolder)!!

val Activity.btnGrantActBrowseFolder: MaterialButton
    get() = findViewById(R.id.btnGrantActBrowseFolder)!!

val Activity.btnCancelActBrowseFolder: MaterialButton
    get() = findViewById(R.id.btnCancelActBrowseFolder)!!

val Activity.btnSelectActBrowseFolder: MaterialButton
    get() = findViewById(R.id.btnSelectActBrowseFolder)!!

val Activity.flAdActBrowseFolder: FrameLayout
    get() = findViewById(R.id.flAdActBrowseFolder)!!
