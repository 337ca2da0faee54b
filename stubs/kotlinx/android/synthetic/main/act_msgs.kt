// Stand-in for the kotlin-android-extensions synthetic properties of layout act_msgs (the compiler plugin does not run with Kotlin 1.9): the views MsgsActivity uses.
package kotlinx.android.synthetic.main.act_msgs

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

val Activity.llMsglist: LinearLayout
    get() = findViewById(R.id.llMsglist)!!

val Activity.rvMsgs: RecyclerView
    get() = findViewById(R.id.rvMsgs)!!

val Activity.tvMsgEmpty: AppCompatTextView
    get() = findViewById(R.id.tvMsgEmpty)!!
