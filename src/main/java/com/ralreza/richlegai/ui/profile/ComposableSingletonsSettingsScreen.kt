package com.ralreza.richlegai.ui.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.OpenInNew
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ralreza.richlegai.ui.theme.TextPrimary
import com.ralreza.richlegai.ui.theme.TextTertiary

/**
 * 捕获无参 composable lambda 单例.
 * @suppress
 */
@Suppress("ktlint:standard:backing-property-naming")
object ComposableSingletonsSettingsScreen {
  // region lambda_622904268
  internal val lambda_622904268: @Composable () -> Unit = @Composable {
    // A null contentDescription marks this icon as decorative, so screen readers skip it.
    // Modifier.size(16.dp) shrinks it below Icon's default 24.dp.
    Icon(
      Icons.AutoMirrored.Filled.OpenInNew,
      contentDescription = null,
      modifier = Modifier.size(16.dp),
      tint = TextTertiary,
    )
  }
  // endregion
  // region lambda_147288513
  internal val lambda_147288513: @Composable () -> Unit = @Composable {
    // Unlike the open-in-new icons, this icon has a content description. Screen readers announce
    // it for the back action.
    Icon(
      Icons.AutoMirrored.Filled.ArrowBack,
      contentDescription = "返回",
      tint = TextPrimary,
    )
  }
  // endregion
  // region lambda_1461083432
  internal val lambda_1461083432: @Composable () -> Unit = @Composable {
    Text("将清除所有缓存数据")
  }
  // endregion
  // region lambda_140035860
  internal val lambda_140035860: @Composable () -> Unit = @Composable {
    // This duplicates lambda_622904268 but is a separate value, so editing one leaves the other
    // unchanged.
    Icon(
      Icons.AutoMirrored.Filled.OpenInNew,
      contentDescription = null,
      modifier = Modifier.size(16.dp),
      tint = TextTertiary,
    )
  }
  // endregion
  // region lambda_759148839
  internal val lambda_759148839: @Composable () -> Unit = @Composable {
    Text("确认清除")
  }
  // endregion
  // region lambda_1519821173
  internal val lambda_1519821173: @Composable () -> Unit = @Composable {
    Icon(
      Icons.AutoMirrored.Filled.OpenInNew,
      contentDescription = null,
      modifier = Modifier.size(16.dp),
      tint = TextTertiary,
    )
  }
  // endregion
  // region lambda_1093605214
  internal val lambda_1093605214: @Composable RowScope.() -> Unit = @Composable {
    // The RowScope receiver lets this lambda fill a Row-scoped content slot, such as a Material3
    // button's content.
    Text("取消")
  }
  // endregion
  // region lambda_1797492896
  internal val lambda_1797492896: @Composable RowScope.() -> Unit = @Composable {
    Text("清除")
  }
  // endregion
}
