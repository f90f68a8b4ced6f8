/*
 * Fixed composable lambdas for the SMS login screen: the switch-to-password link and the agreement
 * prompt's title, body and button labels. As top-level vals, they are created once and reused
 * across recompositions. The RowScope receivers suit Row-based slots, such as Material 3 button
 * content.
 */
package com.ralreza.richlegai.ui.auth

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForwardIos
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralreza.richlegai.ui.theme.Primary

/**
 * Uses the same layout as the password screen's switch link: Primary text, then a 14dp decorative
 * arrow with no content description.
 */
internal val smsLoginSwitchToPasswordLabel: @Composable RowScope.() -> Unit = { Text("使用密码登录", color = Primary, fontSize = 14.sp, fontWeight = FontWeight.Medium); Icon(Icons.AutoMirrored.Filled.ArrowForwardIos, null, modifier = Modifier.height(14.dp).width(14.dp), tint = Primary) }

internal val smsLoginAgreeButtonLabel: @Composable RowScope.() -> Unit = { Text("同意并继续") }

internal val smsLoginDisagreeButtonLabel: @Composable RowScope.() -> Unit = { Text("不同意") }

internal val smsLoginAgreementTitle: @Composable () -> Unit = { Text("服务协议及隐私保护") }

internal val smsLoginAgreementText: @Composable () -> Unit = { Text("请阅读并同意《用户协议》和《隐私政策》后继续") }
