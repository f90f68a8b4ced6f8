package com.ralreza.richlegai.ui.todo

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
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.ralreza.richlegai.data.local.CrossDeviceStore
import com.ralreza.richlegai.model.TodoItem
import com.ralreza.richlegai.ui.crossdevice.DesktopGuideBanner
import com.ralreza.richlegai.ui.theme.BgCard
import com.ralreza.richlegai.ui.theme.Primary
import com.ralreza.richlegai.ui.theme.Separator
import com.ralreza.richlegai.ui.theme.TextSecondary
import kotlinx.coroutines.launch

@Composable
fun TodoListScreen(
    onItemClick: (Long) -> Unit = {},
    onAddClick: () -> Unit = {},
    onOpenDesktopGuide: () -> Unit = {},
    model: TodoListViewModel = viewModel(),
) {
    // The store is built once per composition via remember, from the current context, so
    // recompositions reuse the same instance.
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val ds = remember { CrossDeviceStore(ctx) }
    // The initial value is true, so the banner stays hidden until the store emits its real
    // dismissed state. It does not flash on screen for users who already closed it.
    val dismissed by ds.dismissedFlow(CrossDeviceStore.SCENE_TODO).collectAsState(initial = true)

    Box(Modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize()) {
            Row(
                Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 12.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Each label is both the chip text and the value given to selectFilter. A chip
                // counts as selected when it equals model.selectedFilter, so labels and the
                // model's filter values must match exactly.
                listOf("今日", "重要", "全部", "已完成").forEach { tab ->
                    val selected = tab == model.selectedFilter
                    Box(
                        Modifier
                            .background(
                                if (selected) Primary else BgCard,
                                RoundedCornerShape(16.dp),
                            )
                            .then(
                                if (!selected)
                                    Modifier.border(1.dp, Separator, RoundedCornerShape(16.dp))
                                else Modifier
                            )
                            .clickable { model.selectFilter(tab) }
                            .padding(horizontal = 14.dp, vertical = 6.dp),
                    ) {
                        Text(
                            tab,
                            fontSize = 13.sp,
                            color = if (selected) Color.White else TextSecondary,
                            fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Medium,
                        )
                    }
                }
            }

            Box(Modifier.weight(1f).fillMaxWidth()) {
                // The full-area spinner is shown only for a first load with nothing to display. A
                // refresh with items already present keeps the list and shows the pull-to-refresh
                // indicator instead.
                if (model.isLoading && model.items.isEmpty()) {
                    LoadingRow()
                } else {
                    PullToRefreshBox(
                        isRefreshing = model.isLoading,
                        onRefresh = { model.load() },
                        modifier = Modifier.fillMaxSize(),
                    ) {
                        // The empty and error states still sit inside a LazyColumn, so the
                        // pull-to-refresh gesture has scrollable content to act on and can retry.
                        if (model.items.isEmpty()) {
                            LazyColumn(Modifier.fillMaxSize()) {
                                item {
                                    // fillParentMaxSize makes the single item as tall as the
                                    // viewport. The weighted box can then centre the message and
                                    // push the banner to the bottom.
                                    Column(
                                        Modifier.fillParentMaxSize().padding(horizontal = 20.dp),
                                        horizontalAlignment = Alignment.CenterHorizontally
                                    ) {
                                        Box(Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.Center) {
                                            // Any non-null errorMessage shows the generic retry
                                            // text. The message itself is not displayed.
                                            Text(
                                                if (model.errorMessage != null) "加载失败，请重试" else "暂无待办",
                                                fontSize = 14.sp, color = TextSecondary,
                                            )
                                        }
                                        // The banner appears only in the plain empty state: with
                                        // no error and not yet dismissed. Dismissing writes to the
                                        // store in a coroutine, and the dismissed flow then hides
                                        // the banner.
                                        if (model.errorMessage == null && !dismissed) {
                                            DesktopGuideBanner(onOpenDesktopGuide, { scope.launch { dismissTodoHint(ds) } })
                                            // Clears the FAB, as the list's bottom padding does.
                                            Spacer(Modifier.height(88.dp))
                                        }
                                    }
                                }
                            }
                        } else {
                            LazyColumn(
                                Modifier.fillMaxSize(),
                                verticalArrangement = Arrangement.spacedBy(10.dp),
                                contentPadding = PaddingValues(start = 20.dp, end = 20.dp, bottom = 88.dp),
                            ) {
                                items(model.items, key = { it.id }) { item ->
                                    TodoItemRow(item, model, onItemClick)
                                }
                                // The spinner footer exists only while hasMore is true, and it
                                // doubles as the load-more trigger.
                                if (model.hasMore) {
                                    item {
                                        // The effect runs when the footer is composed, that is,
                                        // when it scrolls near view. Keyed on the item count, it
                                        // fires again after a page arrives while the footer is
                                        // still visible, for example 20 to 40 items. It does not
                                        // repeat while the count stays the same and the footer
                                        // remains composed.
                                        LaunchedEffect(model.items.size) {
                                            loadMoreTodos(model)
                                        }
                                        Box(Modifier.fillMaxWidth().padding(vertical = 12.dp), contentAlignment = Alignment.Center) {
                                            CircularProgressIndicator(Modifier.size(20.dp), color = Primary, strokeWidth = 2.dp)
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // FAB
        FloatingActionButton(
            onClick = onAddClick,
            modifier = Modifier
                .align(Alignment.BottomEnd)
                .padding(end = 24.dp, bottom = 24.dp)
                .size(48.dp),
            containerColor = Primary,
            contentColor = Color.White,
        ) {
            // The negative offset nudges the thin plus glyph up by 1dp.
            Text("+", fontSize = 30.sp, fontWeight = FontWeight.Thin, modifier = Modifier.offset(y = (-1).dp))
        }
    }
}

suspend fun dismissTodoHint(store: CrossDeviceStore) = store.dismiss(CrossDeviceStore.SCENE_TODO)

/**
 * Forwards to the model's loadMore. It is called from the footer's LaunchedEffect.
 */
fun loadMoreTodos(viewModel: TodoListViewModel) = viewModel.loadMore()

@Composable
private fun LoadingRow() {
    // Fills its parent with vertical padding so the spinner sits centred in the list area.
    Box(Modifier.fillMaxSize().padding(vertical = 40.dp), contentAlignment = Alignment.Center) {
        CircularProgressIndicator(Modifier.size(24.dp), color = Primary, strokeWidth = 2.dp)
    }
}

@Composable
private fun TodoItemRow(item: TodoItem, viewModel: TodoListViewModel, onTodoClick: (Long) -> Unit) {
    // The row shows its own loading state while the model lists this item's id as being saved, for
    // example during a toggle.
    val saving = viewModel.savingIds.contains(item.id)
    val onToggle = remember(viewModel, item) {
        { viewModel.toggle(item) }
    }
    val onClick = remember(onTodoClick, item) {
        { onTodoClick(item.id) }
    }
    TodoRow(item = item, isLoading = saving, showMatter = true, onToggle = onToggle, onClick = onClick)
}
