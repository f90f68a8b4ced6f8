/*
 * Fixed composable lambdas for the password login screen's link labels and agreement prompt. As
 * top-level vals, each lambda is built once and shared across recompositions. The RowScope ones
 * fit Row-based content slots, such as Material 3 button content.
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

internal val passwordLoginForgotPasswordLabel: @Composable RowScope.() -> Unit = { Text("忘记密码？", color = Primary, fontSize = 14.sp, fontWeight = FontWeight.Medium) }

/**
 * Shows the text and then a 14dp arrow, both in Primary. The icon has no content description, so
 * accessibility services read only the text.
 */
internal val passwordLoginSwitchToSmsLabel: @Composable RowScope.() -> Unit = { Text("使用验证码登录", color = Primary, fontSize = 14.sp, fontWeight = FontWeight.Medium); Icon(Icons.AutoMirrored.Filled.ArrowForwardIos, null, modifier = Modifier.height(14.dp).width(14.dp), tint = Primary) }

internal val passwordLoginAgreementTitle: @Composable () -> Unit = { Text("服务协议及隐私保护") }

internal val passwordLoginAgreementText: @Composable () -> Unit = { Text("请阅读并同意《用户协议》和《隐私政策》后继续") }

/**
 * This label says agree-and-log-in, unlike the SMS screen's agree-and-continue label.
 */
internal val passwordLoginAgreeButtonLabel: @Composable RowScope.() -> Unit = { Text("同意并登录") }

internal val passwordLoginDisagreeButtonLabel: @Composable RowScope.() -> Unit = { Text("不同意") }
