/*
 * Keeps search screen state in Compose state and runs a debounced search on each query edit. Each
 * edit cancels the pending job, then either resets state for a blank query or launches a job that
 * waits 300 ms and publishes the repository result for the trimmed text.
 */
package com.ralreza.richlegai.ui.search

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ralreza.richlegai.data.repository.SearchRepository
import com.ralreza.richlegai.data.repository.SearchResults
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SearchViewModel : ViewModel() {
    private val repository = SearchRepository()

    var query by mutableStateOf("")
        private set
    var results by mutableStateOf(SearchResults())
        private set
    var isLoading by mutableStateOf(false)
        private set
    var hasSearched by mutableStateOf(false)
        private set

    private var searchJob: Job? = null

    fun onQueryChange(value: String) {
        query = value
        searchJob?.cancel()
        val q = value.trim()
        // Whitespace-only input counts as empty, and hasSearched false lets the screen tell
        // "nothing typed" apart from "no matches".
        if (q.isBlank()) {
            results = SearchResults()
            hasSearched = false
            isLoading = false
            return
        }
        searchJob = viewModelScope.launch {
            delay(300) // 300ms 防抖，避免连续快速输入时多次请求
            isLoading = true
            repository.search(q).onSuccess {
                results = it
                hasSearched = true
            }.onFailure {
                // 搜索失败：清空结果并标记为已搜索
                results = SearchResults()
                // Still set to true on failure, so an error shows as an empty result list rather
                // than the initial screen.
                hasSearched = true
            }
            isLoading = false
        }
    }
}
