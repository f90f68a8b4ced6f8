/*
 * Fills the main screen's modal drawer with a close control, a profile header and app-level
 * entries, with logout kept at the bottom. Every action is a caller-supplied callback, and the
 * drawer holds no state. A null userInfo still renders a header: a fallback name, an avatar
 * initial taken from that name, and no firm or phone lines.
 */
package com.ralreza.richlegai.ui.profile

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.HelpOutline
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralreza.richlegai.model.UserInfo
import com.ralreza.richlegai.ui.components.UserAvatar
import com.ralreza.richlegai.ui.theme.BgCard
import com.ralreza.richlegai.ui.theme.StatusOverdueText
import com.ralreza.richlegai.ui.theme.TextPrimary
import com.ralreza.richlegai.ui.theme.TextSecondary

/** Side drawer of the main screen: the signed-in user and the app-level entries. */
@Composable
fun DrawerContent(
    userInfo: UserInfo?,
    onLogout: () -> Unit,
    onAboutClick: () -> Unit,
    onSettingsClick: () -> Unit,
    onFeedbackClick: () -> Unit,
    onHelpClick: () -> Unit,
    onCloseClick: () -> Unit,
) {
    ModalDrawerSheet(drawerContainerColor = BgCard) {
        // The weighted spacer takes all the width the icon does not, placing the close button at
        // the top right.
        Row(Modifier.fillMaxWidth().padding(start = 20.dp, top = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            Spacer(Modifier.weight(1f))
            IconButton(onClick = onCloseClick) { Icon(Icons.Default.Close, "关闭", tint = TextSecondary) }
        }
        Row(Modifier.fillMaxWidth().padding(horizontal = 20.dp), verticalAlignment = Alignment.CenterVertically) {
            // A null nickname and a blank one both fall back to the default title. name is
            // therefore never empty, so take(1) always yields one character for the avatar's
            // fallback text.
            val name = userInfo?.nickname?.takeIf { it.isNotBlank() } ?: "律师"
            // The avatar gets the image URL, possibly null, and the first character of name as
            // fallback text.
            UserAvatar(imageUrl = userInfo?.avatar, fallbackText = name.take(1), size = 48.dp, fontSize = 20.sp)
            Spacer(Modifier.width(12.dp))
            Column {
                Text(name, color = TextPrimary, fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
                // The firm and mobile lines are each skipped when null or blank, so the header can
                // shrink to the name alone.
                userInfo?.lawFirmName?.takeIf { it.isNotBlank() }?.let { Text(it, color = TextSecondary, fontSize = 13.sp) }
                userInfo?.mobile?.takeIf { it.isNotBlank() }?.let { Text(it, color = TextSecondary, fontSize = 13.sp) }
            }
        }
        Spacer(Modifier.height(16.dp))
        HorizontalDivider()
        DrawerRow(Icons.Default.Settings, "设置", onSettingsClick)
        DrawerRow(Icons.Default.Info, "关于", onAboutClick)
        DrawerRow(Icons.AutoMirrored.Filled.HelpOutline, "帮助 · 电脑端", onHelpClick)
        DrawerRow(Icons.Default.Email, "意见反馈", onFeedbackClick)
        // The sheet's content is a column, so this weighted spacer takes the leftover height and
        // pushes the divider and logout row to the bottom.
        Spacer(Modifier.weight(1f))
        HorizontalDivider()
        // The tint colours both the icon and the label of the logout row. The other rows use the
        // TextPrimary default.
        DrawerRow(Icons.AutoMirrored.Filled.Logout, "退出登录", onLogout, StatusOverdueText)
        Spacer(Modifier.height(16.dp))
    }
}

/**
 * clickable comes before padding, so the whole padded row, not just the icon and text, responds to
 * taps. The icon has no content description because the label beside it names the entry.
 */
@Composable
private fun DrawerRow(icon: ImageVector, label: String, onClick: () -> Unit, tint: androidx.compose.ui.graphics.Color = TextPrimary) {
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 20.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(icon, null, tint = tint)
        Spacer(Modifier.width(16.dp))
        Text(label, color = tint, fontSize = 15.sp)
    }
}
