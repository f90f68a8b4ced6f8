/*
 * Suspends while the drawer animates shut; call it from a coroutine.
 */
package com.ralreza.richlegai.ui.main

import androidx.compose.material3.DrawerState

/**
 * 关闭抽屉
 */
suspend fun closeDrawer(drawerState: DrawerState) {
    drawerState.close()
}
