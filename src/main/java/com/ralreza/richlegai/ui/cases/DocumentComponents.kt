/*
 * Small Compose badges for document rows: a coloured text tag and a version badge. Each paints its
 * rounded background in its foreground colour at low alpha and uses 11sp text.
 */
package com.ralreza.richlegai.ui.cases

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Layers
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralreza.richlegai.ui.theme.Primary

/**
 * The background is the text colour at 12% alpha, so one colour argument styles both fill and
 * text.
 */
@Composable
fun DocTag(text: String, color: Color) {
    Text(
        text,
        modifier = Modifier
            .background(color.copy(0.12f), RoundedCornerShape(5.dp))
            .padding(horizontal = 7.dp, vertical = 2.dp),
        color = color,
        fontSize = 11.sp,
        fontWeight = FontWeight.Medium
    )
}

/**
 * Badge reading "N 版" for the given version number, in the theme Primary colour.
 */
@Composable
fun VersionMark(version: Int) {
    // The row centres the 11dp icon vertically against the 11sp text.
    Row(
        modifier = Modifier
            .background(Primary.copy(0.1f), RoundedCornerShape(5.dp))
            .padding(horizontal = 6.dp, vertical = 2.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A null content description marks the icon as decorative, so accessibility services read
        // only the text.
        Icon(Icons.Filled.Layers, null, modifier = Modifier.size(11.dp), tint = Primary)
        Spacer(Modifier.width(3.dp))
        // The version is shown exactly as passed, so zero or negative values appear unchanged.
        Text("$version 版", color = Primary, fontSize = 11.sp, fontWeight = FontWeight.SemiBold)
    }
}
