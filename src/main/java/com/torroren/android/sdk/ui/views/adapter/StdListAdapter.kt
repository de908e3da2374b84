/*
 * Adapts an array of ListItem into list rows, each showing its title and its icon tinted with a
 * shared primary colour. Rows are built fresh in getView, and item ids are simply positions.
 */
package com.torroren.android.sdk.ui.views.adapter

import android.content.Context
import android.graphics.LightingColorFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.torroren.android.sdk.R
import com.torroren.android.sdk.branding.CheckIfReal
import com.torroren.android.sdk.ui.elements.ListItem

open class StdListAdapter(private val context: Context, private val items: Array<ListItem>) : BaseAdapter() {

    override fun getCount(): Int = items.size
    override fun getItem(position: Int): Any = items[position]
    override fun getItemId(position: Int): Long = position.toLong()
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // convertView is ignored, so every call inflates a new row.
        val rowView = inflater.inflate(R.layout.view_list_item, parent, false)

        // Get title element
        val titleTextView = rowView.findViewById<TextView>(R.id.tvHelp)!!

        // Get icon element
        val imageView = rowView.findViewById<ImageView>(R.id.ivHelp)!!

        titleTextView.text = items[position].title

        val icon = context.resources.getDrawable(items[position].icon, null)
        val primary = CheckIfReal.getCheckIfReal().colorInterface.colorPrimary
        // The filter multiplies each colour channel by 0 and adds primary, so every visible pixel
        // becomes the primary colour while alpha, and with it the icon's shape, is kept.
        icon.colorFilter = LightingColorFilter(0, primary)
        imageView.setImageDrawable(icon)

        return rowView
    }
}
