/*
 * Shows the user's contacts in two tabs, phone first and SIM second, but only after two permission
 * requests both report 1. onCreate sets up the layout and toolbar, then calls setupTabs. setupTabs
 * nests the second permission request inside the first one's callback, and only then reveals the
 * tab layout, builds the pager adapter, links the tabs to the pager and applies the icons. The
 * icon array, the fragment order and the tab positions must all stay in the same order.
 */
package com.gartetix.ui.contact

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import app.storage.StorageBaseActivity
import com.android.cts.allbackup.R
import com.google.android.material.tabs.TabLayout
import app.contacts.AppConstants
import app.simcontacts.ContactsFragment
import app.simcontacts.SimContactsFragment
import com.android.cts.allbackup.R.id as ResourceIds
import app.backup.util.setupToolbarWithBack

class ContactsActivity : StorageBaseActivity() {

  /**
   * Icons are applied by index, so this order must match the order in which setupPager adds
   * fragments: phone first, then SIM.
   */
  private val tabIcons = intArrayOf(
      R.drawable.ic_round_phone,
      R.drawable.ic_round_sim
  )

  companion object ContactsLauncher {
    fun createIntent(context: Context): Intent {
      val intent = Intent(context, ContactsActivity::class.java)
      val bundle = Bundle()
      // Only an empty bundle is attached under bundleKey, so no data reaches this screen through
      // the intent.
      intent.putExtra(AppConstants.bundleKey, bundle)
      return intent
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.act_contact_main)
    setupToolbarWithBack(findViewById(ResourceIds.toolbar)!!, findViewById(ResourceIds.toolbar_title)!!, R.string.contacts)
    setupTabs()
  }

  private fun refreshTabIcons() {
    // Tabs exist only after setupWithViewPager has built them from the adapter's pages, so this
    // must run after that call; with fewer than two pages the !! throws.
    findViewById<TabLayout>(ResourceIds.tabLayout)!!.getTabAt(0)!!.setIcon(tabIcons[0])
    findViewById<TabLayout>(ResourceIds.tabLayout)!!.getTabAt(1)!!.setIcon(tabIcons[1])
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    if (item.itemId == android.R.id.home) {
      finish()
      return true
    }
    return super.onOptionsItemSelected(item)
  }

  fun setupTabs() {
    // The tab layout is made visible only here, when both callbacks report 1; any other result
    // leaves the screen without a pager.
    requestContactsPermissions { number ->
      if (number == 1) {
        requestPermission(14) { event ->
          if (event == 1) {
            findViewById<TabLayout>(ResourceIds.tabLayout).visibility = View.VISIBLE
            setupPager(findViewById(ResourceIds.viewpager))
            findViewById<TabLayout>(ResourceIds.tabLayout).setupWithViewPager(
                findViewById(ResourceIds.viewpager)
            )
            refreshTabIcons()
          }
        }
      }
    }
  }

  private fun setupPager(pager: ViewPager) {
    val adapter = TabPagerAdapter(supportFragmentManager)
    adapter.addFragment(ContactsFragment(), resources.getString(R.string.phone))
    adapter.addFragment(SimContactsFragment(), resources.getString(R.string.sim))
    pager.adapter = adapter
  }

  inner class TabPagerAdapter(manager: FragmentManager)
    : FragmentPagerAdapter(manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    private val fragments: MutableList<Fragment> = ArrayList()
    private val titles: MutableList<String> = ArrayList()

    /**
     * addFragment fills fragments and titles together, so one position points to the same page in
     * both lists.
     */
    override fun getItem(position: Int): Fragment {
      return fragments[position]
    }

    override fun getCount(): Int {
      return fragments.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
      return titles[position]
    }

    fun addFragment(fragment: Fragment, title: String) {
      fragments.add(fragment)
      titles.add(title)
    }
  }
}
