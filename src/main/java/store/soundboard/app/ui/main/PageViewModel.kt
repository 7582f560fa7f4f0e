/*
 * Holds one page's index and category; PlaceholderFragment sets both in onCreate and later reads
 * pageCategory directly when building its view.
 */
package store.soundboard.app.ui.main

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import store.soundboard.app.models.Category

class PageViewModel : ViewModel() {
    private val pageIndex = MutableLiveData<Int>()
    var pageCategory : Category? = null

    fun setIndex(index: Int) {
        pageIndex.value = index
    }

    fun setCategory(category: Category) {
        pageCategory = category
    }
}
