/*
 * Shows the notification centre. All state lives in NotificationViewModel: the screen reads the
 * selected filter, the visible items, the loading flag and the error message. It sends filter
 * changes, mark-all-read and reload requests back. The body below the filter chips is chosen from
 * those values in a fixed order, so data already on screen wins over loading or error states. Each
 * row marks an unread item with a dot.
 */
package com.ralreza.richlegai.ui.notification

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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.ralreza.richlegai.model.NotificationItem
import com.ralreza.richlegai.ui.theme.BgCard
import com.ralreza.richlegai.ui.theme.BgPage
import com.ralreza.richlegai.ui.theme.Primary
import com.ralreza.richlegai.ui.theme.Separator
import com.ralreza.richlegai.ui.theme.StatusOverdueText
import com.ralreza.richlegai.ui.theme.TextPrimary
import com.ralreza.richlegai.ui.theme.TextSecondary
import com.ralreza.richlegai.ui.theme.TextTertiary

/** 通知中心：需行动 / 信息 / 全部 三个筛选，右上角全部已读。 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun NotificationScreen(onBack: () -> Unit, viewModel: NotificationViewModel = viewModel()) {
    // markAllRead is fired from the top bar without waiting for a result. Row dots change only
    // when the view model's visibleItems change.
    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = ComposableSingletonsNotificationScreen.titleLambda,
                navigationIcon = { IconButton(onClick = onBack, content = ComposableSingletonsNotificationScreen.backIconLambda) },
                actions = {
                    TextButton(onClick = { viewModel.markAllRead() }) { Text("全部已读", color = Primary, fontSize = 14.sp) }
                },
                colors = TopAppBarDefaults.centerAlignedTopAppBarColors(containerColor = BgPage),
            )
        },
        containerColor = BgPage,
    ) { padding ->
        Column(Modifier.padding(padding).fillMaxSize()) {
            Row(
                Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 12.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Each chip compares its own label with viewModel.selectedFilter, so these strings
                // must equal the values the view model stores. Any other value leaves no chip
                // highlighted.
                listOf("需行动", "信息", "全部").forEach { filter ->
                    val selected = filter == viewModel.selectedFilter
                    // Unselected chips get a 0.5.dp border drawn over their background. Selected
                    // chips pass an empty Modifier to then and show only the Primary fill.
                    Box(
                        Modifier
                            .background(if (selected) Primary else BgCard, RoundedCornerShape(16.dp))
                            .then(if (!selected) Modifier.border(0.5.dp, Separator, RoundedCornerShape(16.dp)) else Modifier)
                            .clickable { viewModel.selectFilter(filter) }
                            .padding(horizontal = 15.dp, vertical = 6.dp),
                    ) {
                        Text(
                            filter,
                            color = if (selected) Color.White else TextSecondary,
                            fontSize = 13.sp,
                            fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Medium,
                        )
                    }
                }
            }
            // visibleItems is read once into a local, so every branch below tests the same list.
            val items = viewModel.visibleItems
            // Branches are checked top to bottom, and loading and error take over only when the
            // list is empty. A reload, or a failed reload, with items already shown keeps the
            // list. During a first load nothing is drawn under the chips. With isLoading false, an
            // error set and no items, the error text and a retry that calls load are shown instead
            // of the empty message.
            when {
                viewModel.isLoading && items.isEmpty() -> Unit
                viewModel.errorMessage != null && items.isEmpty() ->
                    CenterText(viewModel.errorMessage!!) { viewModel.load() }
                items.isEmpty() -> CenterText("暂无通知", null)
                else -> LazyColumn(
                    Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(start = 20.dp, end = 20.dp, bottom = 32.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    // Items are passed without a key, so rows are tracked by position.
                    items(items) { NotificationRow(it) }
                }
            }
        }
    }
}

/**
 * One card per notification: an 8.dp dot beside a column of title, optional body and optional
 * time. A null or blank body adds nothing. A time is shown whenever it is non-null.
 */
@Composable
private fun NotificationRow(item: NotificationItem) {
    Row(
        Modifier.fillMaxWidth().background(BgCard, RoundedCornerShape(12.dp)).padding(16.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Unread dot; read items keep the space so titles stay aligned.
        Box(
            Modifier.padding(top = 6.dp).size(8.dp)
                .background(if (item.isRead) Color.Transparent else StatusOverdueText, CircleShape)
        )
        Spacer(Modifier.width(10.dp))
        Column(Modifier.weight(1f)) {
            Text(item.title, color = TextPrimary, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
            item.content?.takeIf { it.isNotBlank() }?.let {
                Text(it, color = TextSecondary, fontSize = 13.sp, modifier = Modifier.padding(top = 4.dp))
            }
            item.time?.let { Text(it, color = TextTertiary, fontSize = 12.sp, modifier = Modifier.padding(top = 6.dp)) }
        }
    }
}

/**
 * Centres a message in the space left under the chips. The retry button appears only when onRetry
 * is given, so the empty state passes null and shows plain text.
 */
@Composable
private fun CenterText(text: String, onRetry: (() -> Unit)?) {
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Text(text, color = TextTertiary, fontSize = 14.sp)
            onRetry?.let { TextButton(onClick = it) { Text("重试", color = Primary) } }
        }
    }
}
