package com.ralreza.richlegai.ui.cases

import com.ralreza.richlegai.model.Insight

/**
 * Binds one insight, so the card's callback only needs the action string.
 */
internal class InsightActionHandler(
    private val viewModel: CaseInsightInboxViewModel,
    private val insight: Insight,
) : (String) -> Unit {
    override fun invoke(action: String) {
        viewModel.run(insight, action)
    }
}
