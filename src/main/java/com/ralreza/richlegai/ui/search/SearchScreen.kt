package com.ralreza.richlegai.ui.search

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel

import com.ralreza.richlegai.model.Client
import com.ralreza.richlegai.model.Matter
import com.ralreza.richlegai.model.TodoItem
import com.ralreza.richlegai.ui.theme.BgCard
import com.ralreza.richlegai.ui.theme.BgPage
import com.ralreza.richlegai.ui.theme.Primary
import com.ralreza.richlegai.ui.theme.Separator
import com.ralreza.richlegai.ui.theme.TextPrimary
import com.ralreza.richlegai.ui.theme.TextSecondary
import com.ralreza.richlegai.ui.theme.TextTertiary

/**
 * The model defaults to viewModel(), which scopes it to the nearest ViewModelStoreOwner, but a
 * caller may pass its own instance. Tapping cancel only calls onCancel; the screen does not clear
 * the query itself.
 */
@Composable
fun SearchScreen(
    onCancel: () -> Unit,
    model: SearchViewModel = viewModel(),
) {
    Column(
        Modifier
            .fillMaxSize()
            .background(BgPage),
        verticalArrangement = Arrangement.Top,
    ) {
        Spacer(Modifier.height(54.dp))

        Row(
            modifier = Modifier.fillMaxWidth().height(44.dp).padding(horizontal = 16.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // weight(1f) gives the search box all the width left over after the cancel label and
            // the 12dp gap.
            Row(
                modifier = Modifier
                    .weight(1f).height(36.dp)
                    .background(BgCard, RoundedCornerShape(10.dp))
                    .border(1.dp, Separator, RoundedCornerShape(10.dp))
                    .padding(horizontal = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(
                    Icons.Filled.Search,
                    contentDescription = null,
                    tint = TextTertiary,
                    modifier = Modifier.size(18.dp),
                )
                Spacer(Modifier.width(8.dp))
                // The field is fully controlled: it always shows model.query, so typed text
                // appears only if onQueryChange actually updates query.
                BasicTextField(
                    value = model.query,
                    onValueChange = { model.onQueryChange(it) },
                    textStyle = TextStyle(color = TextPrimary, fontSize = 15.sp),
                    singleLine = true,
                    modifier = Modifier.weight(1f),
                    decorationBox = { inner ->
                        if (model.query.isEmpty()) {
                            // The placeholder is emitted only while the query is empty, before the
                            // field's own inner text.
                            Text("搜索案件、客户、待办…", color = TextTertiary, fontSize = 15.sp)
                        }
                        inner()
                    },
                )
            }
            Text(
                "取消",
                color = Primary,
                fontSize = 15.sp,
                modifier = Modifier.clickable(onClick = onCancel),
            )
        }

        // The hints and all result sections share this one scroll state, so long result lists
        // scroll together as a single page.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp, vertical = 16.dp),
            verticalArrangement = Arrangement.spacedBy(20.dp),
        ) {
            val r = model.results
            // Branch order matters. Loading is checked first, so older results are hidden while a
            // search runs. hasSearched is checked before isEmpty, so the initial empty state shows
            // the prompt rather than the no-results hint.
            when {
                model.isLoading -> CenterHint("搜索中…", loading = true)
                !model.hasSearched -> CenterHint("输入关键词，搜索案件 / 待办 / 客户")
                r.isEmpty -> CenterHint("未找到相关结果")
                else -> {
                    if (r.matters.isNotEmpty()) {
                        SearchSection("案件 (${r.matters.size})") {
                            r.matters.forEach { m -> MatterResultRow(m) }
                        }
                    }
                    if (r.todos.isNotEmpty()) {
                        SearchSection("待办 (${r.todos.size})") {
                            r.todos.forEach { t -> TodoResultRow(t) }
                        }
                    }
                    if (r.clients.isNotEmpty()) {
                        SearchSection("客户 (${r.clients.size})") {
                            r.clients.forEach { c -> ClientResultRow(c) }
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun CenterHint(text: String, loading: Boolean = false) {
    // When loading is true, only the spinner is drawn and the text argument is not shown.
    Box(Modifier.fillMaxWidth().padding(vertical = 48.dp), contentAlignment = Alignment.Center) {
        if (loading) {
            CircularProgressIndicator(modifier = Modifier.size(24.dp), color = Primary, strokeWidth = 2.dp)
        } else {
            Text(text, color = TextTertiary, fontSize = 14.sp)
        }
    }
}

@Composable
private fun MatterResultRow(matter: Matter) {
    // listOfNotNull drops only null parts, so a blank but non-null field still takes a slot
    // between separators.
    SearchResultItem(
        headline = matter.title,
        subtitle = listOfNotNull(matter.matterTypeLabel, matter.causeName, matter.currentPhaseLabel).joinToString(" · "),
    )
}

@Composable
private fun TodoResultRow(item: TodoItem) {
    // Blank parts are dropped here as well as nulls, and the due date keeps only its first 10
    // characters. When neither part remains, the join yields an empty string, and ifBlank replaces
    // it with the no-linked-matter label.
    SearchResultItem(
        headline = item.title,
        subtitle = listOfNotNull(
            item.matterTitle?.takeIf { it.isNotBlank() },
            item.dueDate?.takeIf { it.isNotBlank() }?.let { "截止 ${it.take(10)}" },
        ).joinToString(" · ").ifBlank { "无关联案件" },
    )
}

@Composable
private fun ClientResultRow(client: Client) {
    SearchResultItem(
        headline = client.name,
        subtitle = listOfNotNull(clientTypeLabel(client.clientType), client.mobile?.takeIf { it.isNotBlank() })
            .joinToString(" · "),
    )
}

/**
 * Known codes map to fixed labels. Empty and null both map to null so listOfNotNull omits them,
 * and any other code is shown unchanged.
 */
private fun clientTypeLabel(type: String?): String? = when (type) {
    "NATURAL" -> "自然人"
    "COMPANY" -> "单位"
    "" -> null
    null -> null
    else -> type
}

@Composable
private fun SearchSection(title: String, content: @Composable () -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // The section title carries the item count built by the caller, for example a title ending
        // in (3) for three matches.
        Text(title, color = TextSecondary, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
        content()
    }
}

@Composable
private fun SearchResultItem(headline: String, subtitle: String) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(BgCard, RoundedCornerShape(12.dp))
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Text(headline, color = TextPrimary, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
        // A blank subtitle skips the second line, so a matter or client with no details shows only
        // its headline.
        if (subtitle.isNotBlank()) {
            Text(subtitle, color = TextSecondary, fontSize = 13.sp)
        }
    }
}
