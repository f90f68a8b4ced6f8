/*
 * Holds fixed Compose content for the account-deletion screen: a back icon, the labels of the two
 * dialog buttons, the dialog's title and body, and a warning card. The two button labels take
 * RowScope as their receiver, so they fit a slot whose content runs in a row. The other pieces
 * take no receiver. All colors come from shared theme constants, and the deletion-related text is
 * drawn in the overdue-status color.
 */
package com.ralreza.richlegai.ui.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ralreza.richlegai.ui.theme.StatusOverdueText
import com.ralreza.richlegai.ui.theme.TextPrimary
import com.ralreza.richlegai.ui.theme.TextSecondary

/**
 * Nothing here captures state, so each lambda is built once and reused by every composition.
 */
internal object ComposableSingletonsDeleteAccountScreen {
    // Back arrow icon of the top bar
    internal val backIcon: @Composable () -> Unit =
            @Composable {
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                    contentDescription = "返回",
                    tint = TextPrimary,
                )
            }

    /**
     * Cancel label in the secondary text color. Its body never uses the RowScope receiver, which
     * only matches the signature of a row-based slot.
     */
    internal val cancelText: @Composable RowScope.() -> Unit =
            @Composable {
                Text(text = "取消", color = TextSecondary)
            }

    /**
     * Confirm label in the overdue-status color and semibold weight, which sets the destructive
     * choice apart from the plain cancel label.
     */
    internal val confirmText: @Composable RowScope.() -> Unit =
            @Composable {
                Text(
                    text = "确认注销",
                    color = StatusOverdueText,
                    fontWeight = FontWeight.SemiBold,
                )
            }

    /**
     * Dialog title, asking whether to delete the account.
     */
    internal val dialogTitle: @Composable () -> Unit =
            @Composable {
                Text(text = "确认注销账号？", fontWeight = FontWeight.SemiBold)
            }

    /**
     * Dialog body stating the 14-day cooling-off period and the permanent loss of data afterwards.
     * The warning card states the same period, so keep both texts in step.
     */
    internal val dialogText: @Composable () -> Unit =
            @Composable {
                Text(text = "注销后进入 14 天冷静期，期满数据将被永久删除且无法恢复。确定继续吗？")
            }

    /**
     * Warning content: a 15sp headline over a 13sp explanation, in a Column padded 16dp on every
     * side. It draws no card surface itself, so any background comes from where it is placed.
     */
    internal val warningCard: @Composable () -> Unit =
            @Composable {
                Column(
                    modifier = Modifier.padding(all = 16.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    Text(
                        text = "注销后账号将进入 14 天冷静期",
                        color = StatusOverdueText,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                    // 8dp gap between the headline and the explanation.
                    Spacer(modifier = Modifier.height(8.dp))
                    // Tells the user that logging in again within the period undoes the deletion.
                    Text(
                        text = "冷静期内重新登录可自动撤销注销；期满后账号及关联数据将被永久删除，无法恢复。请谨慎操作。",
                        color = TextSecondary,
                        fontSize = 13.sp,
                    )
                }
            }
}
