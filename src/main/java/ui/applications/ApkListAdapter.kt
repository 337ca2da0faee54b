/*
 * Shows AppItem rows in a RecyclerView and keeps a multi-selection keyed by adapter position.
 * Selection lives in two SparseBooleanArrays: selectedItems decides the activated state and which
 * icon face is drawn, and checkedItems can also trigger the flip when a row is deselected.
 * setSelected stores lastPosition and rebinds that row, so flipIcon plays the flip animation once
 * and then resets it. Clicks and long clicks go to the constructor lambdas with the position read
 * at click time, the item's split flag and, for clicks, the item.
 */
package ui.applications

import android.content.Context
import android.util.SparseBooleanArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import app.backup.util.hide
import app.backup.util.makeInvisible
import app.backup.util.show
import app.contacts.AppUtils
import app.contacts.CardFlip
import com.android.cts.allbackup.R.id as ResourceIds
import com.android.cts.allbackup.R
import com.bumptech.glide.Glide
import app.model.AppItem

/**
 * The long-click lambda's Boolean result is returned to the view as the "consumed" answer.
 */
class ApkListAdapter(
    private val context: Context,
    data: List<AppItem>,
    private val onItemClickListener: (Int, Boolean?, AppItem) -> Unit,
    private val onItemLongClickListener: (Int, Boolean?) -> Boolean
) : RecyclerView.Adapter<ApkListAdapter.AppViewHolder>() {

    private val items = data
    private var selecting = false
    /**
     * A value of -1 means no row is waiting for a flip animation.
     */
    private var lastPosition = -1
    private val checkedItems = SparseBooleanArray()
    /**
     * Unselecting deletes the key instead of storing false, so size() equals the number of
     * selected rows.
     */
    private val selectedItems = SparseBooleanArray()

    /**
     * Selected rows show the back face and unselected rows the front face. rotationY is reset
     * first because a finished flip can leave a rotated view on a recycled holder.
     */
    private fun flipIcon(holder: AppViewHolder, position: Int) {

        if (selectedItems.get(position, false)) {
            holder.iconFront.visibility = View.GONE
            resetIconYAxis(holder.iconBack)
            holder.iconBack.visibility = View.VISIBLE
            holder.iconBack.alpha = 1.0f
            // Example: setSelected(3) sets lastPosition to 3 and rebinds row 3, so the flip runs
            // once and lastPosition returns to -1. Later rebinds of row 3, such as after
            // scrolling, draw the final face with no animation.
            if (lastPosition == position) {
                CardFlip.flipCard(context, holder.iconBack, holder.iconFront, true)
                clearLastPosition()
            }
        } else {
            holder.iconBack.visibility = View.GONE
            resetIconYAxis(holder.iconFront)
            holder.iconFront.visibility = View.VISIBLE
            holder.iconFront.alpha = 1.0f
            // While selecting, a row that is still in checkedItems animates back as well, not only
            // the row that was just toggled.
            if ((selecting && checkedItems.get(position, false)) || lastPosition == position) {
                CardFlip.flipCard(context, holder.iconBack, holder.iconFront, false)
                clearLastPosition()
            }
        }
    }

    private fun clearLastPosition() {
        lastPosition = -1
    }

    private fun resetIconYAxis(view: View) {
        if (view.rotationY != 0f) {
            view.rotationY = 0f
        }
    }

    fun enterSelectionMode() {
        selecting = true
        // The full rebind redraws every row's front face, because selectedItems is now empty.
        selectedItems.clear()
        notifyDataSetChanged()
    }

    fun getItem(position: Int): AppItem {
        return items[position]
    }

    fun getSelectedCount(): Int {
        return selectedItems.size()
    }

    /**
     * Returns the adapter's own array, so callers see later changes and any mutation changes the
     * adapter's state.
     */
    fun getSelectedItems(): SparseBooleanArray {
        return selectedItems
    }

    override fun onBindViewHolder(holder: AppViewHolder, position: Int) {
        val item = items[holder.adapterPosition]

        try {
            holder.name.tag = item.name
        } catch (e: Exception) {
            //Do Nothing
        }

        Glide.with(context)
            .load(item.icon)
            .apply(AppUtils.getDefaultRequestOptions())
            .into(holder.icon)
        flipIcon(holder, holder.adapterPosition)


        // Toggle visibility of split icon
        val split = item.split
        // A null split flag is handled like false.
        if (split != null) {
            if (split) {
                holder.ivSplitRowApp.show()
            } else {
                holder.ivSplitRowApp.hide()
            }
        } else {
            holder.ivSplitRowApp.hide()
        }

        // Toggle visibility of installed icon
        val installed = item.installed
        // Installed apps hide the marker but keep its space in the layout. A null installed value is
        // treated like false.
        if (installed == true) {
            holder.ivInstalled.makeInvisible()
        } else {
            holder.ivInstalled.show()
        }

        holder.name.text = item.name
        holder.packageName.text = item.packageName
        // Example: versionName "1.2" and versionCode 34 give "1.2(34)".
        holder.info.text = item.versionName + "(" + item.versionCode + ")"
        holder.date.text = item.date
        holder.itemView.isActivated = selectedItems.get(holder.adapterPosition, false)


        // The listeners are reattached on every bind and capture this bind's item. NO_POSITION is
        // reported for a holder that is no longer bound to a data position, so the click is
        // dropped.
        holder.itemView.setOnClickListener {
            if (holder.adapterPosition == RecyclerView.NO_POSITION) {
                return@setOnClickListener
            }
            onItemClickListener(holder.adapterPosition, item.split, item)
        }

        holder.itemView.setOnLongClickListener {
            if (holder.adapterPosition == RecyclerView.NO_POSITION) {
                // Returning false tells the view the long click was not consumed.
                return@setOnLongClickListener false
            }
            onItemLongClickListener(holder.adapterPosition, item.split)
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): AppViewHolder {
        val menuItemLayoutView =
            LayoutInflater.from(viewGroup.context).inflate(R.layout.row_app_item, viewGroup, false)

        return AppViewHolder(menuItemLayoutView)
    }

    fun exitSelectionMode() {
        // Only the flag and checkedItems are reset. selectedItems and the visible rows are left as
        // they are.
        selecting = false
        checkedItems.clear()
    }

    fun setSelected(position: Int, selected: Boolean) {
        lastPosition = position
        // The position is toggled from its current membership: a selected position is removed from
        // both arrays, and any other position is added to both.
        if (selectedItems.get(position, false)) {
            selectedItems.delete(position)
            checkedItems.delete(position)
        } else {
            selectedItems.put(position, true)
            checkedItems.put(position, true)
        }
        notifyItemChanged(position)
    }

    /**
     * An already selected position stays selected.
     */
    fun select(position: Int) {
        if (!selectedItems.get(position, false)) setSelected(position, true)
    }

    fun toggle(position: Int) {
        setSelected(position, !selectedItems.get(position))
    }

    override fun getItemCount(): Int = items.size

    /**
     * Looks up each child view once per inflated row. iconFront and iconBack are the two faces
     * that flipIcon switches between.
     */
    inner class AppViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val icon: androidx.appcompat.widget.AppCompatImageView = view.findViewById(ResourceIds.ivAppIcon)
        val name: androidx.appcompat.widget.AppCompatTextView = view.findViewById(ResourceIds.tvAppName)
        val info: androidx.appcompat.widget.AppCompatTextView = view.findViewById(ResourceIds.tvAppVersion)
        val date: androidx.appcompat.widget.AppCompatTextView = view.findViewById(ResourceIds.tvAppDate)
        val packageName: androidx.appcompat.widget.AppCompatTextView =
            view.findViewById(ResourceIds.tvPackageName)
        val iconFront: RelativeLayout = view.findViewById(ResourceIds.rlIconFront)
        val iconBack: RelativeLayout = view.findViewById(ResourceIds.rlIconBack)
        val ivSplitRowApp: androidx.appcompat.widget.AppCompatImageView = view.findViewById(ResourceIds.ivSplitRowApp)
        val ivInstalled: androidx.appcompat.widget.AppCompatImageView =
            view.findViewById(ResourceIds.ivInstalled)

    }
}
