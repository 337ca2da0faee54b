/*
 * Shows file entries for deletion in a RecyclerView. Entries whose type is "back" or "folder", in
 * any case, get a plain row, and every other entry gets a row with a checkbox. getItemViewType
 * picks the row type, and onCreateViewHolder inflates the matching layout. onBindViewHolder then
 * fills the icon, title, subtitle and, on checkable rows, the checkbox from the entry's isSelected
 * flag. Taps on any row go to the supplied listener with the row's position. getItems hands out
 * the live list, so changes made through it need an adapter notification before rows rebind.
 */
package app.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.contacts.AppConstants
import app.contacts.LogHelper
import app.model.SelectableFileEntry
import com.android.cts.allbackup.R.id as ResourceIds
import com.android.cts.allbackup.R

/**
 * layoutManager must be the one attached to the same RecyclerView, since updateSelection finds row
 * views through it.
 */
class DeleteFileAdapter(
    private val context: Context,
    private val items: MutableList<SelectableFileEntry>,
    private val layoutManager: LinearLayoutManager,
    private val onItemClickListener: (view: View, position: Int) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Moved by checks and binds, and never allowed below zero; the count of checked files is read
     * from the items' isSelected flags, which rebinding a row leaves as they are.
     */
    private var selectedCount = 0
    /**
     * Scans the whole list on each call; for example, 5 entries with 2 flagged return 2, whatever
     * selectedCount holds.
     */
    fun getSelectedCount(): Int = items.count { it.isSelected }

    /**
     * Changes only the on-screen checkbox and selectedCount. The entry's isSelected flag is left
     * alone, so getSelectedCount follows only if the caller also updates the entry.
     */
    fun updateSelection(position: Int, isSelected: Boolean) {
        // A position with no laid-out view, such as a row scrolled off screen, ends the call with
        // nothing changed.
        val itemView = layoutManager.findViewByPosition(position) ?: return
        val checkBox = itemView.findViewById<CheckBox>(R.id.chDelSelect)
        checkBox.isChecked = isSelected
        if (isSelected) {
            selectedCount++
        } else if (selectedCount > 0) {
            selectedCount--
        }
    }

    /**
     * Holder for the plain row used by back and folder entries; it has no checkbox.
     */
    inner class FileViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val ivIcon = v.findViewById<AppCompatImageView>(ResourceIds.ivFileIcon)
        val tvTitle = v.findViewById<AppCompatTextView>(ResourceIds.tvFileTitle)
        val tvSubtitle = v.findViewById<AppCompatTextView>(ResourceIds.tvFileSubtitle)
    }

    /**
     * Holder for the checkable row; its view IDs differ from FileViewHolder's, so each holder fits
     * only its own layout.
     */
    inner class CheckableFileViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val ivIcon = v.findViewById<AppCompatImageView>(ResourceIds.ivChkFileIcon)
        val tvTitle = v.findViewById<AppCompatTextView>(ResourceIds.tvChkFileTitle)
        val tvSubtitle = v.findViewById<AppCompatTextView>(ResourceIds.tvChkFileSubtitle)
        val chDelSelect = v.findViewById<AppCompatCheckBox>(ResourceIds.chDelSelect)
    }

    /**
     * Types compare case-insensitively, so "Folder" also gets noneFlag, while a type such as "pdf"
     * gets oneFlag.
     */
    override fun getItemViewType(position: Int): Int = when {
        items[position].type.equals("back", true) -> AppConstants.noneFlag
        items[position].type.equals("folder", true) -> AppConstants.noneFlag
        else -> AppConstants.oneFlag
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            AppConstants.noneFlag -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.row_delete_file_layout, parent, false)
                FileViewHolder(view)
            }

            AppConstants.oneFlag -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.row_delete_file_chk_layout, parent, false)
                CheckableFileViewHolder(view)
            }

            else -> {
                // Any other view type falls back to the plain layout.
                val view = LayoutInflater.from(parent.context).inflate(R.layout.row_delete_file_layout, parent, false)
                FileViewHolder(view)
            }
        }
    }

    /**
     * Returns the list of items
     */
    fun getItems(): MutableList<SelectableFileEntry> = items

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        // Branches on the holder's view type, not the entry's, so the cast below matches the
        // layout made in onCreateViewHolder.
        when (holder.itemViewType) {
            AppConstants.noneFlag -> {
                holder as FileViewHolder
                when {
                    item.type.equals("back", true) -> {
                        holder.ivIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_folder_back))
                    }

                    item.type.equals("folder", true) -> {
                        holder.ivIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_folder))
                    }

                    else -> {
                        holder.ivIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_file))
                    }
                }
                holder.tvTitle.text = item.title
                holder.tvSubtitle.text = item.subtitle
            }

            AppConstants.oneFlag -> {
                holder as CheckableFileViewHolder
                when {
                    item.type.equals("back", true) -> {
                        holder.ivIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_folder_back))
                    }

                    item.type.equals("folder", true) -> {
                        holder.ivIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_folder))
                    }

                    else -> {
                        holder.ivIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_file))
                    }
                }
                // Each bind of a selected row adds one and each bind of an unselected row takes
                // one off, down to zero; binding two selected rows and then one unselected row
                // leaves 1.
                if (item.isSelected) {
                    selectedCount++
                } else if (selectedCount > 0) {
                    selectedCount--
                }
                holder.tvTitle.text = item.title
                holder.tvSubtitle.text = item.subtitle
                holder.chDelSelect.isChecked = item.isSelected
                // Puts this entry on the checkbox as its tag, replacing the entry from any earlier
                // bind of this recycled holder.
                holder.chDelSelect.tag = item
            }
        }
        // The listener gets the whole row view and the position captured at this bind.
        holder.itemView.setOnClickListener { view: View ->
            onItemClickListener(holder.itemView, position)
        }
    }

    override fun getItemCount() = items.size

    /**
     * An out-of-range position, such as -1 or items.size, throws inside the try, is logged, and
     * yields null.
     */
    fun getItem(position: Int): SelectableFileEntry? {
        try {
            return items[position]
        } catch (e: Exception) {
            LogHelper.logException("DeleteFileAdapter", e)
        }
        return null
    }
}
