/*
 * Lists call log entries in a RecyclerView using the same position-based selection and card-flip
 * scheme as the calendar list. Each row gets an avatar drawn from the caller's name, else the
 * number, else a default image loaded with Glide. toggleSelection updates selectedItems and
 * checkedItems, records lastPosition and requests a rebind. onBindViewHolder then calls
 * updateRowState, which picks the front or back side and animates only the pending row.
 */
package app.adapters

import android.content.Context
import android.util.SparseBooleanArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import app.backup.util.hide
import app.backup.util.show
import app.contacts.AppUtils
import app.contacts.CardFlip
import com.bumptech.glide.Glide
import app.model.CallLogEntry
import app.ui.binding.CallLogRowBinding
import com.android.cts.allbackup.R

class CallLogAdapter(
    private val mContext: Context,
    private var data: ArrayList<CallLogEntry>,
    private val onClickListener: (Int) -> Unit,
    private val onLongClickListener: (Int) -> Boolean
) : RecyclerView.Adapter<CallLogAdapter.CallLogViewHolder>() {

    private var selectionMode = false
    /**
     * Never null here; a deselected position is deleted, so size() counts selected rows.
     */
    private val selectedItems = SparseBooleanArray()
    /**
     * Position still waiting for its flip animation, or -1. It is cleared after that animation
     * starts.
     */
    private var lastPosition = -1
    /**
     * Not cleared by enterSelectionMode, so rows still listed here flip back to the front when
     * that call rebinds everything.
     */
    private var checkedItems = SparseBooleanArray()

    fun enterSelectionMode() {
        selectionMode = true
        selectedItems.clear()
        notifyDataSetChanged()
    }

    /**
     * Leaves selectedItems unchanged and requests no rebind.
     */
    fun exitSelectionMode() {
        selectionMode = false
        checkedItems.clear()
    }

    /**
     * For example, toggling an unselected position 5 adds it to both arrays and sets lastPosition
     * to 5. Row 5 then rebinds with its back side and a single flip.
     */
    fun toggleSelection(position: Int) {
        lastPosition = position
        val isSelected = selectedItems[position, false]
        if (isSelected) {
            selectedItems.delete(position)
            checkedItems.delete(position)
        } else {
            selectedItems.put(position, true)
            checkedItems.put(position, true)
        }
        notifyItemChanged(position)
    }

    private fun resetLastPosition() {
        lastPosition = -1
    }

    /**
     * Returns the adapter's own array, not a snapshot.
     */
    fun getSelectedItems(): SparseBooleanArray = selectedItems

    fun getSelectedCount(): Int = selectedItems.size()

    fun getItem(position: Int): CallLogEntry = data[position]

    inner class CallLogViewHolder(val binding: CallLogRowBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(item: CallLogEntry) {
            binding.item = item
            binding.executePendingBindings()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CallLogViewHolder {
        val binding = DataBindingUtil.inflate<CallLogRowBinding>(
            LayoutInflater.from(parent.context),
            R.layout.row_call_log_item,
            parent,
            false
        )
        return CallLogViewHolder(binding)
    }

    /**
     * The click lambdas capture the position at bind time. The row's activated state follows
     * selectedItems.
     */
    override fun onBindViewHolder(holder: CallLogViewHolder, position: Int) {
        val item = data[position]
        holder.bind(item)

        loadAvatar(holder, item)

        updateRowState(holder, position)

        holder.itemView.isActivated = selectedItems[position, false]

        holder.itemView.setOnClickListener { onClickListener(position) }
        holder.itemView.setOnLongClickListener { onLongClickListener(position) }
    }

    /**
     * The name is preferred over the number for the generated avatar. Glide's default image is
     * used only when both are null or empty.
     */
    private fun loadAvatar(holder: CallLogViewHolder, entry: CallLogEntry) {
        when {
            !entry.name.isNullOrEmpty() -> {
                holder.binding.photo.setImageBitmap(
                    AppUtils.createAvatarBitmap(holder.itemView.context, entry.name!!)
                )
            }
            !entry.number.isNullOrEmpty() -> {
                holder.binding.photo.setImageBitmap(
                    AppUtils.createAvatarBitmap(holder.itemView.context, entry.number!!)
                )
            }
            else -> {
                Glide.with(mContext).load(R.drawable.ic_def_user).into(holder.binding.photo)
            }
        }
    }

    private fun resetRotation(view: View) {
        if (view.rotationY != 0f) {
            view.rotationY = 0f
        }
    }

    /**
     * Every bind sets both sides' visibility and resets rotation, so a recycled holder never keeps
     * the previous row's side.
     */
    private fun updateRowState(holder: CallLogViewHolder, position: Int) {
        if (selectedItems[position, false]) {
            holder.binding.rlFrontRowCLog.hide()
            resetRotation(holder.binding.rlBackRowCLog)
            holder.binding.rlBackRowCLog.show()
            holder.binding.rlBackRowCLog.alpha = 1f

            if (lastPosition == position) {
                CardFlip.flipCard(mContext, holder.binding.rlBackRowCLog, holder.binding.rlFrontRowCLog, true)
                resetLastPosition()
            }
        } else {
            holder.binding.rlBackRowCLog.hide()
            resetRotation(holder.binding.rlFrontRowCLog)
            holder.binding.rlFrontRowCLog.show()
            holder.binding.rlFrontRowCLog.alpha = 1f

            // An unselected row flips back to the front if it is still in checkedItems during
            // selection mode, or if it was just toggled off.
            if ((selectionMode && checkedItems[position, false]) || lastPosition == position) {
                CardFlip.flipCard(mContext, holder.binding.rlBackRowCLog, holder.binding.rlFrontRowCLog, false)
                resetLastPosition()
            }
        }
    }

    override fun getItemCount(): Int = data.size

    /**
     * Ids are positions, so they identify slots, not particular call entries.
     */
    override fun getItemId(position: Int): Long = position.toLong()
}
