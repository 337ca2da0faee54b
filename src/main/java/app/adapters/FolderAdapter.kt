/*
 * Lists FileEntry items in a RecyclerView through a data-bound row layout and reports taps by
 * position to the supplied callback. onCreateViewHolder inflates the binding,
 * FolderViewHolder.bind pushes each entry into it, and onBindViewHolder sets the click handler for
 * that row.
 */
package app.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import app.model.FileEntry
import app.ui.binding.ItemFolderBinding
import com.android.cts.allbackup.R

class FolderAdapter(
    private val items: MutableList<FileEntry>,
    private val onItemClickListener: (Int) -> Unit
) : RecyclerView.Adapter<FolderAdapter.FolderViewHolder>() {

    /**
     * The callback receives the position captured at this bind, and a rebind of the row replaces
     * the click handler.
     */
    override fun onBindViewHolder(holder: FolderViewHolder, position: Int) {
        holder.bind(items[position])
        // Handle item click
        holder.itemView.setOnClickListener { v: View? ->
            onItemClickListener(position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FolderViewHolder {
        val binding = DataBindingUtil.inflate<ItemFolderBinding>(
            LayoutInflater.from(parent.context),
            R.layout.row_folder_item,
            parent,
            false
        )
        return FolderViewHolder(binding)
    }

    override fun getItemCount(): Int = items.size

    /**
     * Function to get the item at a specific position
     */
    fun getItem(position: Int): FileEntry = items[position]

    /**
     * The holder keeps only the binding, and its root becomes the row view.
     */
    inner class FolderViewHolder(private val binding: ItemFolderBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(item: FileEntry) {
            binding.item = item  // Bind the item to the layout
            binding.executePendingBindings()  // Ensures the binding is executed immediately
        }
    }
}
