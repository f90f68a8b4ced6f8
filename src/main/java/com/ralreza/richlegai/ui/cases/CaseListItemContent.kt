package com.ralreza.richlegai.ui.cases

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.ralreza.richlegai.model.Matter

/**
 * Every element must be a Matter, or the cast fails on render.
 */
private fun caseListItemContent(
  items: List<Any>,
  onCaseClick: (Long) -> Unit,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
  val caseItem = items[index] as Matter
  CaseCard(matter = caseItem, onClick = { onCaseClick(caseItem.id) })
}
