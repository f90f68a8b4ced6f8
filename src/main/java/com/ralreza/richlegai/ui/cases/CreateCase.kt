/*
 * Sends the create-case request, calls onCreate on success or stores the failure message in
 * errorMessage, then clears isLoading.
 */
package com.ralreza.richlegai.ui.cases

import androidx.compose.runtime.MutableState
import com.ralreza.richlegai.data.repository.CaseRepository

/** 提交新建案件：成功后回调 onCreate，失败写入错误信息，最后结束加载。 */
internal suspend fun createCase(
    repository: CaseRepository,
    params: Map<String, Any>,
    onCreate: () -> Unit,
    errorMessage: MutableState<String?>,
    isLoading: MutableState<Boolean>,
) {
    repository.create(params)
        .onSuccess { onCreate() }
        .onFailure { errorMessage.value = it.message }
    // Runs after either result of create, so loading ends whether it succeeded or failed.
    isLoading.value = false
}
