package com.ralreza.richlegai.ui.cases

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.ralreza.richlegai.model.Insight

// 列表单项：按索引取出洞察并渲染卡片
class InsightItemContent(
    private val items: List<Any?>,
    private val viewModel: CaseInsightInboxViewModel,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // The cast throws if the item at this index is not an Insight.
        val insight = items[index] as Insight
        // Null when no action is running for this insight.
        val busyAction = viewModel.busy[insight.id]
        // Kept across recompositions until the view model or the insight changes.
        val onAction = remember(viewModel, insight) { 
        	InsightActionHandler(viewModel, insight) 
        }
        InsightCard(insight, busyAction, onAction)
    }
}
