// Stand-in for the kotlin-android-extensions synthetic properties of layout frag_archieved_list (the compiler plugin does not run with Kotlin 1.9): the views ArchivedFragment uses.
package kotlinx.android.synthetic.main.frag_archieved_list

import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.android.cts.allbackup.R
import com.google.android.material.button.MaterialButton

/**
 * These throw when the fragment has no view yet or any more; the plugin's fragment synthetics give
 * null then.
 */
val Fragment.rvListFragArchList: RecyclerView
    get() = view!!.findViewById(R.id.rvListFragArchList)!!

val Fragment.llPermissionFragArchList: LinearLayout
    get() = view!!.findViewById(R.id.llPermissionFragArchList)!!

val Fragment.llNoArchievedFragArchList: LinearLayout
    get() = view!!.findViewById(R.id.llNoArchievedFragArchList)!!

val Fragment.llProgressBar: LinearLayout
    get() = view!!.findViewById(R.id.llProgressBar)!!

val Fragment.rlAdViewFragArchList: RelativeLayout
    get() = view!!.findViewById(R.id.rlAdViewFragArchList)!!

val Fragment.btnAllowAccessFragArchList: MaterialButton
    get() = view!!.findViewById(R.id.btnAllowAccessFragArchList)!!

val Fragment.btnSelectFolderFragArchList: MaterialButton
    get() = view!!.findViewById(R.id.btnSelectFolderFragArchList)!!
