/*
 * Loads a matter's insights, keeps those with status 0 as Compose state, and lets the UI adopt or
 * dismiss each one. Construction triggers load once. run marks an insight busy, calls the
 * repository, drops the item on success and posts a one-shot message that consumeMessage clears.
 */
package com.ralreza.richlegai.ui.cases

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.ralreza.richlegai.data.repository.InsightRepository
import com.ralreza.richlegai.model.Insight
import com.ralreza.richlegai.util.TodoEvents

import kotlinx.coroutines.launch

class CaseInsightInboxViewModel(private val matterId: Long) : ViewModel() {
    private val repository = InsightRepository()

    var insights by mutableStateOf<List<Insight>>(emptyList())
        private set
    var isLoading by mutableStateOf(false)
        private set
    var errorMessage by mutableStateOf<String?>(null)
        private set

    /** insightId -> 正在执行的动作（adopt/dismiss） */
    var busy by mutableStateOf<Map<Long, String>>(emptyMap())
        private set

    /** 采纳 / 忽略后的一次性反馈，消费后置空（"已转为待办" / "已忽略该洞察"） */
    var message by mutableStateOf<String?>(null)
        private set

    init { load() }

    fun load() {
        viewModelScope.launch {
            // The old error is cleared before each attempt; on failure the previous insights list
            // is kept.
            isLoading = true
            errorMessage = null
            repository.listByMatter(matterId)
                .onSuccess { list ->
                    // 只保留 status == 0 的条目
                    insights = list.filter { it.status == 0 }
                }
                .onFailure { errorMessage = it.message }
            isLoading = false
        }
    }

    /**
     * 采纳(adopt) / 忽略(dismiss)。成功后从列表移除该条，结果写入 message。
     */
    fun run(insight: Insight, action: String) {
        if (busy.containsKey(insight.id)) return // 该条数据忙，防重复提交
        busy = busy + (insight.id to action)
        viewModelScope.launch {
            // Any action other than "adopt" is sent as a dismiss.
            val result = if (action == "adopt") repository.adopt(insight.id)
                         else repository.dismiss(insight.id)
            result
                .onSuccess {
                    // Filters the current list rather than a snapshot, so other removals finished
                    // during the call are kept.
                    insights = insights.filter { it.id != insight.id }
                    message = if (action == "adopt") "已转为待办" else "已忽略该洞察"
                    if (action == "adopt") TodoEvents.notifyChanged()
                }
                .onFailure {
                    // The list is untouched on failure, so the item stays visible.
                    message = if (action == "adopt") "采纳失败，已恢复"
                              else "忽略失败，已恢复"
                }
            // Runs after either outcome, so a failed item can be retried.
            busy = busy - insight.id
        }
    }

    /**
     * Call after showing the message so it is not shown again.
     */
    fun consumeMessage() { message = null }
}
