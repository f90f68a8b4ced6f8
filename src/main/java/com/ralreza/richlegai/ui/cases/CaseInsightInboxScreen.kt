/*
 * Renders one case's insight inbox from the state of CaseInsightInboxViewModel. The screen picks
 * one of four views: a skeleton, an error with retry, an empty placeholder, or a list of insight
 * cards. Each card gets its style from the insight type string and has two buttons that send
 * "dismiss" or "adopt" back through the view model's run. The view model's busy map, keyed by
 * insight id, tells each card which action is in flight. One-shot messages are shown as snackbars
 * and then handed back through consumeMessage.
 */
package com.ralreza.richlegai.ui.cases

import androidx.compose.animation.animateContentSize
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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ralreza.richlegai.model.Insight
import com.ralreza.richlegai.ui.components.SkeletonBlock
import com.ralreza.richlegai.ui.theme.BgCard
import com.ralreza.richlegai.ui.theme.BgPage
import com.ralreza.richlegai.ui.theme.Primary
import com.ralreza.richlegai.ui.theme.Separator
import com.ralreza.richlegai.ui.theme.StatusDoneBg
import com.ralreza.richlegai.ui.theme.StatusDoneText
import com.ralreza.richlegai.ui.theme.StatusOverdueBg
import com.ralreza.richlegai.ui.theme.StatusOverdueText
import com.ralreza.richlegai.ui.theme.StatusPendingBg
import com.ralreza.richlegai.ui.theme.StatusPendingText
import com.ralreza.richlegai.ui.theme.StatusProgressBg
import com.ralreza.richlegai.ui.theme.StatusProgressText
import com.ralreza.richlegai.ui.theme.TabCases
import com.ralreza.richlegai.ui.theme.TextPrimary
import com.ralreza.richlegai.ui.theme.TextSecondary
import com.ralreza.richlegai.ui.theme.TextTertiary

@Composable
fun CaseInsightInboxScreen(viewModel: CaseInsightInboxViewModel, onBack: () -> Unit) {
    val snackbar = remember { SnackbarHostState() }
    // Keyed on the message value, so each new message restarts the effect. showSnackbar suspends
    // until the snackbar is dismissed or times out, so consumeMessage runs only after the user has
    // had the chance to see it.
    LaunchedEffect(viewModel.message) {
        viewModel.message?.let {
            snackbar.showSnackbar(it)
            viewModel.consumeMessage()
        }
    }

    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = { Text("本案洞察", fontWeight = FontWeight.SemiBold) },
                navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "返回") } },
                colors = TopAppBarDefaults.centerAlignedTopAppBarColors(containerColor = BgPage),
            )
        },
        snackbarHost = { SnackbarHost(snackbar) },
        containerColor = BgPage,
    ) { padding ->
        when {
            // The order of branches matters. The skeleton and the error view replace the content
            // only while the list is empty. For example, with isLoading true and three insights
            // already loaded, the list stays on screen rather than flashing back to the skeleton.
            viewModel.isLoading && viewModel.insights.isEmpty() -> InsightSkeleton(Modifier.padding(padding))
            viewModel.errorMessage != null && viewModel.insights.isEmpty() -> ErrorState(
                Modifier.padding(padding),
                viewModel.errorMessage!!,
                { viewModel.load() },
            )
            viewModel.insights.isEmpty() -> EmptyInsightState(Modifier.padding(padding))
            else -> LazyColumn(
                modifier = Modifier
                    .padding(padding)
                    .fillMaxSize(),
                contentPadding = PaddingValues(20.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // A single header item sits above the cards and scrolls with them, so the 12dp
                // spacing also separates it from the first card.
                item {
                    Text(
                        text = "AI 基于本案事实给出待处理建议",
                        color = TextTertiary,
                        fontSize = 12.sp,
                        modifier = Modifier.padding(bottom = 8.dp),
                    )
                }
                // Keying by insight id keeps per-item state, such as the remembered lambda and
                // animateContentSize, tied to the same insight when the list is reordered or
                // shrinks. Compose's LazyColumn requires these keys to be unique within the list.
                items(viewModel.insights.size, key = { viewModel.insights[it].id }) { index ->
                    val insight = viewModel.insights[index]
                    // Null means nothing is running for this insight. Otherwise it holds the
                    // action string that was passed to run, which drives the card's loading and
                    // disabled states.
                    val busyAction = viewModel.busy[insight.id]
                    // Remembered against the view model and the insight, so the card receives the
                    // same callback instance across recompositions until either of them changes.
                    val onAction = remember(viewModel, insight) {
                        { action: String -> viewModel.run(insight, action) }
                    }
                    InsightCard(insight, busyAction, onAction)
                }
            }
        }
    }
}

/**
 * Lays out one insight as a category pill, a title, an optional description, an optional reasoning
 * section and a row of two equal-width buttons. The action parameter is the in-flight action for
 * this insight, or null when none is running.
 */
@Composable
fun InsightCard(
    insight: Insight,
    action: String?,
    onAction: (String) -> Unit,
) {
    // A null or unrecognised insightType still yields a style, through the else branch of
    // categoryOf.
    val style = insight.insightType.categoryOf()
    Column(
        Modifier
            .fillMaxWidth()
            .animateContentSize()
            .background(BgCard, RoundedCornerShape(12.dp))
            .padding(16.dp),
    ) {
        // RoundedCornerShape(50) rounds by half the height, which turns the pill into a capsule.
        // The dot and the label share the category's foreground colour.
        Row(
            Modifier
                .clip(RoundedCornerShape(50))
                .background(style.background)
                .padding(horizontal = 10.dp, vertical = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(5.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(Modifier.size(6.dp).clip(CircleShape).background(style.foreground))
            Text(style.label, color = style.foreground, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
        }
        // A missing title is shown as "-", so the card never collapses to just the pill.
        Text(
            text = insight.title ?: "-",
            color = TextPrimary,
            fontSize = 15.sp,
            fontWeight = FontWeight.Medium,
            modifier = Modifier.padding(top = 11.dp),
        )
        // Null, empty or whitespace-only descriptions produce no Text at all, so no top padding is
        // left behind.
        insight.description?.takeIf { it.isNotBlank() }?.let {
            Text(it, color = TextSecondary, fontSize = 13.5.sp, modifier = Modifier.padding(top = 5.dp))
        }
        // The spacer, divider and "分析" row appear only when there is non-blank reasoning. This
        // keeps cards without reasoning compact, and animateContentSize smooths the height change
        // when it appears.
        insight.reasoning?.takeIf { it.isNotBlank() }?.let {
            Spacer(Modifier.height(12.dp))
            HorizontalDivider(color = Separator)
            Row(
                Modifier.padding(top = 12.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                Text("分析", color = TextSecondary, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                Text(it, color = TextTertiary, fontSize = 13.sp)
            }
        }
        Row(
            Modifier.padding(top = 14.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Both buttons are disabled whenever any action is running, but only the one whose
            // string matches shows a spinner. For example, with action "adopt", the dismiss button
            // is dimmed and inert, while the adopt button is inert but keeps full opacity and
            // shows the spinner.
            ActionButton("忽略", isPrimary = false, loading = action == "dismiss", disabled = action != null, modifier = Modifier.weight(1f)) {
                onAction("dismiss")
            }
            ActionButton("采纳并转为待办", isPrimary = true, loading = action == "adopt", disabled = action != null, modifier = Modifier.weight(1f)) {
                onAction("adopt")
            }
        }
    }
}

/**
 * Draws a fixed-height pill button with a filled primary style or an outlined secondary style.
 * Tapping is ignored while disabled.
 */
@Composable
private fun ActionButton(
    text: String,
    isPrimary: Boolean,
    loading: Boolean,
    disabled: Boolean,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    // Clipping comes before the background, so the filled colour and the click ripple both follow
    // the 9dp rounded corners. The horizontal padding comes last, so it pads the content without
    // shrinking the clickable area.
    Row(
        modifier = modifier
            .height(38.dp)
            .clip(RoundedCornerShape(9.dp))
            .then(
                if (isPrimary) {
                    Modifier.background(Primary)
                } else {
                    Modifier.border(0.5.dp, Separator, RoundedCornerShape(9.dp))
                },
            )
            // Dim the button that is not the one in progress while an action runs
            .alpha(if (disabled && !loading) 0.55f else 1f)
            .clickable(enabled = !disabled, onClick = onClick)
            .padding(horizontal = 12.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The spinner takes the same colour as the label for each style, and the 6dp spacer keeps
        // it apart from the text.
        if (loading) {
            CircularProgressIndicator(Modifier.size(14.dp), color = if (isPrimary) Color.White else TextSecondary, strokeWidth = 2.dp)
            Spacer(Modifier.size(6.dp))
        }
        Text(
            text,
            color = if (isPrimary) Color.White else TextSecondary,
            fontSize = 14.sp,
            fontWeight = FontWeight.SemiBold,
        )
    }
}

/**
 * Shown when loading has finished with no error and no insights. It centres an icon-like badge, a
 * heading and an explanatory line in the available space.
 */
@Composable
private fun EmptyInsightState(modifier: Modifier) {
    Column(
        modifier = modifier.fillMaxSize(),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        Box(
            modifier = Modifier
                .size(60.dp)
                .background(TabCases.copy(alpha = 0.12f), RoundedCornerShape(16.dp)),
            contentAlignment = Alignment.Center,
        ) {
            Text("察", color = TabCases, fontSize = 28.sp, fontWeight = FontWeight.SemiBold)
        }
        Spacer(Modifier.height(14.dp))
        Text("暂无待处理洞察", color = TextPrimary, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
        Spacer(Modifier.height(6.dp))
        Text(
            "AI 会持续分析本案件，有新的待采纳建议时将在此呈现",
            color = TextTertiary,
            fontSize = 14.sp,
            modifier = Modifier.padding(horizontal = 48.dp),
        )
    }
}

/**
 * Shows the error text with a retry control. In this screen, onRetry calls viewModel.load().
 */
@Composable
private fun ErrorState(modifier: Modifier, message: String, onRetry: () -> Unit) {
    Column(modifier = modifier.fillMaxSize(), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Center) {
        Text(message, color = TextSecondary, fontSize = 14.sp)
        Spacer(Modifier.height(12.dp))
        // The clickable is applied before the background and without a clip, so the whole padded
        // box responds to taps and the ripple is not rounded to the 8dp corners.
        Box(
            Modifier
                .clickable(onClick = onRetry)
                .background(Primary, RoundedCornerShape(8.dp))
                .padding(horizontal = 20.dp, vertical = 8.dp),
        ) {
            Text("重试", color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Medium)
        }
    }
}

/**
 * Placeholder for the first load that mirrors the real layout. A 220dp line stands for the header
 * text, and each of the three cards has a pill-sized block, two text lines and two 38dp button
 * blocks with the same 9dp radius as ActionButton.
 */
@Composable
private fun InsightSkeleton(modifier: Modifier) {
    Column(modifier = modifier.fillMaxSize().padding(20.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        SkeletonBlock(220.dp, 12.dp)
        repeat(3) {
            Column(
                Modifier
                    .fillMaxWidth()
                    .background(BgCard, RoundedCornerShape(12.dp))
                    .padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                SkeletonBlock(84.dp, 22.dp, radius = 11.dp)
                SkeletonBlock(240.dp, 14.dp)
                SkeletonBlock(200.dp, 14.dp)
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                    SkeletonBlock(140.dp, 38.dp, radius = 9.dp)
                    SkeletonBlock(140.dp, 38.dp, radius = 9.dp)
                }
            }
        }
    }
}

/**
 * Maps an insight type string to a label and a foreground/background colour pair by exact,
 * case-sensitive match. A null receiver, or any type not listed, falls through to the else style.
 * For example, "STALE_TASK" gets the first style, which uses colour literals, while "RISK_WARNING"
 * gets the overdue theme colours.
 */
private fun String?.categoryOf(): CategoryStyle = when (this) {
    "SOP_PHASE_OVERDUE", "OVERDUE_UNHANDLED", "HANDLING_DEADLINE_FOLLOWUP", "AI_INSIGHT_DEADLINE", "DEADLINE_APPROACHING", "STALE_MATTER", "STALE_TASK" ->
        CategoryStyle("期限提醒", Color(0xFFC2410C), Color(0xFFFFF1E9))
    "RISK_WARNING" -> CategoryStyle("风险提示", StatusOverdueText, StatusOverdueBg)
    "DATA_INCONSISTENT", "DATA_INCOMPLETE", "AI_INSIGHT_COMPLETENESS" ->
        CategoryStyle("材料缺漏", StatusPendingText, StatusPendingBg)
    "AI_INSIGHT_CRM", "CRM_FOLLOWUP", "ENGAGEMENT_RENEWAL" -> CategoryStyle("客户提醒", StatusDoneText, StatusDoneBg)
    else -> CategoryStyle("程序建议", StatusProgressText, StatusProgressBg)
}
