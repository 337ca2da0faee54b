package app.adapters

import android.content.Context
import android.util.SparseBooleanArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import app.backup.util.hide
import app.backup.util.show
import app.contacts.AppUtils
import app.contacts.CardFlip
import com.bumptech.glide.Glide
import app.contacts.LogHelper
import app.model.MessageEntry
import com.android.cts.allbackup.R.id as ResourceIds
import com.android.cts.allbackup.R
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale

class MsgListAdapter(
    private val context: Context,
    private var messages: ArrayList<MessageEntry>,
    private val onItemClickListener: (position: Int) -> Unit,
    private val onItemLongClickListener: (position: Int) -> Boolean
) : RecyclerView.Adapter<MsgListAdapter.MsgViewHolder>() {

    private var selectionMode = false

    /**
     * Keys are adapter positions. Deselecting deletes the key, so only true entries remain and
     * size() equals the selected count.
     */
    private val selectedItems: SparseBooleanArray = SparseBooleanArray()

    /**
     * The row whose icon flip is still to be animated, or -1 for none. toggleSelection sets it,
     * and updateIcons clears it once the flip starts.
     */
    private var activePosition = -1

    /**
     * Positions marked selected since selection mode was entered. exitSelectionMode clears them,
     * but enterSelectionMode does not.
     */
    private val selectionChanges = SparseBooleanArray()

    private val calendar: Calendar = Calendar.getInstance()

    /**
     *  View holder class
     */
    inner class MsgViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val avatarView = view.findViewById<AppCompatImageView>(ResourceIds.ivMsgsAvatar)  // Avatar
        val nameView = view.findViewById<AppCompatTextView>(ResourceIds.tvMsgsName)  // Sender name
        val previewView = view.findViewById<AppCompatTextView>(ResourceIds.tvMsgsContent)
        val typeView = view.findViewById<AppCompatTextView>(ResourceIds.tvMsgsType)
        val timeView = view.findViewById<AppCompatTextView>(ResourceIds.tvMsgsTime) // Message time
        val frontIconLayout = view.findViewById<RelativeLayout>(ResourceIds.rlIvFrontIcon) // Front icon layout
        val backIconLayout = view.findViewById<RelativeLayout>(ResourceIds.rlIvBackIcon) // Back icon layout
    }


    /**
     * Function to update the icons
     *
     */
    private fun updateIcons(holder: MsgViewHolder, position: Int) {
        // Sets the icon state from selectedItems on every bind, but plays a flip only for the row
        // just toggled. Rebinds caused by scrolling show a still icon.
        if (selectedItems[position, false]) {
            holder.frontIconLayout.hide()   // Hide front icon
            // A recycled view can still carry rotationY and alpha from an earlier flip, so both
            // are restored before the icon is shown.
            resetRotation(holder.backIconLayout)
            holder.backIconLayout.show() // Show back icon
            holder.backIconLayout.alpha = 1f
            // Flip the card if it's active (previously clicked)
            if (activePosition == position) {

                CardFlip.flipCard(context, holder.backIconLayout, holder.frontIconLayout, true) // Flip to back icon
                // Cleared right after the flip starts, so the next rebind of this row does not
                // flip again.
                resetActivePosition()
            }
        } else {
            holder.backIconLayout.hide()  // Hide back icon
            resetRotation(holder.frontIconLayout)
            holder.frontIconLayout.show()   // Show front icon
            holder.frontIconLayout.alpha = 1f

            // Flip the card if it's active or being deselected (previously clicked)
            if (selectionMode && selectionChanges[position, false] || activePosition == position) {
                // The condition groups as (selectionMode && changed) || active, so the toggled row
                // flips back to the front even outside selection mode.
                CardFlip.flipCard(
                    context,
                    holder.backIconLayout,
                    holder.frontIconLayout,
                    false
                ) // Flip to front icon
                resetActivePosition()
            }
        }
    }

    /**
     * Function to bind the avatar
     *
     */
    private fun bindAvatar(holder: MsgViewHolder, message: MessageEntry) {
        // A name starting with a letter gives a generated avatar. Without a name, a phone starting
        // with a letter does the same. Anything else gets the default user icon.
        if (message.name.isNullOrEmpty()) {
            // If name is null or empty, check phone number
            if (!message.address.isNullOrEmpty() && message.address!![0].isLetter()) {

                // Use avatar for phone numbers starting with a letter in case of name is null or empty
                holder.avatarView.setImageBitmap(
                    AppUtils.createAvatarBitmap(
                        holder.itemView.context,
                        message.address!!
                    )
                )

            } else {
                // Use a default icon if phone number is not valid
                Glide.with(context).load(R.drawable.ic_def_user)
                    .placeholder(R.drawable.ic_def_user) // Use a default icon
                    .into(holder.avatarView)
            }
        } else {
            // If name is available, check if it starts with a letter
            if (message.name.isNullOrEmpty().not() && message.name!![0].isLetter()) {

                // Use the avatar background circle if the name starts with a letter
                holder.avatarView.setImageResource(R.drawable.bg_circle_text)

                holder.avatarView.setImageBitmap(
                    AppUtils.createAvatarBitmap(
                        holder.itemView.context,
                        message.name!!
                    )
                )

            } else {
                // Use a default icon if the name does not start with a letter
                Glide.with(context).load(R.drawable.ic_def_user)
                    .placeholder(R.drawable.ic_def_user)
                    .into(holder.avatarView)
            }
        }
    }

    /**
     * Resetter
     */
    private fun resetActivePosition() {
        activePosition = -1
    }

    /**
     * Function to reset the layout rotation
     *
     * @param layout
     */
    private fun resetRotation(layout: View) {
        // Skips the write when the view is already upright.
        if (layout.rotationY != 0f) {
            layout.rotationY = 0f
        }
    }
    /**
     * Function to enter selection mode
     *
     */
    fun enterSelectionMode() {
        // Drops any earlier selection and rebinds every row, so no row stays activated.
        selectionMode = true
        selectedItems.clear()
        notifyDataSetChanged()
    }

    /**
     * Function to get the message from the specific position
     *
     * @param position
     * @return
     */
    fun getItem(position: Int): MessageEntry = messages[position]

    /**
     * Getter
     *
     * @return
     */
    fun getSelectedCount(): Int = selectedItems.size()

    /**
     * Returns the live array, not a copy. Later toggles change what the caller holds.
     */
    fun getSelectedItems(): SparseBooleanArray = selectedItems

    /**
     * Inflate child layout
     *
     * @param parent
     * @param viewType
     * @return
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MsgViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.row_msg_item, parent, false)
        return MsgViewHolder(view)
    }

    /**
     *  Bind data to each view in single list
     */
    override fun onBindViewHolder(holder: MsgViewHolder, position: Int) {
        val message = messages[position]

        if (message.name.isNullOrEmpty()) {
            holder.nameView.text = message.address  // Show address if no name
        } else {
            holder.nameView.text = message.name  // Show name if available
        }

        if (message.body.isNullOrEmpty()) {
            holder.previewView.text = "" // Set blank message
        } else {
            holder.previewView.text = message.body  // Show last message if available
        }

        // Only type "3" shows the label, and other non-empty types hide it. A null or empty type
        // only blanks the text and leaves visibility as the recycled view had it.
        if (message.type.isNullOrEmpty()) {
            holder.typeView.text = "" // Set blank message
        } else if (message.type.equals("3", true)) {
            holder.typeView.show()
        } else {
            holder.typeView.hide()
        }

        // The timestamp string is parsed with toLong(). A non-numeric value throws, and the
        // exception is logged and the time left blank. The formatted text is lowercased with the
        // default locale.
        try {
            if (message.date.isNullOrEmpty().not()) {
                holder.timeView.text = AppUtils.formatTimestamp(
                    holder.itemView.context,
                    message.date!!.toLong()
                )
                    .lowercase(Locale.getDefault())// Format timestamp
            } else {
                holder.timeView.text = ""
            }
        } catch (e: Exception) {
            LogHelper.logException("MsgListAdapter", e)

            holder.timeView.text = ""
        }
        // Bind avatar using recipient name or phone
        bindAvatar(holder, message)

        // Check selected state
        updateIcons(holder, position)

        // Set the background to indicate selection
        holder.itemView.isActivated =
            selectedItems[position, false] // Use the SparseBooleanArray to check selection

        holder.itemView.setOnClickListener {
            onItemClickListener(position)
        }

        // The callback's result becomes the long-click result, so returning true consumes the
        // press.
        holder.itemView.setOnLongClickListener {
            onItemLongClickListener(position)
        }

    }

    /**
     *  Return total number of messages
     */
    override fun getItemCount() = messages.size

    /**
     * Function to get the item id
     */
    override fun getItemId(position: Int): Long = position.toLong()

    fun exitSelectionMode() {
        // Only the change record is cleared. selectedItems keeps its entries, and no row is
        // rebound here.
        selectionMode = false
        selectionChanges.clear()
    }

    /**
     * Function to toggle selection
     *
     * @param position
     */
    fun toggleSelection(position: Int) {
        // Set before notifyItemChanged so the rebind of this row plays the flip. Example: toggling
        // unselected row 4 stores 4 in both arrays and sets activePosition to 4. The rebind then
        // shows the back icon with a flip and resets activePosition to -1.
        activePosition = position // Update active position

        // Flip state: if selected, deselect, if not selected, select
        if (selectedItems[position, false]) {
            selectedItems.delete(position)
            selectionChanges.delete(position)
        } else {
            selectedItems.put(position, true)
            selectionChanges.put(position, true)
        }

        // Rebinds only this row, so only this row animates.
        notifyItemChanged(position) // Notify adapter to update the UI
    }
}
