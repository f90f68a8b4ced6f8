/*
 * Holds the main screen's icon slots as composable lambdas, each drawing a 22 dp Material icon
 * with a Chinese content description for accessibility. Because they are vals of an object, each
 * lambda is built once and the same instance is reused on every recomposition. The notifications
 * lambda takes a BoxScope receiver so it fits slots whose content runs inside a box.
 */
package com.ralreza.richlegai.ui.main

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ralreza.richlegai.ui.theme.TabSchedule
import com.ralreza.richlegai.ui.theme.TextPrimary

object ComposableSingletonsMainScreen {
    /**
     * Tinted with TabSchedule to match its tab, unlike the TextPrimary icons.
     */
    val newScheduleIcon: @Composable () -> Unit = {
        Icon(
            Icons.Default.Add,
            contentDescription = "新建日程",
            modifier = Modifier.size(22.dp),
            tint = TabSchedule
        )
    }

    /**
     * Plain search icon in the neutral TextPrimary tint.
     */
    val searchIcon: @Composable () -> Unit = {
        Icon(
            Icons.Default.Search,
            contentDescription = "搜索",
            modifier = Modifier.size(22.dp),
            tint = TextPrimary
        )
    }

    /**
     * Same icon, size, tint and description as searchIcon, but held as a separate lambda instance.
     */
    val caseSearchIcon: @Composable () -> Unit = {
        Icon(
            Icons.Default.Search,
            contentDescription = "搜索",
            modifier = Modifier.size(22.dp),
            tint = TextPrimary
        )
    }

    // Content of the notifications BadgedBox
    val notificationsIcon: @Composable BoxScope.() -> Unit = {
        Icon(
            Icons.Default.Notifications,
            contentDescription = "通知",
            modifier = Modifier.size(22.dp),
            tint = TextPrimary
        )
    }
}
