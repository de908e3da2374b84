/*
 * Renders each drawer row by its ItemType: a square logo, a clickable entry with a white-tinted
 * icon and label, or a dimmed section divider. Row sizes come from the parent list's current
 * width, so they scale with the drawer. The adapter keeps one selected position, set from
 * DrawerMenu's click handler, and paints only that clickable row with a semi-transparent white
 * background.
 */
package com.torroren.android.sdk.brand.scan.drawer

import android.app.Activity
import android.graphics.Color
import android.graphics.LightingColorFilter
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.torroren.android.config.DefaultBranding
import com.torroren.android.hdmi.R
import com.torroren.android.sdk.brand.scan.item.ItemType
import com.torroren.android.sdk.brand.scan.item.ScanItem
import com.torroren.android.sdk.commons.ui.BackgroundFactory
import com.torroren.android.sdk.integration.configs.AvBranding

class DrawerMenuAdapter(private val activity: Activity, private val branding: DefaultBranding, private val items: List<ScanItem>) :
    ArrayAdapter<ScanItem?>(activity.baseContext, R.layout.drawer_menu_click_item, items) {

    /**
     * Starts at 1, the scanning row in DrawerMenu's list, so that entry is highlighted before any
     * tap.
     */
    private var selectedPosition = 1

    fun setSelectedPosition(position: Int) {
        selectedPosition = position
    }

    /**
     * A new row is inflated on every call and convertView is not used, so each row is built from
     * scratch. The holder is local to this call and is never attached to the view.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Viewholder
        val holder = DrawerMenuViewHolder()
        val item = items[position]
        val inflater = activity.layoutInflater
        val resources = parent.context.resources
        val context = context
        // Placeholder only, because every ItemType branch below replaces it with an inflated
        // layout.
        var view: View = View(context)
        when (item.itemType) {
            ItemType.MAIN_LOGO -> {
                view = inflater.inflate(R.layout.drawer_logo_item, parent, false)
                val background_layout = view.findViewById<RelativeLayout>(R.id.rlMenuLogo)
                val image = view.findViewById<ImageView>(R.id.ivMenuLogo)
                // The logo and its background are squares half the parent's width: a 600 px wide
                // list gives 300 x 300 px.
                val width = parent.width / 2
                image.layoutParams.height = width
                image.layoutParams.width = width
                image.requestLayout()
                background_layout.layoutParams.width = width
                background_layout.layoutParams.height = width
                background_layout.requestLayout()
                image.setImageDrawable(AvBranding.drawable(context!!, R.drawable.ic_logo))
                background_layout.background = BackgroundFactory.getRoundedDrawerDrawable(context, branding, 0, Color.WHITE, Color.WHITE, width)
            }
            ItemType.CLICK_ITEM -> {
                view = inflater.inflate(R.layout.drawer_menu_click_item, parent, false)
                holder.nameView = view.findViewById<TextView>(R.id.tvName)
                holder.iconView = view.findViewById<ImageView>(R.id.ivIcon)
                holder.backgroundLayout = view.findViewById<RelativeLayout>(R.id.rlMenuItemBackground)
                val bottomline_layout = view.findViewById<RelativeLayout>(R.id.rlDividerLineClick)

                // The item's count field holds the icon's drawable resource id, and a null count
                // leaves the icon empty.
                val drawable: Drawable? = item.count?.let { resources.getDrawable(it, null) }
                // Multiplying every colour channel by 0 and adding white turns the icon's pixels
                // white while keeping their alpha.
                val mColorFilter = LightingColorFilter(0, Color.WHITE)
                drawable?.colorFilter = mColorFilter
                holder.iconView?.let { icon ->
                    icon.setImageDrawable(drawable)
                    // The icon edge is a ninth of the parent width, truncated: 540 px gives 60 px.
                    icon.layoutParams.height = (parent.width / 9.0f).toInt()
                    icon.layoutParams.width = (parent.width / 9.0f).toInt()
                }

                holder.nameView?.run {
                    // payload holds a string resource id, and null leaves the label empty.
                    text = item.payload?.let { resources.getString(it) }
                    setTextColor(Color.WHITE)
                }

                // The highlight follows the adapter position, so it points at the right entry only
                // while the list order stays as built.
                if (position == selectedPosition) {
                    // Alpha 0x88 over white gives a translucent highlight. The else branch clears
                    // the colour explicitly on every other clickable row.
                    holder.backgroundLayout!!.setBackgroundColor(Color.parseColor("#88FFFFFF"))
                } else {
                    holder.backgroundLayout!!.setBackgroundColor(Color.TRANSPARENT)
                }
            }
            ItemType.DIVIDER_ITEM -> {
                view = inflater.inflate(R.layout.drawer_menu_divider_item, parent, false)
                holder.nameView = view.findViewById(R.id.tvName)
                holder.dividerLine = view.findViewById(R.id.rlDividerLine)
                holder.backgroundLayout = view.findViewById(R.id.rlMenuItemBackground)
                holder.nameView?.run {
                    text = item.payload?.let { resources.getString(it) }
                    setTextColor(Color.parseColor("#88FFFFFF"))
                }
                holder.dividerLine?.run {
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                    // Layout params are in pixels, so the line is 3 px tall whatever the screen
                    // density.
                    layoutParams.height = 3
                    setBackgroundColor(Color.parseColor("#88FFFFFF"))
                }
            }
        }
        return view
    }
}
