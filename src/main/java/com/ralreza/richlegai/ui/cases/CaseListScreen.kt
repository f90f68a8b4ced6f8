package com.ralreza.richlegai.ui.cases

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralreza.richlegai.model.Matter
import com.ralreza.richlegai.ui.components.AgencyStatusBadge
import com.ralreza.richlegai.ui.theme.BgCard
import com.ralreza.richlegai.ui.theme.Primary
import com.ralreza.richlegai.ui.theme.Separator
import com.ralreza.richlegai.ui.theme.TextPrimary
import com.ralreza.richlegai.ui.theme.TextSecondary
import com.ralreza.richlegai.ui.theme.TextTertiary

// Held by remember, so coming back from a pushed screen (e.g. a new case) builds a fresh model
// that loads the list and the counts again.
@Composable
fun CaseListScreen(
    onItemClick: (Long) -> Unit,
    onAddClick: () -> Unit = {},
    model: CaseListViewModel = remember { CaseListViewModel() },
) {
    val items: List<Any> = model.filteredItems
    Box(Modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize()) {
            Row(
                Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 12.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                listOf("全部", "进行中", "已结案").forEach { tab ->
                    val selected = tab == model.selectedFilter
                    val count = model.countFor(tab)
                    Box(
                        Modifier
                            .background(if (selected) Primary else BgCard, RoundedCornerShape(16.dp))
                            .then(if (!selected) Modifier.border(1.dp, Separator, RoundedCornerShape(16.dp)) else Modifier)
                            .clickable { model.selectFilter(tab) }
                            .padding(horizontal = 14.dp, vertical = 6.dp),
                    ) {
                        Text(
                            if (count != null) "$tab($count)" else tab,
                            fontSize = 13.sp,
                            color = if (selected) Color.White else TextSecondary,
                            fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Medium,
                        )
                    }
                }
            }
            Box(Modifier.weight(1f).fillMaxWidth()) {
                when {
                    model.isLoading && items.isEmpty() -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator(Modifier.size(24.dp), color = Primary, strokeWidth = 2.dp)
                    }
                    items.isEmpty() -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        Text(if (model.errorMessage != null) "加载失败，请重试" else "暂无案件", fontSize = 14.sp, color = TextSecondary)
                    }
                    else -> LazyColumn(
                        Modifier.fillMaxSize(),
                        verticalArrangement = Arrangement.spacedBy(10.dp),
                        contentPadding = PaddingValues(start = 20.dp, end = 20.dp, bottom = 88.dp),
                    ) {
                        items(
                            count = items.size,
                            key = CaseListItemKey({ (it as Matter).id }, items),
                            contentType = CaseListItemContentType(NullContentType, items),
                            itemContent = caseListItemContent(items, onItemClick),
                        )
                        if (model.hasMore) {
                            item {
                                LaunchedEffect(model.items.size) { loadMoreCases(model) }
                                Box(Modifier.fillMaxWidth().padding(vertical = 12.dp), contentAlignment = Alignment.Center) {
                                    CircularProgressIndicator(Modifier.size(20.dp), color = Primary, strokeWidth = 2.dp)
                                }
                            }
                        }
                    }
                }
            }
        }

        FloatingActionButton(
            onClick = onAddClick,
            modifier = Modifier
                .align(Alignment.BottomEnd)
                .padding(end = 24.dp, bottom = 24.dp)
                .size(48.dp),
            containerColor = Primary,
            contentColor = Color.White,
        ) {
            Text("+", fontSize = 30.sp, fontWeight = FontWeight.Thin, modifier = Modifier.offset(y = (-1).dp))
        }
    }
}

@Composable
fun CaseCard(matter: Matter, onClick: () -> Unit) {
    Column(
        Modifier.fillMaxWidth().background(BgCard, RoundedCornerShape(12.dp)).clickable(onClick = onClick).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(matter.title, Modifier.weight(1f), color = TextPrimary, fontSize = 16.sp, fontWeight = FontWeight.SemiBold, maxLines = 2, overflow = TextOverflow.Ellipsis)
            AgencyStatusBadge(matter.agencyStatus)
        }
        val tags = listOfNotNull(matter.matterTypeLabel, matter.causeName, matter.currentPhaseLabel)
        if (tags.isNotEmpty()) Text(tags.joinToString(" · "), color = TextSecondary, fontSize = 13.sp)
        matter.primaryClientName?.let { Text("委托人：$it", color = TextSecondary, fontSize = 13.sp) }
        val court = listOfNotNull(matter.courtName, matter.caseNo)
        if (court.isNotEmpty()) {
            Spacer(Modifier.height(2.dp))
            Text(court.joinToString(" · "), color = TextTertiary, fontSize = 12.sp)
        }
    }
}

/**
 * Maps every element to null, whatever its value.
 */
private object NullContentType : Function1<Any?, Any?> {
    override fun invoke(from: Any?): Any? = null
}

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

/**
 * Turns a list position into its element's content type, which may be null.
 */
private class CaseListItemContentType(
  private val contentType: Function1<Any, Any?>,
  private val items: List<Any>,
) : Function1<Int, Any?> {
  override fun invoke(from: Int): Any? = contentType(items[from])
}

/**
 * Turns a list position into the key of the element there; out-of-range positions throw.
 */
private class CaseListItemKey(private val key: Function1<Any, Any>, private val items: List<Any>) : Function1<Int, Any> {
    override fun invoke(from: Int): Any = key(items[from])
}

/**
 * Returns at once while any load runs or no pages remain.
 */
private suspend fun loadMoreCases(viewModel: CaseListViewModel) {
  viewModel.loadMore()
}
