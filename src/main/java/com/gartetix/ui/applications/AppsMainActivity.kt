/*
 * Shows an applications screen with a toolbar and two swipeable tabs, one holding an app list
 * fragment and one an archived fragment. onCreate inflates the layout and then calls setupViews,
 * which sets up the toolbar, fills the pager, and links the tab strip to it. The inner adapter
 * keeps fragments and their tab titles in two lists that are filled together. The toolbar home
 * button acts as back, and createIntent builds the launch intent.
 */
package com.gartetix.ui.applications

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import ui.applications.AppListFragment
import ui.applications.ArchivedFragment
import app.storage.StorageBaseActivity
import com.android.cts.allbackup.R
import com.google.android.material.tabs.TabLayout
import app.contacts.AppConstants
import app.backup.util.setupToolbarWithBack

class AppsMainActivity : StorageBaseActivity() {

    private fun setupViews() {

        setupToolbarWithBack(findViewById(R.id.toolbar) , findViewById(R.id.toolbar_title) , R.string.applications)

        val viewPager: ViewPager = findViewById(R.id.viewpager)
        setupViewPager(viewPager)
        // This must run after setupViewPager has set the adapter, because the tab strip builds its
        // tabs from the adapter's count and page titles.
        findViewById<TabLayout>(R.id.tabs).setupWithViewPager(findViewById(R.id.viewpager))
    }

    private fun setupViewPager(viewPager: ViewPager) {
        val adapter = TabsAdapter(supportFragmentManager)
        adapter.addFragment(AppListFragment(), getString(R.string.applications))
        adapter.addFragment(ArchivedFragment(), getString(R.string.archieved))
        viewPager.adapter = adapter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_apps_main)
        // setupViews looks views up by id, so it must run after setContentView.
        setupViews()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == android.R.id.home) {
            onBackPressed()
            true
        } else super.onOptionsItemSelected(item)
    }

    /**
     * With this behavior only the visible tab's fragment is resumed, and the other tab's fragment
     * is held at a lower lifecycle state.
     */
    inner class TabsAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm , BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        /**
         * Index i in fragments and in titles describes page i, and addFragment is the only writer,
         * so both lists always have the same length.
         */
        private val fragments: MutableList<Fragment> = ArrayList()
        private val titles: MutableList<String> = ArrayList()

        override fun getCount(): Int {
            return fragments.size
        }

        override fun getPageTitle(position: Int): CharSequence {
            return titles[position]
        }

        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        fun addFragment(fragment: Fragment, title: String) {
            fragments.add(fragment)
            titles.add(title)
        }
    }


    companion object {
        /**
         * The extras bundle under bundleKey is empty here.
         */
        fun createIntent(context: Context) =
                Intent(context, AppsMainActivity::class.java)
                        .putExtra(AppConstants.bundleKey, Bundle())
    }
}
