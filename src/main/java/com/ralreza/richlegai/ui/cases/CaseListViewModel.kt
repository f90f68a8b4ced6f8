/*
 * Holds paged case-list state for a Compose screen. Init fetches status counts and the first page,
 * load() restarts at page one, and loadMore() appends the next page. Every field is snapshot state
 * with a private setter, so only these methods change it, and the filter tabs narrow
 * already-loaded items locally.
 */
package com.ralreza.richlegai.ui.cases

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ralreza.richlegai.data.repository.CaseRepository
import com.ralreza.richlegai.model.Matter
import com.ralreza.richlegai.model.MatterStatusCounts
import kotlinx.coroutines.launch

class CaseListViewModel : ViewModel() {
  private val repository = CaseRepository()

  var items by mutableStateOf<List<Matter>>(emptyList())
    private set
  var isLoading by mutableStateOf(false)
    private set
  var isLoadingMore by mutableStateOf(false)
    private set
  var errorMessage by mutableStateOf<String?>(null)
    private set
  var hasMore by mutableStateOf(false)
    private set
  var selectedFilter by mutableStateOf("全部")
    private set
  var statusCounts by mutableStateOf<MatterStatusCounts?>(null)
    private set

  /**
   * currentPage advances only after a page loads successfully, so a failed loadMore requests the
   * same page again next time.
   */
  private var currentPage = 1
  private var total = 0
  private val pageSize = 20

  /** 根据当前筛选为 UI 提供可见列表 */
  val filteredItems: List<Matter>
    get() = when (selectedFilter) {
      "进行中" -> items.filter { it.status == "ACTIVE" }
      "已结案" -> items.filter { it.status == "CLOSED" }
      else -> items
    }

  init {
    loadStatusCounts()
    load()
  }

  fun selectFilter(filter: String) { selectedFilter = filter }

  /**
   * Returns null until status counts arrive, or for any label other than the three tabs.
   */
  fun countFor(filter: String): Long? = when (filter) {
    "进行中" -> statusCounts?.active
    "已结案" -> statusCounts?.closed
    "全部"   -> statusCounts?.total
    else     -> null
  }

  private fun loadStatusCounts() {
    viewModelScope.launch {
      repository.statusCounts().onSuccess { statusCounts = it }
    }
  }

  fun load() {
    viewModelScope.launch {
      isLoading = true
      errorMessage = null
      currentPage = 1
      repository.getPage(pageNo = 1, pageSize = pageSize)
        .onSuccess { res ->
          items = res.list
          total = res.total.toInt()
          // With 20 items loaded and a server total of 45, hasMore stays true.
          hasMore = items.size < total
        }
        .onFailure { errorMessage = it.message }
      isLoading = false
    }
  }

  fun loadMore() {
    // Blocks overlapping page requests and paging while a full reload is running.
    if (isLoadingMore || isLoading || !hasMore) return
    viewModelScope.launch {
      isLoadingMore = true
      val nextPage = currentPage + 1
      repository.getPage(pageNo = nextPage, pageSize = pageSize)
        .onSuccess { res ->
          currentPage = nextPage
          // 防重复：过滤 ID 已存在的记录
          val existingIds = items.map { it.id }.toSet()
          val newItems = res.list.filter { it.id !in existingIds }
          items = items + newItems
          total = res.total.toInt()
          hasMore = items.size < total
        }
      // On failure, items, currentPage and hasMore keep their previous values.
      isLoadingMore = false
    }
  }
}
