package com.ralreza.richlegai.ui.auth

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralreza.richlegai.R
import com.ralreza.richlegai.ui.components.PrimaryButton
import com.ralreza.richlegai.ui.theme.TextPrimary
import com.ralreza.richlegai.ui.theme.TextSecondary
import com.ralreza.richlegai.ui.theme.TextTertiary

/** First screen when signed out: start signing in, or open the environment switch. */
@Composable
fun WelcomeScreen(onStart: () -> Unit, onDebugEnv: () -> Unit) {
    Column(
        Modifier.fillMaxSize().padding(horizontal = 24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Spacer(Modifier.weight(1f))
        Image(
            painterResource(R.drawable.logo_brand), "Logo",
            Modifier.size(88.dp).clip(RoundedCornerShape(22.dp)),
        )
        Spacer(Modifier.height(16.dp))
        Text("律师助理", color = TextPrimary, fontSize = 32.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(8.dp))
        Text("待办 · 日程 · 案件 · 工具", color = TextSecondary, fontSize = 15.sp)
        Spacer(Modifier.weight(1f))
        PrimaryButton(text = "开始使用", onClick = onStart)
        TextButton(onClick = onDebugEnv, modifier = Modifier.padding(bottom = 32.dp)) {
            Text("调试环境", color = TextTertiary, fontSize = 12.sp)
        }
    }
}
