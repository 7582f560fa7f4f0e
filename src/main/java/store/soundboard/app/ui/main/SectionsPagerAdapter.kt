/*
 * Supplies the pager with one PlaceholderFragment per category, titled by the category name. The
 * page count is zero when the category list is null.
 */
package store.soundboard.app.ui.main

import android.content.Context

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import store.soundboard.app.models.Category

class SectionsPagerAdapter(private val context: Context, fm: FragmentManager, private val categories: ArrayList<Category>?) :
    FragmentPagerAdapter(fm) {
    override fun getItem(position: Int): Fragment {
        // The index is one-based, so position 0 gets index 1.
        return PlaceholderFragment.newInstance(position + 1, categories?.get(position))
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return categories?.get(position)?.name
    }

    override fun getCount(): Int {
        return categories?.size ?: 0
    }
}
