// Stand-in for the kotlin-android-extensions synthetic properties of layout act_call_logs (the compiler plugin does not run with Kotlin 1.9): the views CallLogsActivity uses.
package kotlinx.android.synthetic.main.act_call_logs

import android.app.Activity
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.android.cts.allbackup.R

val Activity.toolbar: Toolbar
    get() = findViewById(R.id.toolbar)!!

val Activity.toolbar_title: AppCompatTextView
    get() = findViewById(R.id.toolbar_title)!!

val Activity.llCallLoglist: LinearLayout
    get() = findViewById(R.id.llCallLoglist)!!

val Activity.rv: RecyclerView
    get() = findViewById(R.id.rv)!!

val Activity.tvCallLogEmpty: AppCompatTextView
    get() = findViewById(R.id.tvCallLogEmpty)!!
