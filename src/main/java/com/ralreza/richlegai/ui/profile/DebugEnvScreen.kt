/*
 * Lets a debug user pick the API environment, or type a custom base URL, and apply it. Two
 * remembered state values drive the whole screen: the chosen environment and the custom URL text.
 * They feed the preview of the effective address, the URL check and whether the save button is
 * enabled. Saving writes both values through ApiEnvironment.save, clears the token store, emits a
 * force-logout event and then calls onBack, in that order, inside one coroutine on the main
 * dispatcher.
 */
package com.ralreza.richlegai.ui.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ralreza.richlegai.RichLegaiApp
import com.ralreza.richlegai.data.network.ApiEnvironment
import com.ralreza.richlegai.data.network.SessionEvents
import com.ralreza.richlegai.ui.components.PrimaryButton
import com.ralreza.richlegai.ui.theme.BgCard
import com.ralreza.richlegai.ui.theme.BgPage
import com.ralreza.richlegai.ui.theme.StatusOverdueText
import com.ralreza.richlegai.ui.theme.TextPrimary
import com.ralreza.richlegai.ui.theme.TextSecondary
import com.ralreza.richlegai.ui.theme.TextTertiary

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/**
 * 调试期环境切换。保存后清除登录态并发出 [SessionEvents.forceLogout]，随后返回。
 */
@Composable
fun DebugEnvScreen(onBack: () -> Unit) {
    // The cast assumes the application object is RichLegaiApp; its envStore and tokenStore are
    // used by the save action.
    val app = LocalContext.current.applicationContext as RichLegaiApp
    val scope = rememberCoroutineScope()
    // Both state values are seeded once from ApiEnvironment when the screen enters composition and
    // are not reread afterwards, so edits stay local until save.
    val env = remember { mutableStateOf(ApiEnvironment.current) }
    // The custom URL is kept while another environment is selected, and it is still passed to
    // save, trimmed.
    val customUrl = remember { mutableStateOf(ApiEnvironment.currentCustomUrl) }

    // For CUSTOM, a blank field shows a fill-in prompt instead of an address; otherwise it shows
    // the raw typed text, even if that text fails the URL check. Every other entry shows its
    // defaultBaseUrl.
    val effectiveBase = when (env.value) {
        ApiEnvironment.CUSTOM -> customUrl.value.ifBlank { "（请填写自定义地址）" }
        else -> env.value.defaultBaseUrl
    }
    val urlValid = customUrl.value.toHttpUrlOrNull() != null
    // Only the CUSTOM choice is gated by the URL check; any other entry can be saved even with an
    // invalid custom URL left in the field.
    val canSave = env.value != ApiEnvironment.CUSTOM || urlValid

    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = { Text("调试环境") },
                navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "返回") } },
                colors = TopAppBarDefaults.centerAlignedTopAppBarColors(containerColor = BgPage),
            )
        },
        containerColor = BgPage,
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp, vertical = 16.dp),
        ) {
            Text("选择环境", fontSize = 13.sp, color = TextSecondary, fontWeight = FontWeight.Medium)
            Spacer(Modifier.height(10.dp))
            SingleChoiceSegmentedButtonRow(modifier = Modifier.fillMaxWidth()) {
                // One segment per enum entry in declaration order; itemShape takes the index and
                // count so the first and last segments get the outer rounded corners.
                ApiEnvironment.entries.forEachIndexed { index, e ->
                    SegmentedButton(
                        selected = env.value == e,
                        onClick = { env.value = e },
                        shape = SegmentedButtonDefaults.itemShape(index, ApiEnvironment.entries.size),
                    ) { Text(e.displayName, fontSize = 13.sp) }
                }
            }

            Spacer(Modifier.height(20.dp))

            // The URL field and its help line appear only while CUSTOM is selected.
            if (env.value == ApiEnvironment.CUSTOM) {
                OutlinedTextField(
                    value = customUrl.value,
                    onValueChange = { customUrl.value = it },
                    label = { Text("自定义地址") },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true,
                    placeholder = { Text("http://192.168.1.5:48080") },
                )
                Spacer(Modifier.height(8.dp))
                // A blank field shows the neutral hint rather than the error. Blank still fails
                // urlValid, so the save button stays disabled.
                if (customUrl.value.isNotBlank() && !urlValid) {
                    Text("地址格式非法：必须以 http:// 或 https:// 开头（如 http://192.168.1.5:48080）。", fontSize = 12.sp, color = StatusOverdueText)
                } else {
                    Text("只需填主机地址（scheme+host+port）；请求路径 /app-api 会自动拼接。", fontSize = 12.sp, color = TextTertiary)
                }
                Spacer(Modifier.height(20.dp))
            }

            // 当前实际生效地址（所见即所得）
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(BgCard, RoundedCornerShape(12.dp))
                    .padding(16.dp),
            ) {
                Text("当前生效地址", fontSize = 12.sp, color = TextTertiary)
                Spacer(Modifier.height(6.dp))
                // Monospace so host and port characters are easy to compare.
                Text(effectiveBase, fontSize = 13.sp, color = TextPrimary, fontFamily = FontFamily.Monospace)
            }

            Spacer(Modifier.height(24.dp))

            PrimaryButton(
                text = "保存并重新登录",
                enabled = canSave,
                onClick = {
                    // On the main thread, since it navigates back once the save is done.
                    scope.launch(Dispatchers.Main) {
                        // The custom URL is trimmed only here; the preview and validity check
                        // above use the untrimmed text.
                        ApiEnvironment.save(app.envStore, env.value, customUrl.value.trim())
                        app.tokenStore.clear()
                        // 通知强制登出
                        SessionEvents.forceLogout.tryEmit(Unit)
                        // Navigation happens last, after the token store is cleared and the logout
                        // event has been offered; tryEmit does not suspend, so the coroutine does
                        // not wait for any collector.
                        onBack()
                    }
                },
            )

            Spacer(Modifier.height(16.dp))
            Text(
                "切换环境会清除当前登录状态；重新登录后对全部请求生效。此页仅 DEBUG 构建可见，正式包恒连生产。",
                fontSize = 12.sp,
                color = TextTertiary,
            )
        }
    }
}
