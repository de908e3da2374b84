/*
 * Shows an about screen: a list of legal and info entries plus app and core version labels. The
 * entry list is built lazily from string resources and the environment config, and the adapter
 * wraps it on first use in onStart, once the fragment is attached. onStart also styles the top bar
 * with the branding colors, then wires taps: the tapped index picks a target fragment and its URL
 * argument, and that fragment replaces content_frame with a back-stack entry. The order of the
 * list and the branches of the tap handler must stay in step.
 */
package com.torroren.android.sdk.brand.views.about

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import com.torroren.android.config.ConfigRegistry
import com.torroren.android.ui.list.adapter.ListItemAdapter
import com.torroren.android.ui.alert.model.ListItem
import com.torroren.android.common.util.display.StatusBarHeight
import com.torroren.android.hdmi.R
import com.torroren.android.sdk.brand.views.browser.WebViewTemplateFragment
import com.torroren.android.sdk.brand.views.browser.WebViewTemplateFragment_
import com.torroren.android.sdk.integration.AvInfo

class AboutFragment : Fragment() {

    /**
     * Lazy so that activity and items are read only when onStart first assigns the adapter, after
     * attachment; the adapter shows the same array the click handler indexes by position.
     */
    protected val menuAdapter: ListItemAdapter by lazy { ListItemAdapter(activity, items) }
    protected val items: Array<ListItem> by lazy {
        val termsOfUse = resources.getString(R.string.AboutTermsOfUse)
        val privacyPolicy = resources.getString(R.string.AboutPrivacyPolicy)
        val usedLibraries = resources.getString(R.string.UsedLibraries)
        // The order sets the click positions: 0 terms, 1 privacy, 2 libraries, 3 vendor site and 4
        // the optional ICP record, so a new entry needs a matching branch below.
        val taken = mutableListOf(
            ListItem(termsOfUse, R.drawable.ic_keyboard_arrow_right_white_24dp),
            ListItem(privacyPolicy, R.drawable.ic_keyboard_arrow_right_white_24dp),
            ListItem(usedLibraries, R.drawable.ic_keyboard_arrow_right_white_24dp),
            ListItem("Vendor.example", R.drawable.ic_keyboard_arrow_right_white_24dp)
        )
        // The ICP record entry is only listed for Chinese locales
        val icpRecord = ConfigRegistry.environment.legalNotice
        // Locale here is this package's object, not java.util.Locale; the entry is added only when
        // the config supplies a notice string, which is used as the entry's text.
        if (icpRecord != null && Locale.preferredContainsChinese()) {
            taken += ListItem(icpRecord, R.drawable.ic_keyboard_arrow_right_white_24dp)
        }
        taken.toTypedArray()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_about, container, false)

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onStart() {
        super.onStart()
        // Top bar colors and height are applied only while a context exists; the list setup after
        // this block runs either way.
        context?.let {
            val branding = ConfigRegistry.environment.branding
            view!!.findViewById<RelativeLayout>(R.id.rlTopBar)
                .setBackgroundColor(branding.fragmentBackgroundTitle(it))
            // The bar's height is set to the computed status bar height, truncated to an Int.
            view!!.findViewById<RelativeLayout>(R.id.rlTopBar).layoutParams.height =
                StatusBarHeight.compute(it).toInt()
            view!!.findViewById<AppCompatTextView>(R.id.tvTopBarTitle)
                .apply { setTextColor(branding.fragmentTextTitle()) }
        }
        // Adapter and click listener are assigned again on every onStart, always against the same
        // lazily built items.
        view!!.findViewById<ListView>(R.id.lvAbout).adapter = menuAdapter
        view!!.findViewById<ListView>(R.id.lvAbout).setOnItemClickListener { _, _, position, _ ->

            val fragment: Fragment
            val args = Bundle()
            // Every target receives the tapped entry's title, so its top bar repeats the list
            // label.
            args.putString(WebViewTemplateFragment.TOP_BAR_TITLE_BUNDLE_NAME, items[position].title)

            when (position) {
                0 -> {
                    fragment = WebViewTemplateFragment_()
                    ConfigRegistry.environment.getLocalizedLegalUrl(java.util.Locale.getDefault().language)
                    // Qualified because the bare name Locale resolves to this package's object.
                    // Codes without an asset fall back to English, so a device set to pt opens
                    // eula_tos_en.html; ja and jp both map to the jp file.
                    when (java.util.Locale.getDefault().language) {
                        "ar" -> args.putString(
                            WebViewTemplateFragment.URL_BUNDLE_NAME,
                            "file:///android_asset/eula_tos_ar.html"
                        )

                        "de" -> args.putString(
                            WebViewTemplateFragment.URL_BUNDLE_NAME,
                            "file:///android_asset/eula_tos_de.html"
                        )

                        "en" -> args.putString(
                            WebViewTemplateFragment.URL_BUNDLE_NAME,
                            "file:///android_asset/eula_tos_en.html"
                        )

                        "es" -> args.putString(
                            WebViewTemplateFragment.URL_BUNDLE_NAME,
                            "file:///android_asset/eula_tos_es.html"
                        )

                        "fr" -> args.putString(
                            WebViewTemplateFragment.URL_BUNDLE_NAME,
                            "file:///android_asset/eula_tos_fr.html"
                        )

                        "it" -> args.putString(
                            WebViewTemplateFragment.URL_BUNDLE_NAME,
                            "file:///android_asset/eula_tos_it.html"
                        )

                        "ja", "jp" -> args.putString(
                            WebViewTemplateFragment.URL_BUNDLE_NAME,
                            "file:///android_asset/eula_tos_jp.html"
                        )

                        "zh" -> args.putString(
                            WebViewTemplateFragment.URL_BUNDLE_NAME,
                            "file:///android_asset/eula_tos_zh.html"
                        )

                        else -> args.putString(
                            WebViewTemplateFragment.URL_BUNDLE_NAME,
                            "file:///android_asset/eula_tos_en.html"
                        )
                    }
                }

                1 -> {
                    fragment = WebViewTemplateFragment_()
                    // Same language mapping as the terms branch, pointing at the pp_ assets
                    // instead.
                    when (java.util.Locale.getDefault().language) {
                        "ar" -> args.putString(
                            WebViewTemplateFragment.URL_BUNDLE_NAME,
                            "file:///android_asset/pp_ar.html"
                        )

                        "de" -> args.putString(
                            WebViewTemplateFragment.URL_BUNDLE_NAME,
                            "file:///android_asset/pp_de.html"
                        )

                        "en" -> args.putString(
                            WebViewTemplateFragment.URL_BUNDLE_NAME,
                            "file:///android_asset/pp_en.html"
                        )

                        "es" -> args.putString(
                            WebViewTemplateFragment.URL_BUNDLE_NAME,
                            "file:///android_asset/pp_es.html"
                        )

                        "fr" -> args.putString(
                            WebViewTemplateFragment.URL_BUNDLE_NAME,
                            "file:///android_asset/pp_fr.html"
                        )

                        "it" -> args.putString(
                            WebViewTemplateFragment.URL_BUNDLE_NAME,
                            "file:///android_asset/pp_it.html"
                        )

                        "ja", "jp" -> args.putString(
                            WebViewTemplateFragment.URL_BUNDLE_NAME,
                            "file:///android_asset/pp_jp.html"
                        )

                        "zh" -> args.putString(
                            WebViewTemplateFragment.URL_BUNDLE_NAME,
                            "file:///android_asset/pp_zh.html"
                        )

                        else -> args.putString(WebViewTemplateFragment.URL_BUNDLE_NAME, "file:///android_asset/pp_en.html")
                    }
                }

                2 -> {
                    // This target gets only the title argument; no URL is put for it.
                    fragment = UsedLibrariesFragment_()
                }

                3 -> {
                    fragment = WebViewTemplateFragment_()
                    args.putString(
                        WebViewTemplateFragment.URL_BUNDLE_NAME,
                        "https://www.vendor.example"
                    )
                }
                4 -> {
                    // Reachable only when the ICP entry was appended as the fifth item.
                    fragment = WebViewTemplateFragment_()
                    args.putString(
                        WebViewTemplateFragment.URL_BUNDLE_NAME,
                        "https://beian.miit.gov.cn/"
                    )
                }
                else -> {
                    fragment = WebViewTemplateFragment_()
                    args.putString(
                        WebViewTemplateFragment.URL_BUNDLE_NAME,
                        "https://www.vendor.example"
                    )
                }
            }
            fragment.arguments = args

            // requireActivity throws if the fragment is no longer attached when the tap arrives.
            val fragmentManager = requireActivity().supportFragmentManager
            val fragmentTransaction = fragmentManager.beginTransaction()
            // Replaces whatever occupies the hosting activity's content_frame, so the activity
            // layout must contain that id.
            fragmentTransaction.replace(R.id.content_frame, fragment, null)
            // The back-stack name joins class name and position, e.g. ending in
            // WebViewTemplateFragment_1 for the privacy policy; Back pops it and shows this list
            // again.
            fragmentTransaction.addToBackStack(fragment.javaClass.name + position)
            fragmentTransaction.commit()
        }
        // Shows the version plus the first six characters of the git hash, e.g. 2.4.0 and 9f3c1e7d
        // give "2.4.0 (9f3c1e)"; substring throws if the hash has fewer than six characters.
        view!!.findViewById<AppCompatTextView>(R.id.tvVersionAppValue).text =
            "${AvInfo.version()} (${AvInfo.gitHash().substring(0,6)})"
        view!!.findViewById<AppCompatTextView>(R.id.tvVersionCoreValue).text =
            AvInfo.coreVersion()
    }
}
