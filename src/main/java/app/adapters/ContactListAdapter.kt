/*
 * Binds ContactEntry rows into a RecyclerView and tracks a multi-select mode in which a selected
 * row shows its back icon instead of its front icon. onBindViewHolder fills the title, subtitle
 * and avatar, then updateFlipState picks the icon side from selectedItems. Clicks and long clicks
 * go straight to the constructor callbacks with the bound position. Callers drive selection in
 * order: enterSelectionMode, then toggleSelection for each tapped position, then
 * exitSelectionMode. toggleSelection records activePosition so that only the row just toggled
 * plays the CardFlip animation when it is rebound.
 */
package app.adapters

import android.content.Context
import android.util.SparseBooleanArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import app.contacts.AppUtils
import app.contacts.AvatarOptions
import app.contacts.CardFlip
import app.model.ContactEntry
import com.android.cts.allbackup.R.id as ResourceIds
import app.utils.CollectionsUtils
import com.android.cts.allbackup.R

class ContactListAdapter(
    private val context: Context,
    private var items: ArrayList<ContactEntry>,
    private val onItemClick: (Int) -> Unit,
    private val onItemLongClick: (Int) -> Boolean
) : RecyclerView.Adapter<ContactListAdapter.ItemViewHolder>() {

    /**
     * Set by enterSelectionMode and cleared by exitSelectionMode; it only gates the flip animation
     * of unselected rows in updateFlipState.
     */
    private var selecting = false
    private var selectedItems = SparseBooleanArray()
    /**
     * Position whose next bind should animate; -1 means no row. updateFlipState resets it after
     * one animation.
     */
    private var activePosition = -1
    /**
     * Kept in step with selectedItems by toggleSelection, but enterSelectionMode clears only
     * selectedItems and exitSelectionMode clears only this array.
     */
    private var pendingSelection = SparseBooleanArray()

    init {
        selectedItems = SparseBooleanArray()
    }

    private fun handleItemClick(position: Int, view: View) {
        onItemClick.invoke(position)
    }

    private fun handleItemLongClick(position: Int, view: View): Boolean {
        return onItemLongClick.invoke(position)
    }

    private fun clearActivePosition() {
        activePosition = -1
    }

    private fun resetFlipRotation(view: View) {
        if (view.rotationY != 0f) { view.rotationY = 0f }
    }

    /**
     * Draws the static side first (visible, unrotated, fully opaque), then animates only for the
     * row named by activePosition or, in selection mode, a row still held in pendingSelection.
     * Example: after toggleSelection(3) on an unselected row, row 3 takes the selected branch,
     * flips once and sets activePosition to -1, so a later scroll rebind of row 3 shows the back
     * icon without animating.
     */
    private fun updateFlipState(holder: ItemViewHolder, position: Int) {
        val isSelected = selectedItems!!.get(position, false)
        if (isSelected) {
            holder.iconFront.visibility = View.GONE
            // A rotation left over from an earlier flip on this recycled view would otherwise show
            // the face at an angle.
            resetFlipRotation(holder.iconBack)
            holder.iconBack.visibility = View.VISIBLE
            holder.iconBack.alpha = 1f
            if (activePosition == position) {
                CardFlip.flipCard(context, holder.iconBack, holder.iconFront, true)
                clearActivePosition()
            }
        } else {
            holder.iconBack.visibility = View.GONE
            resetFlipRotation(holder.iconFront)
            holder.iconFront.visibility = View.VISIBLE
            holder.iconFront.alpha = 1f
            // A position can be in pendingSelection but not in selectedItems after
            // enterSelectionMode cleared only selectedItems; such a row animates back when it is
            // bound in selection mode.
            if ((selecting && pendingSelection.get(position, false)) || activePosition == position) {
                CardFlip.flipCard(context, holder.iconBack, holder.iconFront, false)
                clearActivePosition()
            }
        }
    }

    /**
     * Source precedence: photoUri, then photo, then thumbnailUri, then a bitmap drawn from the
     * name, else the default drawable. thumbnail(0.5f) asks Glide to show a half-size load first.
     */
    private fun loadAvatar(holder: ItemViewHolder, item: ContactEntry) {
        val path = item.photoUri
        if (path.isNotEmpty()) {
            holder.avatar.visibility = View.VISIBLE
            Glide.with(context).load(item.photoUri).thumbnail(0.5f)
                .transform(CircleCrop()).placeholder(ContextCompat.getDrawable(context, R.drawable.ic_def_user))
                .apply(AvatarOptions.options).into(holder.avatar)
        } else if (item.photo != null) {
            holder.avatar.visibility = View.VISIBLE
            Glide.with(context).load(item.photo)
                .thumbnail(0.5f).transform(CircleCrop())
                .placeholder(ContextCompat.getDrawable(context, R.drawable.ic_def_user))
                .apply(AvatarOptions.options).into(holder.avatar)
        } else if (item.thumbnailUri.isNotEmpty()) {
            holder.avatar.visibility = View.VISIBLE
            Glide.with(context).load(item.thumbnailUri).thumbnail(0.5f)
                .transform(CircleCrop())
                .placeholder(ContextCompat.getDrawable(context, R.drawable.ic_def_user))
                .apply(AvatarOptions.options).into(holder.avatar)
        } else {
            val name = item.displayName
            // With no image source and no name, the default drawable is loaded through Glide,
            // which also replaces any load still pending for this view.
            if (name == null || name.isEmpty()) {
                Glide.with(context).load(R.drawable.ic_def_user).into(holder.avatar)
            } else {
                // A photo load still pending for this recycled row would overwrite the name avatar.
                Glide.with(context).clear(holder.avatar)
                holder.avatar.setImageBitmap(AppUtils.createAvatarBitmap(holder.itemView.context, item.displayName))
            }
        }
    }

   override fun getItemCount(): Int = items.size

    /**
     * The id is the position itself, so an id follows the slot, not the contact.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val item = items[position]
        // May be null; both text fields then fall back to an empty string.
        val contactPhone = CollectionsUtils.findPhone(item.phones)

        // A contact without a name shows its number twice. Example: an empty name and the number
        // 555 give "555" as both the title and the subtitle.
        if (item.displayName.isNotEmpty()) {
            holder.title.text = item.displayName
        } else {
            holder.title.text = contactPhone?.number ?: ""
        }
        holder.subtitle.text = (contactPhone?.number ?: "")

        loadAvatar(holder, item)
        updateFlipState(holder, position)
        // Lets drawables with an activated state show the selection on the whole row.
        holder.itemView.isActivated = selectedItems!!.get(position, false)
        // Both listeners capture the position from this bind, so a callback reports the position
        // the row had when it was last bound.
        holder.itemView.setOnClickListener {
            handleItemClick(position, it)
        }
        holder.itemView.setOnLongClickListener {
            handleItemLongClick(position, it)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        return ItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.row_contact_item, parent, false))
    }

    inner class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val avatar: AppCompatImageView
        val title: AppCompatTextView
        val subtitle: AppCompatTextView
        val iconFront: RelativeLayout
        val iconBack: RelativeLayout

        init {
            this.avatar = view.findViewById(ResourceIds.rowAvatar)
            this.title = view.findViewById(ResourceIds.rowTitle)
            this.subtitle = view.findViewById(ResourceIds.rowSubtitle)
            this.iconFront = view.findViewById(ResourceIds.rowIconFront)
            this.iconBack = view.findViewById(ResourceIds.rowIconBack)
        }
    }

    fun getItem(position: Int): ContactEntry = items[position]

    fun enterSelectionMode() {
        selecting = true
        selectedItems.clear()
        notifyDataSetChanged()
    }

    fun exitSelectionMode() {
        selecting = false
        pendingSelection.clear()
    }

    fun toggleSelection(position: Int) {
        // Set before notifyItemChanged so that the rebind of this row sees it and plays the flip.
        activePosition = position
        if  (selectedItems!!.get(position, false)) {
            selectedItems.delete(position)
            pendingSelection.delete(position)
        } else {
            selectedItems.put(position, true)
            pendingSelection.put(position, true)
        }
        // Rebinds only this row; other rows keep their current drawing.
        notifyItemChanged(position)
    }

    /**
     * Returns the live array, so later toggles change what the caller holds.
     */
    fun getSelectedItems(): SparseBooleanArray {
        return selectedItems
    }

    fun getSelectedCount(): Int {
        return selectedItems!!.size()
    }
}
