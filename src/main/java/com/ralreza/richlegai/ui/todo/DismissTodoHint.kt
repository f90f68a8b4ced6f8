package com.ralreza.richlegai.ui.todo

import com.ralreza.richlegai.data.local.CrossDeviceStore

suspend fun dismissTodoHint(store: CrossDeviceStore) = store.dismiss("todo")
