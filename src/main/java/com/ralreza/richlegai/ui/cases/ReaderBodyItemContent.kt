package com.ralreza.richlegai.ui.cases

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralreza.richlegai.ui.theme.TextPrimary

// Renders one paragraph of the reader body list.
private class ReaderBodyItemContent(
    private val items: List<Any?>
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        // Every item must be a String. Any other type fails this cast at render time.
        val item = items[index] as String
        // Line height 26sp on 16sp text is 1.625 spacing for long reading.
        Text(
            text = item,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp, vertical = 7.dp),
            color = TextPrimary,
            fontSize = 16.sp,
            lineHeight = 26.sp
        )
    }
}
