/*
 * Holds one-time composable lambdas for the settings screen: small trailing icons, a back icon and
 * confirmation-dialog texts. Because each is a val on an object, every use gets the same lambda
 * instance rather than a new one per composition.
 */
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
  /**
   * A null contentDescription marks the icon as decorative, so accessibility services skip it; the
   * 16 dp size and tertiary tint keep it muted.
   */
  internal val notificationSettingsIcon: @Composable () -> Unit = @Composable {
    Icon(
      Icons.AutoMirrored.Filled.OpenInNew,
      contentDescription = null,
      modifier = Modifier.size(16.dp),
      tint = TextTertiary,
    )
  }
  /**
   * This is the only icon here with a content description, and it keeps the default Icon size.
   */
  internal val backIcon: @Composable () -> Unit = @Composable {
    Icon(
      Icons.AutoMirrored.Filled.ArrowBack,
      contentDescription = "返回",
      tint = TextPrimary,
    )
  }
  internal val clearCacheDialogText: @Composable () -> Unit = @Composable {
    Text("将清除所有缓存数据")
  }
  /**
   * Same as notificationSettingsIcon, held as a separate instance.
   */
  internal val exactAlarmSettingsIcon: @Composable () -> Unit = @Composable {
    Icon(
      Icons.AutoMirrored.Filled.OpenInNew,
      contentDescription = null,
      modifier = Modifier.size(16.dp),
      tint = TextTertiary,
    )
  }
  internal val clearCacheDialogTitle: @Composable () -> Unit = @Composable {
    Text("确认清除")
  }
  internal val batterySettingsIcon: @Composable () -> Unit = @Composable {
    Icon(
      Icons.AutoMirrored.Filled.OpenInNew,
      contentDescription = null,
      modifier = Modifier.size(16.dp),
      tint = TextTertiary,
    )
  }
  /**
   * The RowScope receiver lets this fill slots typed as row content, such as a Material 3 button's
   * content, though the Text ignores the scope.
   */
  internal val cancelText: @Composable RowScope.() -> Unit = @Composable {
    Text("取消")
  }
  internal val clearCacheConfirmText: @Composable RowScope.() -> Unit = @Composable {
    Text("清除")
  }
}
