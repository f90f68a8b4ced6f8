/*
 * Renders a paged timeline of case activity logs from an ActivityTimelineViewModel, reading its
 * items, isLoading, errorMessage and hasMore on each recomposition. The screen chooses a skeleton,
 * an error, an empty view or the list, and the list walks items by index. It inserts a month
 * header wherever an entry's yyyy-MM key differs from the previous entry's. A trailing footer
 * either retries after an error, launches the next page while hasMore is true, or marks the end.
 * Timestamps are formatted with a fresh SimpleDateFormat per call, and a null timestamp falls back
 * to placeholder text.
 */
package com.ralreza.richlegai.ui.cases

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralreza.richlegai.model.ActivityLog
import com.ralreza.richlegai.ui.components.SkeletonBlock
import com.ralreza.richlegai.ui.components.SkeletonBlockFill
import com.ralreza.richlegai.ui.theme.BgCard
import com.ralreza.richlegai.ui.theme.BgPage
import com.ralreza.richlegai.ui.theme.Primary
import com.ralreza.richlegai.ui.theme.Separator
import com.ralreza.richlegai.ui.theme.TextPrimary
import com.ralreza.richlegai.ui.theme.TextSecondary
import com.ralreza.richlegai.ui.theme.TextTertiary
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@Composable
fun ActivityTimelineScreen(model: ActivityTimelineViewModel, onBack: () -> Unit) {
    Scaffold(topBar = {
        CenterAlignedTopAppBar(
            title = { Text("案件动态") },
            navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "返回", Modifier.size(20.dp)) } },
            colors = TopAppBarDefaults.centerAlignedTopAppBarColors(containerColor = BgPage),
        )
    }, containerColor = BgPage) { padding ->
        val errorMessage = model.errorMessage
        Box(Modifier.padding(padding).fillMaxSize()) {
            // Branch order matters: an empty list shows the skeleton before any error. Once items
            // exist, an error never replaces them. For example, two loaded items plus an
            // errorMessage still show TimelineList, and the error appears in its footer instead.
            when {
                model.isLoading && model.items.isEmpty() -> TimelineSkeleton()
                // Retry here restarts from the first page, while the footer's retry calls
                // loadMore.
                errorMessage != null && model.items.isEmpty() -> ErrorState(errorMessage) { model.loadFirst() }
                model.items.isEmpty() -> EmptyState()
                else -> TimelineList(model)
            }
        }
    }
}

@Composable
private fun TimelineList(model: ActivityTimelineViewModel) {
    // The same list reference feeds the item count, the key and content-type functions, and each
    // row, so every index refers to one snapshot.
    val items = model.items
    LazyColumn(
        Modifier.fillMaxSize()
            .padding(16.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(BgCard),
        contentPadding = PaddingValues(16.dp),
    ) {
        // Item keys are log ids, so ids must stay unique across all loaded pages; LazyColumn
        // rejects duplicate keys.
        // A header appears whenever the month differs from the previous entry's, so items must
        // arrive grouped by month or the same month repeats. Entries without a timestamp share
        // the "unknown" key and group together.
        items(items.size, key = ItemKeyInvoker({ _, log -> (log as ActivityLog).id }, items), contentType = ItemNoType(items)) { index ->
            TimelineIndexedItem(this, index, items, model)
        }
        item {
            // This is the same errorMessage field the screen checks. With items present, any error
            // lands in this footer and takes priority over the loading spinner.
            val moreError = model.errorMessage
            if (moreError != null) {
                ErrorState(moreError) { model.loadMore() }
            } else if (model.hasMore) {
                // Reaching the end of the rendered list triggers the next page.
                LaunchedEffect(items.size) { model.loadMoreFromTimeline() }
                // The effect above is keyed on items.size, so it runs when the footer enters
                // composition and again only when the size changes. A page that adds no items
                // leaves the key unchanged and starts no further load from here.
                Row(Modifier.fillMaxWidth().padding(vertical = 12.dp), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically) {
                    CircularProgressIndicator(modifier = Modifier.size(16.dp), color = TextTertiary, strokeWidth = 2.dp)
                    Spacer(Modifier.width(8.dp)); Text("加载中…", color = TextTertiary, fontSize = 12.sp)
                }
            } else {
                // Reached only when there is no error and hasMore is false.
                Text("— 已无更多动态 —", Modifier.fillMaxWidth().padding(vertical = 12.dp), color = TextTertiary, fontSize = 12.sp, textAlign = TextAlign.Center)
            }
        }
    }
}

@Composable
internal fun MonthHeader(text: String, first: Boolean) {
    // The first header gets no top padding so it sits directly under the list's content padding,
    // while later headers get 12dp of separation.
    Text(text, Modifier.padding(top = if (first) 0.dp else 12.dp, bottom = 4.dp), color = TextSecondary, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
}

@Composable
internal fun TimelineEntry(log: ActivityLog, isLast: Boolean) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Box(Modifier.size(9.dp).clip(CircleShape).background(Primary))
            // The connector has a fixed 48dp height rather than matching the text height, and the
            // last entry draws only the dot.
            if (!isLast) Box(Modifier.width(1.5.dp).height(48.dp).background(Separator))
        }
        Spacer(Modifier.width(12.dp))
        // The 12dp bottom gap keeps consecutive entries apart, and it is dropped on the final
        // entry so the card ends flush.
        Column(Modifier.fillMaxWidth().padding(bottom = if (isLast) 0.dp else 12.dp), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text(dayText(log.occurredAtMillis), color = TextTertiary, fontSize = 13.sp)
            Text(log.displayText, color = TextPrimary, fontSize = 15.sp)
            Text(actorLabel(log.actorType), color = TextTertiary, fontSize = 12.sp)
        }
    }
}

@Composable
private fun EmptyState() {
    Box(Modifier.fillMaxSize().padding(32.dp), contentAlignment = Alignment.Center) { Text("暂无案件动态", color = TextTertiary, fontSize = 14.sp) }
}

@Composable
private fun ErrorState(message: String, onRetry: () -> Unit) {
    Box(Modifier.fillMaxSize().padding(32.dp), contentAlignment = Alignment.Center) {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            Text(message, color = TextSecondary, fontSize = 14.sp); TextButton(onClick = onRetry) { Text("重试") }
        }
    }
}

@Composable
private fun TimelineSkeleton() {
    Column(Modifier.fillMaxSize().padding(16.dp).clip(RoundedCornerShape(12.dp)).background(BgCard).padding(16.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
        repeat(4) { Row(verticalAlignment = Alignment.Top) { Box(Modifier.size(9.dp).clip(CircleShape).background(Separator)); Spacer(Modifier.width(12.dp)); Column(verticalArrangement = Arrangement.spacedBy(6.dp)) { SkeletonBlock(70.dp, 12.dp); SkeletonBlockFill(height = 14.dp, modifier = Modifier.fillMaxWidth()); SkeletonBlock(64.dp, 11.dp) } } }
    }
}

/**
 * The key is compared only for equality, so any two timestamps in the same calendar month, in the
 * JVM's default time zone, produce equal keys. Every null timestamp maps to "unknown".
 */
internal fun monthKey(millis: Long?): String = millis?.let { SimpleDateFormat("yyyy-MM", Locale.CHINA).format(Date(it)) } ?: "unknown"
/**
 * The label is formatted with the same time zone as monthKey, so a header's text matches the
 * grouping that caused it.
 */
internal fun monthLabel(millis: Long?): String = millis?.let { SimpleDateFormat("yyyy 年 M 月", Locale.CHINA).format(Date(it)) } ?: "未知时间"
private fun dayText(millis: Long?): String = millis?.let { SimpleDateFormat("MM-dd", Locale.CHINA).format(Date(it)) } ?: "--"
/**
 * Only the exact strings "AI" and "LAWYER" are recognised, and null or any other value is labelled
 * as the system.
 */
private fun actorLabel(type: String?): String = when (type) { "AI" -> "AI"; "LAWYER" -> "我"; else -> "系统" }

/**
 * Every element is cast to ActivityLog, so the list must hold only logs. For month keys [a, a, b],
 * headers appear at indexes 0 and 2.
 */
@Composable
private fun TimelineIndexedItem(
    scope: LazyItemScope,
    i: Int,
    items: List<Any?>,
    viewModel: ActivityTimelineViewModel,
) {
    val log = items[i] as ActivityLog
    // At index 0, prevMonth is null, and since monthKey never returns null, the first entry always
    // gets a header.
    val prevMonth = if (i == 0) null else monthKey((items[i - 1] as ActivityLog).occurredAtMillis)
    val curMonth = monthKey(log.occurredAtMillis)

    if (curMonth != prevMonth) {
        MonthHeader(monthLabel(log.occurredAtMillis), i == 0)
    }
    // An entry counts as last only when it is at the final index and no further pages remain.
    // While more pages may load, the connector line stays drawn below the current tail.
    TimelineEntry(
        log,
        (i == items.lastIndex) && !viewModel.hasMore,
    )
}

// 在协程中触发下一页加载。
private suspend fun ActivityTimelineViewModel.loadMoreFromTimeline() {
    this.loadMore()
}

/**
 * Adapts a two-argument key lambda to the index-only signature LazyColumn expects, pairing each
 * index with items[i] from the captured list.
 */
private class ItemKeyInvoker(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    /**
     * The index must be within the captured list's bounds, or this throws before the key lambda
     * runs.
     */
    override fun invoke(i: Int): Any = key(i, items[i])
}

private class ItemNoType(private val items: List<Any?>) : (Int) -> Any? {
    // 内容类型恒为 null，只访问一次对应条目
    override fun invoke(i: Int): Any? {
        // The value is discarded, so the read's only effect is to throw for an index outside the
        // captured list.
        items[i]
        return null
    }
}
