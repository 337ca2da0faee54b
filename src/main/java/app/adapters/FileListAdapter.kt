/*
 * Shows a list of file entries, each bound through data binding to the row_file_item layout. A
 * click on a row passes that row's adapter position to the caller's lambda, and getItem maps the
 * position back to its entry.
 */
package app.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import app.model.FileEntry
import app.ui.binding.ItemFileBinding
import com.android.cts.allbackup.R

class FileListAdapter(
    private val items: List<FileEntry>,
    private val onClickListener: (Int) -> Unit
) : RecyclerView.Adapter<FileListAdapter.FileViewHolder>() {

    inner class FileViewHolder(private val binding: ItemFileBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(item: FileEntry) {
            binding.item = item
            binding.executePendingBindings()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FileViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        // attachToRoot is false because the RecyclerView adds the view itself.
        val binding: ItemFileBinding = DataBindingUtil.inflate(
            layoutInflater, R.layout.row_file_item, parent, false
        )
        return FileViewHolder(binding)
    }


    override fun onBindViewHolder(holder: FileViewHolder, position: Int) {
        val item = items[position]
        holder.bind(item)

        // Set click listener
        holder.itemView.setOnClickListener {
            onClickListener(position)
        }
    }


    override fun getItemCount(): Int = items.size

    /**
     * Reads from the same list the adapter displays, so positions from the click lambda index it
     * directly.
     */
    fun getItem(position: Int): FileEntry = items[position]
}
