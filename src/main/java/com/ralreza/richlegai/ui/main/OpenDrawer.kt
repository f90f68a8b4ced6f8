/*
 * Suspends while the drawer animates open; call it from a coroutine.
 */
package com.ralreza.richlegai.ui.main

import androidx.compose.material3.DrawerState

/** 打开抽屉 */
suspend fun openDrawer(drawerState: DrawerState) {
    drawerState.open()
}
