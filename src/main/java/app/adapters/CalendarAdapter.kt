/*
 * Shows calendar events in a RecyclerView, each row filled through data binding plus manual text:
 * a weekday start date, an icon and tint chosen from the event's organizer, title or description,
 * and a start–end time or all-day label. Selection is tracked by position in two
 * SparseBooleanArrays. toggleSelection records the position in lastPosition and asks for a rebind,
 * and onBindViewHolder then calls updateRowState, which shows the back side for selected rows and
 * plays a card flip only for the row just toggled. Clicks and long clicks are passed to the
 * caller's lambdas as adapter positions.
 */
package app.adapters

import android.content.Context
import android.util.SparseBooleanArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import app.contacts.AppUtils
import app.contacts.CardFlip
import app.model.CalendarEvent
import app.ui.binding.CalendarRowBinding
import com.android.cts.allbackup.R

class CalendarAdapter(
    private val mContext: Context,
    private var data: ArrayList<CalendarEvent>,
    private val onClickListener: (Int) -> Unit,
    private val onLongClickListener: (Int) -> Boolean
) : RecyclerView.Adapter<CalendarAdapter.CalendarViewHolder>() {

    /**
     * Positions currently selected. It is set in init and never reassigned, so the null checks
     * below always see an array. Deselecting deletes the key instead of storing false.
     */
    private var selectedItems: SparseBooleanArray? = null
    /**
     * Read only in updateRowState, where it lets rows still present in checkedItems flip back to
     * the front side.
     */
    private var selectionMode = false

    /**
     * Position whose flip animation is still pending, or -1 when none. It is cleared as soon as
     * that row animates, so later rebinds of the same row do not animate again.
     */
    private var lastPosition = -1
    /**
     * Updated together with selectedItems in toggleSelection, but enterSelectionMode does not
     * clear it, so it can still hold positions after selectedItems is emptied.
     */
    private var checkedItems = SparseBooleanArray()

    init {
        this.selectedItems = SparseBooleanArray()
    }

    /**
     * Clears every selection and rebinds all rows. Rows still listed in checkedItems then flip
     * back to their front side in updateRowState because selectionMode is now true.
     */
    fun enterSelectionMode() {
        selectionMode = true
        selectedItems?.clear()
        notifyDataSetChanged()
    }

    /**
     * Clears only checkedItems. selectedItems keeps its entries, and no rebind is requested, so
     * visible rows keep their current side until they are next bound.
     */
    fun exitSelectionMode() {
        selectionMode = false
        checkedItems.clear()
    }

    /**
     * For example, toggling position 3 while it is unselected puts 3 into both arrays and sets
     * lastPosition to 3. The rebind of row 3 then shows the back side and flips once. Toggling 3
     * again deletes it from both arrays and flips the row back to the front.
     */
    fun toggleSelection(position: Int) {
        lastPosition = position
        if (selectedItems?.get(position, false)!!) {
            selectedItems?.delete(position)
            checkedItems.delete(position)
        } else {
            selectedItems?.put(position, true)
            checkedItems.put(position, true)
        }
        notifyItemChanged(position)
    }

    private fun resetLastPosition() {
        lastPosition = -1
    }

    /**
     * Returns the adapter's own array, so later toggles are visible through the returned
     * reference.
     */
    fun getSelectedItems(): SparseBooleanArray? {
        return selectedItems
    }

    /**
     * Equals the number of selected rows because unselected positions are deleted rather than kept
     * as false.
     */
    fun getSelectedCount(): Int {
        return selectedItems!!.size()
    }

    fun getItem(position: Int): CalendarEvent {
        return data[position]
    }

    /**
     * attachToRoot is false because the RecyclerView attaches the row view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CalendarViewHolder {
        val binding: CalendarRowBinding = DataBindingUtil.inflate(
            LayoutInflater.from(parent.context),
            R.layout.row_calendar_item,
            parent,
            false
        )
        return CalendarViewHolder(binding)
    }



  /**
   * executePendingBindings applies the item to the views at once instead of on the next frame, so
   * the views are current before onBindViewHolder sets further fields on them.
   */
  inner class CalendarViewHolder(val binding: CalendarRowBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(item: CalendarEvent) {
            binding.item = item
            binding.executePendingBindings()
        }

    }

    override fun onBindViewHolder(holder: CalendarViewHolder, position: Int) {
        val item = this.data[position]
        holder.bind(item)

        // Reused later for the time range, after the start-date label has been written.
        var time: String
        var startDate = item.dtstart

        // dtstart is parsed with the locale date-time format and reformatted as a weekday date.
        // Any parse or format failure, and any empty or null value, leaves the label empty.
        if (!startDate.isNullOrEmpty()) {
            try {
                val date = AppUtils.createLocaleDateTimeFormat().parse(startDate)
                time = AppUtils.weekdayDateFormat.format(date!!)
            } catch (e: Exception) {
                time = ""
            }
            holder.binding.startDateText.text = time
        } else {
            holder.binding.startDateText.text = ""
        }
        // The first matching test wins: holiday or group organizer, then a birthday title, then a
        // description equal to the reminder string, and otherwise the generic event icon. The
        // title and description tests run only when the organizer is non-empty.
        val category = item.organizer
        if (!category.isNullOrEmpty()) {
            if (category.contains(mContext.getString(R.string.cal_holiday))) {
                holder.binding.backgroundEventIcon.setColorFilter(
                    ContextCompat.getColor(
                        mContext,
                        R.color.holidayColor
                    )
                )
                holder.binding.eventIcon.setImageDrawable(
                    ContextCompat.getDrawable(
                        mContext,
                        R.drawable.ic_holiday
                    )
                )
            } else if (category.contains(mContext.getString(R.string.cal_group))) {
                holder.binding.eventIcon.setImageDrawable(
                    ContextCompat.getDrawable(
                        mContext,
                        R.drawable.ic_cake
                    )
                )
                holder.binding.backgroundEventIcon.setColorFilter(
                    ContextCompat.getColor(
                        mContext,
                        R.color.birthdayColor
                    )
                )
            } else if (item.title!!.contains(
                    mContext.getString(R.string.cal_birthday)
                )
            ) {
                holder.binding.eventIcon.setImageDrawable(
                    ContextCompat.getDrawable(
                        mContext,
                        R.drawable.ic_cake
                    )
                )
                holder.binding.backgroundEventIcon.setColorFilter(
                    ContextCompat.getColor(
                        mContext,
                        R.color.birthdayColor
                    )
                )
            } else if (item.description.equals(
                    mContext.getString(R.string.cal_reminder)
                )
            ) {
                holder.binding.eventIcon.setImageDrawable(
                    ContextCompat.getDrawable(
                        mContext,
                        R.drawable.ic_bell
                    )
                )
                holder.binding.backgroundEventIcon.setColorFilter(
                    ContextCompat.getColor(
                        mContext,
                        R.color.reminderColor
                    )
                )
            } else {
                holder.binding.backgroundEventIcon.setColorFilter(
                    ContextCompat.getColor(
                        mContext,
                        R.color.eventColor
                    )
                )
                holder.binding.eventIcon.setImageDrawable(
                    ContextCompat.getDrawable(
                        mContext,
                        R.drawable.ic_calendar_event
                    )
                )
            }
        } else {
            // With no organizer, the row always gets the generic event colour and icon.
            holder.binding.backgroundEventIcon.setColorFilter(
                ContextCompat.getColor(
                    mContext,
                    R.color.eventColor!!
                )
            )
            holder.binding.eventIcon.setImageDrawable(
                ContextCompat.getDrawable(
                    mContext,
                    R.drawable.ic_calendar_event
                )
            )
        }
        // When allDay equals the cal_all_day string, a startDate - endDate range is built. Otherwise
        // the row shows the all-day label.
        if (item.allDay.equals(mContext.getString(R.string.cal_all_day))) {
            // startDate now holds dtend. An empty end time leaves the end label blank.
            startDate = item.dtend
            if (!startDate.isNullOrEmpty()!!) {
                try {
                    // The start time comes from dtstart again as hour and minute. If this fails,
                    // the text starts empty.
                    time = AppUtils.hourMinuteFormat.format(
                        AppUtils.createLocaleDateTimeFormat().parse(
                            item.dtstart
                        )!!
                    )
                } catch (e: java.lang.Exception) {
                    time = ""
                }
                try {
                    // If the end time cannot be parsed, only " - " is appended. So a failed start
                    // with a good end gives " - " followed by the end time.
                    time += " - " + AppUtils.hourMinuteFormat.format(
                        AppUtils.createLocaleDateTimeFormat().parse(
                            startDate
                        )!!
                    )
                } catch (e: java.lang.Exception) {
                    time += " - "
                }

                holder.binding.endDateText.text = time
            } else {
                holder.binding.endDateText.text = ""
            }
        } else {
            holder.binding.endDateText.text = mContext.getString(R.string.all_day)
        }
        // Runs on every bind, so recycled holders lose the side and rotation left from the row
        // they showed before.
        updateRowState(holder, position)
        holder.itemView.isActivated = this.selectedItems!![position, false]

        // The lambdas capture the position as it was when the row was bound.
        holder.itemView.setOnClickListener { v: View? -> onClickListener(position) }
        holder.itemView.setOnLongClickListener { v: View? -> onLongClickListener(position) }
    }

    /**
     * A view whose flip was interrupted or recycled can keep a Y rotation, so it is reset before
     * the view is shown flat.
     */
    private fun resetRotation(view: View) {
        if (view.rotationY != 0f) {
            view.rotationY = 0f
        }
    }
    /**
     * A selected row shows its back side and an unselected row its front. A flip animation is
     * added only for the row in lastPosition, or for an unselected row still in checkedItems while
     * selection mode is on.
     */
    private fun updateRowState(holder: CalendarViewHolder, position: Int) {
        // Returns without touching the views if the array is ever null.
        val selectedItems = this.selectedItems ?: return
        if (selectedItems.get(position, false)) {
            holder.binding.frontRow.visibility = View.GONE
            resetRotation(holder.binding.backRow)
            holder.binding.backRow.visibility = View.VISIBLE
            holder.binding.backRow.alpha = 1f

            if (lastPosition == position) {
                CardFlip.flipCard(mContext, holder.binding.backRow, holder.binding.frontRow, true)
                // Clearing here makes the animation play once per toggle.
                resetLastPosition()
            }
        } else {
            holder.binding.backRow.visibility = View.GONE
            resetRotation(holder.binding.frontRow)
            holder.binding.frontRow.visibility = View.VISIBLE
            holder.binding.frontRow.alpha = 1f
            if ((selectionMode && checkedItems.get(position, false)) || lastPosition == position) {
                // Flip the row back to its front side
                CardFlip.flipCard(mContext, holder.binding.backRow, holder.binding.frontRow, false)
                // Here lastPosition is cleared even when the flip was triggered by checkedItems
                // rather than by a toggle.
                resetLastPosition()
            }
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * Ids equal positions, so an id names a slot in the list, not a particular event.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }


}
