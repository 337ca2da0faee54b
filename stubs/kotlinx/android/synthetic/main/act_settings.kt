// Stand-in for the kotlin-android-extensions synthetic properties of layout act_settings (the compiler plugin does not run with Kotlin 1.9): the views MySettingsActivity uses.
package kotlinx.android.synthetic.main.act_settings

import android.app.Activity
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import com.android.cts.allbackup.R

val Activity.toolbar: Toolbar
    get() = findViewById(R.id.toolbar)!!

val Activity.toolbar_title: AppCompatTextView
    get() = findViewById(R.id.toolbar_title)!!
