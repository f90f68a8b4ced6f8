package com.ralreza.richlegai.ui.main

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Build
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.CheckBox
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Work
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.ralreza.richlegai.data.repository.NotificationRepository
import com.ralreza.richlegai.ui.auth.AuthViewModel
import com.ralreza.richlegai.ui.cases.CaseListScreen
import com.ralreza.richlegai.ui.components.UserAvatar
import com.ralreza.richlegai.ui.profile.DrawerContent
import com.ralreza.richlegai.ui.schedule.ScheduleScreen
import com.ralreza.richlegai.ui.schedule.ScheduleViewModel
import com.ralreza.richlegai.ui.theme.BgCard
import com.ralreza.richlegai.ui.theme.BgPage
import com.ralreza.richlegai.ui.theme.TabCases
import com.ralreza.richlegai.ui.theme.TabInactive
import com.ralreza.richlegai.ui.theme.TabSchedule
import com.ralreza.richlegai.ui.theme.TabTodo
import com.ralreza.richlegai.ui.theme.TabTools
import com.ralreza.richlegai.ui.theme.TextPrimary
import com.ralreza.richlegai.ui.todo.TodoListScreen
import com.ralreza.richlegai.ui.tools.ToolsScreen
import kotlinx.coroutines.launch

/**
 * List position is the tab index: selectedTab, the title lookup and the when blocks on actions and
 * body all match on 0..3, so reordering here means updating those branches too.
 */
private val tabs = listOf(
    TabItem("待办", Icons.Default.CheckBox, TabTodo),
    TabItem("日程", Icons.Default.CalendarMonth, TabSchedule),
    TabItem("案件", Icons.Default.Work, TabCases),
    TabItem("工具", Icons.Default.Build, TabTools),
)

/**
 * ACTION_SENDTO with a mailto URI limits the chooser to apps that handle email addresses.
 */
private fun sendFeedbackEmail(context: Context) {
    val intent = Intent(Intent.ACTION_SENDTO).apply {
        data = Uri.parse("mailto:support@mail.example")
        putExtra(Intent.EXTRA_SUBJECT, "律师助理反馈")
    }

    // startActivity throws ActivityNotFoundException when no app can handle the intent. A toast is
    // shown instead of letting it crash.
    try {
        context.startActivity(intent)
    } catch (_: ActivityNotFoundException) {
        Toast.makeText(context, "未找到可用的邮件应用", Toast.LENGTH_SHORT).show()
    }
}

@Composable
fun MainScreen(
    authViewModel: AuthViewModel,
    onNavigateToCaseDetail: (Long) -> Unit = {},
    onNavigateToTodoDetail: (Long) -> Unit = {},
    onNavigateToNewTodo: () -> Unit = {},
    onNavigateToNewCase: () -> Unit = {},
    onNavigateToNewEvent: () -> Unit = {},
    onNavigateToNotifications: () -> Unit = {},
    onNavigateToSearch: () -> Unit = {},
    onNavigateToLitigationFeeCalc: () -> Unit = {},
    onNavigateToAttorneyFeeCalc: () -> Unit = {},
    onNavigateToInterestCalc: () -> Unit = {},
    onNavigateToLprRate: () -> Unit = {},
    onNavigateToIncomeTaxCalc: () -> Unit = {},
    onNavigateToDateCalc: () -> Unit = {},
    onNavigateToAbout: () -> Unit = {},
    onNavigateToSettings: () -> Unit = {},
    onNavigateToDesktopGuide: () -> Unit = {},
) {
    // Saved across configuration changes and state restore. It must stay within 0..tabs.lastIndex
    // because the title reads tabs[selectedTab] directly.
    var selectedTab by rememberSaveable { mutableIntStateOf(0) }
    val drawerState = rememberDrawerState(DrawerValue.Closed)
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    val userInfo = authViewModel.userInfo
    // Avatar fallback letter is the first character of the nickname, e.g. "张三" gives "张". A null,
    // empty or whitespace-only nickname falls back to "律".
    val initial = userInfo?.nickname?.takeIf { it.isNotBlank() }?.take(1) ?: "律"

    // 通知未读数
    val notificationRepo = remember { NotificationRepository() }
    // Plain remember, not saveable, so the count restarts at 0 whenever this composable is
    // recreated, until the fetch below returns.
    var unreadCount by remember { mutableIntStateOf(0) }

    // Keyed on Unit, so it fetches once per entry into composition, not on tab switches. A failed
    // result leaves the count at 0, which hides the badge.
    LaunchedEffect(Unit) {
        val result = notificationRepo.getUnreadCount()
        if (result.isSuccess) {
            // isSuccess was checked just above, so getOrThrow returns the value here rather than
            // throwing.
            unreadCount = result.getOrThrow()
        }
    }

    // ScheduleViewModel 用于日历回到今天（与 ScheduleScreen 共享）
    val scheduleViewModel: ScheduleViewModel = viewModel()

    // Each drawer action launches close() and calls its callback straight away, without waiting
    // for the close animation to finish. Logout does not close the drawer.
    ModalNavigationDrawer(
        drawerState = drawerState,
        drawerContent = {
            DrawerContent(
                userInfo = userInfo,
                onLogout = { authViewModel.logout() },
                onAboutClick = {
                    scope.launch { drawerState.close() }
                    onNavigateToAbout()
                },
                onSettingsClick = {
                    scope.launch { drawerState.close() }
                    onNavigateToSettings()
                },
                onFeedbackClick = {
                    scope.launch { drawerState.close() }
                    sendFeedbackEmail(context)
                },
                onHelpClick = {
                    scope.launch { drawerState.close() }
                    onNavigateToDesktopGuide()
                },
                onCloseClick = { scope.launch { drawerState.close() } },
            )
        },
    ) {
        Scaffold(
            topBar = {
                TopAppBar(
                    title = {
                        Text(
                            tabs[selectedTab].label, color = TextPrimary,
                            fontSize = 18.sp, fontWeight = FontWeight.SemiBold,
                        )
                    },
                    navigationIcon = {
                        UserAvatar(
                            imageUrl = userInfo?.avatar,
                            fallbackText = initial,
                            size = 32.dp,
                            fontSize = 14.sp,
                            modifier = Modifier
                                .padding(start = 12.dp)
                                .clickable { scope.launch { drawerState.open() } },
                        )
                    },
                    actions = {
                        when (selectedTab) {
                            // The schedule tab uses the same scheduleViewModel instance that is
                            // passed to ScheduleScreen below, so goToToday() here moves the
                            // calendar shown in the body.
                            1 -> {
                                Text(
                                    text = "今天",
                                    color = TabSchedule,
                                    fontSize = 14.sp,
                                    fontWeight = FontWeight.Medium,
                                    modifier = Modifier
                                        .clickable { scheduleViewModel.goToToday() }
                                        .padding(horizontal = 8.dp),
                                )
                                IconButton(onClick = onNavigateToNewEvent) {
                                    ComposableSingletonsMainScreen.newScheduleIcon()
                                }
                            }

                            // The cases tab reuses onNavigateToSearch, but with its own icon.
                            2 -> {
                                IconButton(onClick = onNavigateToSearch) {
                                    ComposableSingletonsMainScreen.caseSearchIcon()
                                }
                            }

                            else -> {
                                // Covers tabs 0 and 3: search plus notifications.
                                IconButton(onClick = onNavigateToSearch) {
                                    ComposableSingletonsMainScreen.searchIcon()
                                }
                                IconButton(onClick = onNavigateToNotifications) {
                                    // The badge is drawn only for a positive count, so zero and
                                    // failed loads both show a plain bell.
                                    if (unreadCount > 0) {
                                        BadgedBox(
                                            badge = {
                                                Badge {
                                                    // Caps the label width: 150 shows "99+", 42 shows
                                                    // "42".
                                                    Text(if (unreadCount > 99) "99+" else "$unreadCount")
                                                }
                                            },
                                        ) {
                                            ComposableSingletonsMainScreen.notificationsIcon(this)
                                        }
                                    } else {
                                        Icon(
                                            Icons.Default.Notifications, "通知",
                                            Modifier.size(22.dp), tint = TextPrimary,
                                        )
                                    }
                                }
                            }
                        }
                    },
                    colors = TopAppBarDefaults.topAppBarColors(containerColor = BgPage),
                )
            },
            bottomBar = {
                NavigationBar(containerColor = BgCard) {
                    // forEachIndexed supplies the same index that selectedTab stores, which keeps
                    // the bar and the body in step.
                    tabs.forEachIndexed { index, tab ->
                        val selected = selectedTab == index
                        // Colors are built per item, so the selected color is that tab's own
                        // activeColor. The unselected state uses TabInactive, and the indicator
                        // blends into BgCard.
                        NavigationBarItem(
                            selected = selected,
                            onClick = { selectedTab = index },
                            icon = {
                                Icon(
                                    tab.icon,
                                    tab.label,
                                    Modifier.size(22.dp),
                                )
                            },
                            label = {
                                Text(
                                    tab.label,
                                    fontSize = 10.sp,
                                    fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Medium,
                                    color = Color.Unspecified
                                )
                            },
                            colors = NavigationBarItemDefaults.colors(
                                selectedIconColor = if (selected) tab.activeColor else TabInactive,
                                selectedTextColor = if (selected) tab.activeColor else TabInactive,
                                indicatorColor = BgCard,
                                unselectedIconColor = TabInactive,
                                unselectedTextColor = TabInactive,
                            ),
                        )
                    }
                }
            },
            containerColor = BgPage,
        ) { padding ->
            Box(Modifier.padding(padding)) {
                // There is no else branch. An index without a matching branch renders an empty
                // body.
                when (selectedTab) {
                    0 -> TodoListScreen(
                        onItemClick = onNavigateToTodoDetail,
                        onAddClick = onNavigateToNewTodo,
                        onOpenDesktopGuide = onNavigateToDesktopGuide
                    )

                    // Passing scheduleViewModel in explicitly keeps the top bar's "今天" action and
                    // this screen on one state holder.
                    1 -> ScheduleScreen(
                        onEventClick = onNavigateToTodoDetail, viewModel = scheduleViewModel
                    )

                    2 -> CaseListScreen(onItemClick = onNavigateToCaseDetail, onAddClick = onNavigateToNewCase)
                    3 -> ToolsScreen(
                        onLitigationFeeClick = onNavigateToLitigationFeeCalc,
                        onLawyerFeeClick = onNavigateToAttorneyFeeCalc,
                        onInterestClick = onNavigateToInterestCalc,
                        onLprClick = onNavigateToLprRate,
                        onTaxClick = onNavigateToIncomeTaxCalc,
                        onDateClick = onNavigateToDateCalc,
                    )
                }
            }
        }
    }
}
