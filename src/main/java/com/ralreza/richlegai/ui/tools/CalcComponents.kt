/*
 * Provides the shared parts of the calculator tool screens: a scaffold with a top bar and
 * scrolling content, labelled field wrappers, amount and number inputs, an inline dropdown, a date
 * field, the 计算 button, and result rows inside a result card. formatNum formats the results for
 * display. The inputs share one look, a 50dp rounded card with a separator border, and none holds
 * the value itself: the caller owns the text, the dropdown's open flag and the date, and receives
 * changes through callbacks. DateField alone keeps state, whether its dialog is open. ResultRow
 * enlarges and colors both texts when highlight is set.
 */
package com.ralreza.richlegai.ui.tools

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralreza.richlegai.ui.theme.BgCard
import com.ralreza.richlegai.ui.theme.BgPage
import com.ralreza.richlegai.ui.theme.Primary
import com.ralreza.richlegai.ui.theme.Separator
import com.ralreza.richlegai.ui.theme.TextPrimary
import com.ralreza.richlegai.ui.theme.TextSecondary
import com.ralreza.richlegai.ui.theme.TextTertiary
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset


// ──────── Reusable form components ────────

@Composable
internal fun FormField(label: String, content: @Composable () -> Unit) {
    // Stacks the bold label 8dp above whatever input the caller passes in.
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(label, color = TextPrimary, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
        content()
    }
}

/**
 * KeyboardType.Number only chooses the keyboard and does not filter the input. The placeholder
 * shows only while the value is empty, and the inner field inner() is always drawn so the cursor
 * remains visible.
 */
@Composable
internal fun AmountInput(value: String, onValueChange: (String) -> Unit) {
    // A rounded card row: the text field takes the remaining width and the ¥ sign sits at its end.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(50.dp)
            .background(BgCard, RoundedCornerShape(12.dp))
            .border(1.dp, Separator, RoundedCornerShape(12.dp))
            .padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Only the caller's value is displayed, so typing has no visible effect unless
        // onValueChange writes the new text back.
        BasicTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = Modifier.weight(1f),
            textStyle = TextStyle(color = TextPrimary, fontSize = 15.sp),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            singleLine = true,
            decorationBox = { inner ->
                if (value.isEmpty()) {
                    Text("请输入金额", color = TextTertiary, fontSize = 15.sp)
                }
                inner()
            }
        )
        Spacer(Modifier.width(8.dp))
        // The currency sign is a separate label after the field and is never part of the value.
        Text("¥", color = TextSecondary, fontSize = 15.sp)
    }
}

/**
 * Holds no state: expanded and selected come from the caller, and a tap on the field only calls
 * onToggle.
 */
@Composable
internal fun DropdownField(selected: String, expanded: Boolean, onToggle: () -> Unit, items: List<String>, onSelect: (String) -> Unit) {
    // The closed field shows the selected text with a down arrow. In the open list, every entry
    // whose string equals selected is drawn bold in Primary.
    Column { Row(modifier = Modifier.fillMaxWidth().height(50.dp).background(BgCard, RoundedCornerShape(12.dp)).border(1.dp, Separator, RoundedCornerShape(12.dp)).clickable(onClick = onToggle).padding(horizontal = 16.dp), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) { Text(selected, fontSize = 15.sp, color = TextPrimary); Icon(Icons.Filled.KeyboardArrowDown, null, Modifier.size(20.dp), tint = TextTertiary) }
    // The options render inline below the field and push later content down, rather than in a
    // popup. Closing the list is left to the caller's onSelect.
    if (expanded) { Column(modifier = Modifier.fillMaxWidth().background(BgCard, RoundedCornerShape(12.dp)).border(1.dp, Separator, RoundedCornerShape(12.dp)).padding(vertical = 4.dp)) { items.forEach { item -> Text(item, Modifier.fillMaxWidth().clickable { onSelect(item) }.padding(horizontal = 16.dp, vertical = 12.dp), fontSize = 15.sp, color = if (item == selected) Primary else TextPrimary, fontWeight = if (item == selected) FontWeight.SemiBold else FontWeight.Normal) } } } }
}

/**
 * Whole values print without decimals, and others print with two decimals. For example, 32000.0
 * gives "32,000" and 1234.5 gives "1,234.50". String.format uses the default locale, so the
 * grouping and decimal marks follow the device settings.
 */
internal fun formatNum(v: Double): String = if (v == v.toLong().toDouble()) "%,d".format(v.toLong()) else "%,.2f".format(v)

/** AmountInput with its own placeholder and unit, for rates and day counts. */
@Composable
internal fun NumberInput(value: String, onValueChange: (String) -> Unit, hint: String, unit: String) { Row(modifier = Modifier.fillMaxWidth().height(50.dp).background(BgCard, RoundedCornerShape(12.dp)).border(1.dp, Separator, RoundedCornerShape(12.dp)).padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) { BasicTextField(value, onValueChange, modifier = Modifier.weight(1f), textStyle = TextStyle(fontSize = 15.sp, color = TextPrimary), keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number), singleLine = true, decorationBox = { inner -> if (value.isEmpty()) Text(hint, fontSize = 15.sp, color = TextTertiary); inner() }); Spacer(Modifier.width(8.dp)); Text(unit, fontSize = 15.sp, color = TextSecondary) } }

/**
 * Shows the date as yyyy-MM-dd and opens a DatePickerDialog on click. The picker works in UTC
 * midnight millis, so conversion goes through ZoneOffset.UTC both ways.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun DateField(date: LocalDate, confirmText: @Composable RowScope.() -> Unit, cancelText: @Composable RowScope.() -> Unit, onPick: (LocalDate) -> Unit) {
    // Tracks only whether the dialog is open, so callers deal with nothing but the date.
    var open by remember { mutableStateOf(false) }
    // The field shows LocalDate.toString, which is ISO yyyy-MM-dd, and a tap anywhere on it opens
    // the picker.
    Row(modifier = Modifier.fillMaxWidth().height(50.dp).background(BgCard, RoundedCornerShape(12.dp)).border(1.dp, Separator, RoundedCornerShape(12.dp)).clickable { open = true }.padding(horizontal = 16.dp), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) { Text(date.toString(), fontSize = 15.sp, color = TextPrimary); Icon(Icons.Filled.CalendarMonth, null, Modifier.size(20.dp), tint = TextTertiary) }
    if (open) {
        // The picker state is created only while the dialog is open, so each opening starts from
        // the date currently passed in. That date becomes its UTC midnight in millis, and reading
        // those millis back in UTC gives the same calendar day whatever the device's time zone.
        val state = rememberDatePickerState(initialSelectedDateMillis = date.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli())
        // Confirm calls onPick only when a date is selected, and closes the dialog either way.
        // Cancel or a tap outside closes it without calling onPick.
        DatePickerDialog(onDismissRequest = { open = false },
            confirmButton = { TextButton(onClick = { state.selectedDateMillis?.let { onPick(Instant.ofEpochMilli(it).atZone(ZoneOffset.UTC).toLocalDate()) }; open = false }, content = confirmText) },
            dismissButton = { TextButton(onClick = { open = false }, content = cancelText) }) { DatePicker(state) }
    }
}

/** The primary 计算 button shared by the calculator screens. */
@Composable
internal fun CalcButton(onClick: () -> Unit) { Box(modifier = Modifier.fillMaxWidth().height(48.dp).clip(RoundedCornerShape(12.dp)).background(Primary).clickable(onClick = onClick), contentAlignment = Alignment.Center) { Text("计  算", fontSize = 17.sp, fontWeight = FontWeight.SemiBold, color = Color.White, letterSpacing = 2.sp) } }

/** One label/value line of a result card. */
@Composable
internal fun ResultRow(label: String, value: String, highlight: Boolean = false) { Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) { Text(label, fontSize = if (highlight) 15.sp else 14.sp, color = if (highlight) TextPrimary else TextSecondary); Text(value, fontSize = if (highlight) 20.sp else 16.sp, fontWeight = if (highlight) FontWeight.Bold else FontWeight.SemiBold, color = if (highlight) Primary else TextPrimary) } }

/** Scaffold with the title and back icon a tool screen's ComposableSingletons file holds. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun CalcScaffold(title: @Composable () -> Unit, backIcon: @Composable () -> Unit, onBack: () -> Unit, content: @Composable () -> Unit) {
    // The Scaffold's padding p is applied before the scroll so the content starts below the top
    // bar; items are spaced 20dp apart.
    Scaffold(containerColor = BgPage,
        topBar = { TopAppBar(title = title, navigationIcon = { IconButton(onClick = onBack, content = backIcon) }, colors = TopAppBarDefaults.topAppBarColors(containerColor = BgPage)) }) { p ->
        Column(modifier = Modifier.padding(p).fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 20.dp, vertical = 16.dp), verticalArrangement = Arrangement.spacedBy(20.dp)) { content() }
    }
}

/** The result card frame: a 计算结果 heading over the given rows. */
@Composable
internal fun ResultCard(content: @Composable () -> Unit) { Column(modifier = Modifier.fillMaxWidth().background(BgCard, RoundedCornerShape(12.dp)).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) { Text("计算结果", fontSize = 14.sp, color = TextSecondary, fontWeight = FontWeight.SemiBold); content() } }
