/*
 * Lists files in a RecyclerView, one data-bound row per file, and lets the user send any file to
 * another app. Each bind gives the row a new view model that holds only the file's name, and sets
 * a share-icon handler. That handler turns the file into a content URI through a FileProvider and
 * starts a send intent from the given activity.
 */
package com.elvovan.maab.adapter

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.core.content.FileProvider
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView

import com.elvovan.maab.R
import com.elvovan.maab.databinding.LogFileRowBinding
import com.elvovan.maab.viewmodels.LogFileViewModel

import java.io.File

class LogFileAdapter(private var list: List<File>, private val context: Activity) :
    RecyclerView.Adapter<LogFileAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding: LogFileRowBinding =
            DataBindingUtil.inflate(
                LayoutInflater.from(parent.context),
                R.layout.log_file_row,
                parent,
                false
            )
        return ViewHolder(binding)
    }

    inner class ViewHolder(var rowBinding: LogFileRowBinding) :
        RecyclerView.ViewHolder(rowBinding.root)

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Recycled holders keep nothing from before, because each bind replaces the view model and the
     * click listener.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val currentItem = list[position]
        holder.rowBinding.viewmodel = getViewModel(currentItem)
        holder.rowBinding.shareIcn.setOnClickListener {
            // getUriForFile throws IllegalArgumentException unless this authority matches a
            // declared FileProvider and the file lies in one of its configured paths.
            val contentUri = FileProvider.getUriForFile(
                context,
                "elvovan.maab.fileprovider",
                currentItem
            )
            val sendIntent = Intent()
            sendIntent.action = Intent.ACTION_SEND
            // The shared file travels as a content URI, in EXTRA_STREAM and as the data, which the
            // receiving app may read.
            sendIntent.putExtra(Intent.EXTRA_STREAM, contentUri)
            sendIntent.setDataAndType(contentUri, "text/plain")
            // The read grant gives the receiving app temporary access to this one URI.
            sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
            context.startActivity(sendIntent)
        }
    }

    private fun shareFile(currentItem: File) {
    }

    private fun getViewModel(item: File): LogFileViewModel {
        val model = LogFileViewModel()
        val path = item.absolutePath
        // For "/data/logs/app.txt" the index is 10 and the name is "app.txt". With no slash the
        // index is -1, so the whole path is kept.
        val index = path.lastIndexOf("/")
        model.fileName.value = path.substring(index + 1)
        return model
    }
}
