/*
 * Shows the document list for one case, driven entirely by a CaseDocumentTreeViewModel that holds
 * the loaded docs, the grouping by category, the selected authorship segment and the set of
 * collapsed categories. The screen picks one of three bodies: a skeleton while the first load
 * runs, an error view with retry when that load fails, or the content. The content is an
 * authorship segmented bar above either an empty message or a lazy list of a tool row plus one
 * collapsible card per category. Taps only call view-model methods such as selectAuthorship,
 * toggleCategory, setAllExpanded and load. Opening a document is handed to the caller through
 * onOpenDocument, together with its type label.
 */
package com.ralreza.richlegai.ui.cases

import androidx.compose.foundation.background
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
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ralreza.richlegai.model.CaseDocumentListItem
import com.ralreza.richlegai.ui.components.SkeletonBlock
import com.ralreza.richlegai.ui.theme.BgCard
import com.ralreza.richlegai.ui.theme.BgPage
import com.ralreza.richlegai.ui.theme.Primary
import com.ralreza.richlegai.ui.theme.Separator
import com.ralreza.richlegai.ui.theme.TextPrimary
import com.ralreza.richlegai.ui.theme.TextSecondary
import com.ralreza.richlegai.ui.theme.TextTertiary

/**
 * 案卷文书清单：归属分段 + 工具行 + 分类折叠卡片列表；顶栏支持 onBack 返回。
 */
@Composable
fun CaseDocumentTreeScreen(
    viewModel: CaseDocumentTreeViewModel,
    onOpenDocument: (CaseDocumentListItem, String) -> Unit,
    onBack: () -> Unit,
) {
    // The skeleton and error bodies are chosen only while docs is empty. A reload or a failure
    // after data has arrived keeps the existing list on screen instead of blanking it.
    Scaffold(
        containerColor = BgPage,
        topBar = {
            CenterAlignedTopAppBar(
                title = { Text("案卷文书清单", fontSize = 17.sp, fontWeight = FontWeight.Bold) },
                navigationIcon = {
                    IconButton(onBack) {
                        Icon(Icons.AutoMirrored.Default.ArrowBack, contentDescription = "返回")
                    }
                },
                colors = TopAppBarDefaults.centerAlignedTopAppBarColors(containerColor = BgPage),
            )
        },
    ) { padding ->
        if (viewModel.isLoading && viewModel.docs.isEmpty()) TreeSkeleton(Modifier.padding(padding))
        else if (viewModel.errorMessage != null && viewModel.docs.isEmpty()) {
            // The !! relies on the null check in the condition just above. Retry simply calls load
            // again.
            ErrorState(Modifier.padding(padding), viewModel.errorMessage!!) { viewModel.load() }
        } else {
            Column(Modifier.padding(padding).fillMaxSize()) {
                AuthorshipSegmented(viewModel)
                // weight(1f) gives the empty state or the list all the height left below the
                // segmented bar. The empty state shows when the selected authorship has no groups,
                // even though docs for other segments exist.
                if (viewModel.groups.isEmpty()) Box(Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.TopStart) {
                    // The selected segment's label is prefixed to the message, so a segment
                    // labelled X reads "X暂无文书".
                    EmptyPerAuthorship(viewModel.selected.label)
                }
                else LazyColumn(
                    Modifier.weight(1f).fillMaxWidth(),
                    contentPadding = PaddingValues(start = 20.dp, top = 4.dp, end = 20.dp, bottom = 32.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // The tool row is the first lazy item, so it scrolls away with the cards
                    // rather than staying pinned.
                    item { ToolRow(viewModel) }
                    // Items are keyed by category, so each category may appear in at most one
                    // group; LazyColumn rejects duplicate keys. A category counts as expanded
                    // unless it is in collapsed, so categories start open by default. orEmpty
                    // turns a missing type label into "", which the row treats as no tag.
                    items(viewModel.groups, key = { it.category }) { group ->
                        CategoryGroupCard(
                            group = group,
                            expanded = group.category !in viewModel.collapsed,
                            onToggle = { viewModel.toggleCategory(group.category) },
                            labelOf = { viewModel.typeLabel(it).orEmpty() },
                            onOpen = onOpenDocument,
                        )
                    }
                }
            }
        }
    }
}

/** 归属分段胶囊，带各段计数。 */
@Composable
private fun AuthorshipSegmented(viewModel: CaseDocumentTreeViewModel) {
    // The grey track with 2dp inner padding and 2dp gaps lets the selected white pill look inset.
    Row(
        Modifier
            .padding(horizontal = 16.dp).padding(top = 8.dp, bottom = 6.dp)
            .fillMaxWidth()
            .background(Color(0xFFEDEDF0), RoundedCornerShape(9.dp))
            .padding(2.dp),
        horizontalArrangement = Arrangement.spacedBy(2.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Each segment gets an equal share of the width through weight(1f). It counts as selected
        // when it equals viewModel.selected.
        viewModel.segments.forEach { seg ->
            val selected = (seg == viewModel.selected)
            Row(
                Modifier
                    .weight(1f)
                    .background(if (selected) BgCard else Color.Transparent, RoundedCornerShape(7.dp))
                    .clickable { viewModel.selectAuthorship(seg) }
                    .padding(vertical = 7.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(seg.label, fontSize = 14.sp, color = if (selected) TextPrimary else TextSecondary, fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Medium)
                val count = viewModel.segmentCount(seg)
                // A zero count hides the badge. A non-zero count takes the segment's own tint only
                // while that segment is selected.
                if (count > 0) {
                    Spacer(Modifier.size(5.dp))
                    Text("$count", fontSize = 11.sp, color = if (selected) seg.tint else TextTertiary, fontWeight = FontWeight.SemiBold)
                }
            }
        }
    }
}

/** 工具行：统计数量，并可全部展开/折叠。 */
@Composable
private fun ToolRow(viewModel: CaseDocumentTreeViewModel) {
    Row(Modifier.fillMaxWidth().padding(top = 4.dp), verticalAlignment = Alignment.CenterVertically) {
        // The summary reads, for example, "共 12 份 · 3 类" for 12 documents in scope spread over 3
        // category groups.
        Text("共 ${viewModel.scopedCount} 份 · ${viewModel.groups.size} 类", fontSize = 13.sp, color = TextTertiary)
        Spacer(Modifier.weight(1f))
        // all is read once during composition, and a tap requests the opposite state. While every
        // category is expanded, the label offers to collapse them all, and otherwise it offers to
        // expand them all.
        val all = viewModel.allExpanded
        Text(if (all) "全部折叠" else "全部展开", fontSize = 13.sp, color = Primary, fontWeight = FontWeight.Medium,
            modifier = Modifier.clickable { viewModel.setAllExpanded(!all) })
    }
}

/** 分类折叠卡片：标题行可点击切换展开，展开后列出该类文书。 */
@Composable
fun CategoryGroupCard(
    group: CaseDocumentTreeViewModel.CategoryGroup,
    expanded: Boolean,
    onToggle: () -> Unit,
    labelOf: (CaseDocumentListItem) -> String,
    onOpen: (CaseDocumentListItem, String) -> Unit,
) {
    Column(Modifier.fillMaxWidth().background(BgCard, RoundedCornerShape(12.dp))) {
        // The whole header row is the toggle target. heightIn keeps it at least 46dp tall for
        // touch.
        Row(
            Modifier
                .fillMaxWidth()
                .clickable(onClick = onToggle)
                .heightIn(min = 46.dp)
                .padding(horizontal = 16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(group.category.label, fontSize = 15.sp, fontWeight = FontWeight.SemiBold, color = TextPrimary)
            Spacer(Modifier.weight(1f))
            Text("${group.docs.size}", fontSize = 13.sp, color = TextTertiary, fontWeight = FontWeight.Medium)
            Spacer(Modifier.size(8.dp))
            // The same down arrow is reused and rotated by -90 degrees when collapsed, so it
            // points right.
            Icon(
                Icons.Default.KeyboardArrowDown,
                contentDescription = if (expanded) "折叠" else "展开",
                tint = TextTertiary,
                modifier = Modifier.size(18.dp).rotate(if (expanded) 0f else -90f),
            )
        }
        // Collapsed cards render only the header, so no document rows are composed for them.
        if (expanded) {
            HorizontalDivider(color = Separator)
            // A divider follows every row except the last: with 3 docs, index 0 and 1 get one and
            // index 2 does not.
            group.docs.forEachIndexed { index, doc ->
                val tag = labelOf(doc)
                // The click callback calls labelOf again at tap time instead of reusing tag, so it
                // passes the label current when tapped.
                DocLeafRow(doc, tag, index < group.docs.size - 1) { onOpen(doc, labelOf(doc)) }
            }
        }
    }
}

/** 文书行：名称 + 标签 + 多版本角标 + 箭头。 */
@Composable
private fun DocLeafRow(item: CaseDocumentListItem, tag: String, showDivider: Boolean, onClick: () -> Unit) {
    Column {
        Row(
            Modifier
                .fillMaxWidth()
                .clickable(onClick = onClick)
                .padding(horizontal = 18.dp, vertical = 11.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(Modifier.weight(1f)) {
                Text(
                    text = item.name,
                    fontSize = 15.sp,
                    color = TextPrimary,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
                // The tag line and its 6dp spacer are added only when there is a non-empty tag or
                // a version mark, so plain rows stay compact.
                if ((tag.isNotEmpty()) || item.isMultiVersion) {
                    Spacer(Modifier.height(6.dp))
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(7.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        if (tag.isNotEmpty()) DocTag(tag, TextSecondary)
                        // A multi-version item with no currentVersionNo is shown as version 1.
                        if (item.isMultiVersion) VersionMark(item.currentVersionNo ?: 1)
                    }
                }
            }
            Spacer(Modifier.size(10.dp))
            Icon(Icons.AutoMirrored.Default.KeyboardArrowRight, contentDescription = null, tint = TextTertiary, modifier = Modifier.size(18.dp))
        }
        // The divider starts 18dp in so it lines up with the text rather than the card edge.
        if (showDivider) HorizontalDivider(modifier = Modifier.padding(start = 18.dp), color = Separator)
    }
}

@Composable
private fun EmptyPerAuthorship(label: String) {
    // The empty state is placed 40dp below the segmented bar and centred horizontally.
    Column(Modifier.fillMaxSize().padding(top = 40.dp), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
        Box(
            Modifier.size(56.dp).background(Primary.copy(alpha = 0.1f), RoundedCornerShape(14.dp)),
            contentAlignment = Alignment.Center,
        ) {
            Text("书", color = Primary, fontWeight = FontWeight.SemiBold, fontSize = 24.sp)
        }
        Spacer(Modifier.height(12.dp))
        Text("${label}暂无文书", fontSize = 15.sp, color = TextSecondary)
        Spacer(Modifier.height(6.dp))
        // The hint points the user at the segmented bar above, because only the current authorship
        // is empty.
        Text("切换上方归属查看其他各方文书材料", fontSize = 13.sp, color = TextTertiary, modifier = Modifier.padding(horizontal = 48.dp))
    }
}

@Composable
private fun ErrorState(modifier: Modifier, message: String, onRetry: () -> Unit) {
    // The error view fills the padded area and centres the message above a filled retry button.
    Column(modifier.fillMaxSize(), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
        Text(message, fontSize = 14.sp, color = TextSecondary)
        Spacer(Modifier.height(12.dp))
        // clickable is applied before background and padding, so the tap area covers the padded
        // button.
        Box(
            Modifier
                .clickable(onClick = onRetry)
                .background(Primary, RoundedCornerShape(8.dp))
                .padding(horizontal = 20.dp, vertical = 8.dp),
        ) {
            Text("重试", fontSize = 14.sp, color = Color.White, fontWeight = FontWeight.Medium)
        }
    }
}

/** 加载骨架屏。 */
@Composable
private fun TreeSkeleton(modifier: Modifier) {
    // The skeleton mimics the real layout: a row of four pill placeholders standing in for the
    // segments, then three cards. Each card has a header line with a title and a count, and two
    // text lines.
    Column(modifier.fillMaxSize().padding(horizontal = 20.dp)) {
        Spacer(Modifier.height(12.dp))
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(2.dp)) {
            repeat(4) { SkeletonBlock(width = 72.dp, height = 34.dp, radius = 9.dp) }
        }
        Spacer(Modifier.height(16.dp))
        repeat(3) {
            Column(
                Modifier.fillMaxWidth().background(BgCard, RoundedCornerShape(12.dp)).padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    SkeletonBlock(width = 88.dp, height = 15.dp)
                    Spacer(Modifier.weight(1f))
                    SkeletonBlock(width = 16.dp, height = 13.dp)
                }
                SkeletonBlock(width = 200.dp, height = 14.dp)
                SkeletonBlock(width = 150.dp, height = 14.dp)
            }
            Spacer(Modifier.height(12.dp))
        }
    }
}
