/*
 * Shows a case's to-do items as a filterable, pull-to-refresh, paged list that reads all of its
 * state from CaseTodoListViewModel. The screen shows one of three bodies. While the first load
 * runs with no items it shows a skeleton. If loading failed with no items it shows an error panel
 * with a retry button. Otherwise it shows the filter chips above the list. Chips call
 * selectFilter, retry and pull-to-refresh call loadFirst, a footer row calls loadMore while
 * hasMore is true, and tapping a row passes its id to onTodoClick.
 */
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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ralreza.richlegai.ui.components.SkeletonBlock
import com.ralreza.richlegai.ui.todo.TodoRow
import com.ralreza.richlegai.ui.theme.BgCard
import com.ralreza.richlegai.ui.theme.BgPage
import com.ralreza.richlegai.ui.theme.Primary
import com.ralreza.richlegai.ui.theme.Separator
import com.ralreza.richlegai.ui.theme.TextPrimary
import com.ralreza.richlegai.ui.theme.TextSecondary
import com.ralreza.richlegai.ui.theme.TextTertiary

/**
 * 案件下全部待办的列表页：
 * 顶部按完成状态筛选，点击条目前往单条待办详情。
 */
@Composable
fun CaseTodoListScreen(
    viewModel: CaseTodoListViewModel,
    onTodoClick: (todoId: Long) -> Unit,
    onBack: () -> Unit,
) {
    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = { Text("案件待办", fontSize = 16.sp, fontWeight = FontWeight.SemiBold, color = TextPrimary) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(
                            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = "返回",
                            tint = TextPrimary,
                        )
                    }
                },
                colors = TopAppBarDefaults.centerAlignedTopAppBarColors(containerColor = BgPage),
            )
        },
        containerColor = BgPage,
    ) { padding ->
        when {
            // The skeleton appears only when there is nothing to show. Once items exist, a reload
            // keeps the list on screen and only the pull-to-refresh indicator signals loading.
            viewModel.isLoading && viewModel.items.isEmpty() -> CaseTodoSkeleton(Modifier.padding(padding))
            // The error panel replaces the content only when the list is empty. If a later load
            // fails while items are present, the list stays and errorMessage is not shown anywhere
            // on this screen.
            viewModel.errorMessage != null && viewModel.items.isEmpty() -> ErrorState(
                modifier = Modifier.padding(padding),
                message = viewModel.errorMessage!!,
                onRetry = { viewModel.loadFirst() },
            )
            else -> Column(modifier = Modifier.padding(padding).fillMaxSize()) {
                // The filter bar sits outside the refresh box, so it stays fixed while the list
                // scrolls or is pulled.
                FilterBar(viewModel)
                // weight(1f) gives the refresh area exactly the height left under the filter bar.
                Box(modifier = Modifier.weight(1f).fillMaxWidth()) {
                    // The indicator is bound to viewModel.isLoading, so it shows whenever the view
                    // model reports loading, not only after a user pull.
                    PullToRefreshBox(
                        isRefreshing = viewModel.isLoading,
                        onRefresh = { viewModel.loadFirst() },
                        modifier = Modifier.fillMaxSize(),
                    ) {
                        if (viewModel.items.isEmpty()) {
                            // 下拉刷新需要可滚动内容，空态放进可滚动容器内，下拉刷新才可用
                            LazyColumn(modifier = Modifier.fillMaxSize()) {
                                // The empty state is wrapped as a single list item so the content
                                // stays scrollable and the pull gesture still reaches
                                // PullToRefreshBox.
                                item {
                                    // fillParentMaxSize makes the one item as tall as the
                                    // viewport, which centres the message vertically.
                                    Box(
                                        modifier = Modifier.fillParentMaxSize(),
                                        contentAlignment = Alignment.Center,
                                    ) {
                                        EmptyTodoState(emptyTitle(viewModel.selectedFilter))
                                    }
                                }
                            }
                        } else {
                            TodoList(viewModel, onTodoClick)
                        }
                    }
                }
            }
        }
    }
}

/**
 * Draws one chip per Filter entry, in declaration order. The selected chip is filled with Primary
 * and has white semibold text; the others use the card background with a thin border. Tapping a
 * chip calls selectFilter, including on the chip that is already selected.
 */
@Composable
private fun FilterBar(model: CaseTodoListViewModel) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        CaseTodoListViewModel.Filter.entries.forEach { filter ->
            val selected = filter == model.selectedFilter
            Box(
                modifier = Modifier
                    .background(
                        color = if (selected) Primary else BgCard,
                        shape = RoundedCornerShape(16.dp),
                    )
                    .then(if (!selected) Modifier.border(0.5.dp, Separator, RoundedCornerShape(16.dp)) else Modifier)
                    .clickable { model.selectFilter(filter) }
                    .padding(horizontal = 15.dp, vertical = 6.dp),
            ) {
                Text(
                    text = filter.label,
                    color = if (selected) Color.White else TextSecondary,
                    fontSize = 13.sp,
                    fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Medium,
                )
            }
        }
    }
}

/**
 * Lists the loaded items with a trailing loader row. Paging is driven by composition: the footer
 * exists only while hasMore is true, and its appearance on screen requests the next page.
 */
@Composable
private fun TodoList(model: CaseTodoListViewModel, onTodoClick: (Long) -> Unit) {
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(start = 20.dp, end = 20.dp, bottom = 32.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // Keying by id keeps each row's state and the scroll position tied to the same to-do
        // across reloads. LazyColumn requires unique keys, so two items with the same id would
        // fail at runtime.
        items(model.items, key = { it.id }) { todo ->
            val saving = todo.id in model.savingIds
            val onToggle =
                remember(model, todo) {
                    { model.toggle(todo) }
                }
            // This is keyed on onTodoClick as well, so a new navigation callback from the caller
            // is not lost behind a stale lambda.
            val onClick =
                remember(onTodoClick, todo) {
                    { onTodoClick(todo.id) }
                }
            TodoRow(
                todo,
                saving,
                false,
                onToggle,
                onClick,
            )
        }
        if (model.hasMore) {
            item {
                // The effect starts when the footer is composed, which happens when it scrolls
                // into view. It runs again whenever items.size changes. For example, with 20 items
                // the visible footer calls loadMore; if the page brings the count to 40 and the
                // footer is still visible, it calls loadMore again. If a load adds nothing, the
                // key is unchanged and no further call happens until the footer leaves and
                // re-enters composition.
                LaunchedEffect(model.items.size) { model.loadMore() }
                Box(
                    modifier = Modifier.fillMaxWidth().padding(vertical = 12.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(20.dp),
                        color = Primary,
                        strokeWidth = 2.dp,
                    )
                }
            }
        }
    }
}

/**
 * This when has no else branch, so adding a Filter entry fails to compile until that entry gets
 * its own empty-state title.
 */
private fun emptyTitle(filter: CaseTodoListViewModel.Filter): String = when (filter) {
    CaseTodoListViewModel.Filter.OPEN -> "本案暂无未完成待办"
    CaseTodoListViewModel.Filter.DONE -> "本案暂无已完成待办"
    CaseTodoListViewModel.Filter.ALL -> "本案暂无待办"
}

/**
 * Centred placeholder made of a tinted badge, the filter-specific title and a fixed hint line. The
 * 48dp side padding keeps the hint narrower than the title.
 */
@Composable
private fun EmptyTodoState(title: String) {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(
            modifier = Modifier
                .size(60.dp)
                .background(Primary.copy(alpha = 0.12f), RoundedCornerShape(16.dp)),
            contentAlignment = Alignment.Center,
        ) {
            Text(text = "办", color = Primary, fontSize = 28.sp, fontWeight = FontWeight.SemiBold)
        }
        Spacer(Modifier.height(14.dp))
        Text(text = title, color = TextPrimary, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
        Spacer(Modifier.height(6.dp))
        Text(
            text = "新增待办或采纳 AI 洞察后，将在此汇总本案件的待办事项",
            color = TextTertiary, fontSize = 14.sp,
            modifier = Modifier.padding(horizontal = 48.dp),
        )
    }
}

/**
 * Shows the failure message with a retry button. The caller's modifier carries the Scaffold
 * padding, and fillMaxSize is chained onto it.
 */
@Composable
private fun ErrorState(modifier: Modifier, message: String, onRetry: () -> Unit) {
    Column(
        modifier = modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(text = message, color = TextSecondary, fontSize = 14.sp)
        Spacer(Modifier.height(12.dp))
        Box(
            modifier = Modifier
                .clickable(onClick = onRetry)
                .background(Primary, RoundedCornerShape(8.dp))
                .padding(horizontal = 20.dp, vertical = 8.dp),
        ) {
            Text("重试", color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Medium)
        }
    }
}

/** 初次加载骨架：模拟筛选条 + 卡片列表 */
@Composable
private fun CaseTodoSkeleton(modifier: Modifier) {
    Column(
        modifier = modifier.fillMaxSize().padding(horizontal = 20.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Spacer(Modifier.height(12.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Three chip placeholders, matching the three Filter entries that emptyTitle covers.
            repeat(3) { SkeletonBlock(width = 52.dp, height = 30.dp, radius = 15.dp) }
        }
        Spacer(Modifier.height(2.dp))
        repeat(4) {
            Row(
                modifier = Modifier.fillMaxWidth()
                    .background(BgCard, RoundedCornerShape(12.dp))
                    .padding(14.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // A radius equal to the 22dp size makes this block a circle.
                SkeletonBlock(width = 22.dp, height = 22.dp, radius = 22.dp)
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    SkeletonBlock(width = 180.dp, height = 15.dp)
                    SkeletonBlock(width = 88.dp, height = 12.dp)
                }
            }
        }
    }
}
