/*
 * Builds the stateless pieces of a phone number and SMS code sign-in form. Every value, countdown
 * and checked flag comes from the caller, and every change goes back through a callback, so the
 * caller owns the state and decides what to keep. The two number fields are thin wrappers over one
 * styled field. They strip and trim the typed text before calling up. The terms row reports which
 * legal page to open as a title plus an asset file name.
 */
package com.ralreza.richlegai.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralreza.richlegai.ui.theme.BgCard
import com.ralreza.richlegai.ui.theme.Primary
import com.ralreza.richlegai.ui.theme.Separator
import com.ralreza.richlegai.ui.theme.TextPrimary
import com.ralreza.richlegai.ui.theme.TextSecondary
import com.ralreza.richlegai.ui.theme.TextTertiary

/** Full-width primary action; while loading it shows a spinner and ignores taps. */
@Composable
fun PrimaryButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    loading: Boolean = false,
) {
    // Loading also disables the button, so a second tap while a request runs cannot reach onClick.
    // In that state the button shows the faded disabledContainerColor, which is Primary at 40%
    // alpha.
    Button(
        onClick = onClick,
        enabled = enabled && !loading,
        modifier = modifier.fillMaxWidth().height(50.dp),
        shape = RoundedCornerShape(12.dp),
        colors = ButtonDefaults.buttonColors(containerColor = Primary, disabledContainerColor = Primary.copy(alpha = 0.4f)),
    ) {
        // The spinner replaces the label instead of sitting beside it. The fixed 50.dp height
        // keeps the button the same size in both states.
        if (loading) {
            CircularProgressIndicator(Modifier.size(20.dp), color = Color.White, strokeWidth = 2.dp)
        } else {
            Text(text, color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
        }
    }
}

/** A labelled single-line field; [label] may be empty when the caller draws its own. */
@Composable
fun StyledTextField(
    label: String,
    placeholder: String,
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    isPassword: Boolean = false,
    keyboardType: KeyboardType = KeyboardType.Text,
) {
    // The caller's modifier goes on the outer Column, so sizing or padding it sets covers the
    // label and the field together. The field itself always fills the Column's width.
    Column(modifier) {
        // An empty label skips both the heading and its 8.dp gap, so the field starts at the top.
        // OtpInput relies on this by passing an empty label.
        if (label.isNotEmpty()) {
            Text(label, color = TextPrimary, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
            Spacer(Modifier.height(8.dp))
        }
        // onValueChange is passed through unfiltered; filtering happens in the wrappers below.
        // isPassword overrides keyboardType, so a password field always gets masked text and the
        // password keyboard whatever type was passed. The test tag is the label, or the
        // placeholder when the label is empty.
        OutlinedTextField(
            value = value,
            onValueChange = onValueChange,
            placeholder = { Text(placeholder, color = TextTertiary) },
            singleLine = true,
            visualTransformation = if (isPassword) PasswordVisualTransformation() else VisualTransformation.None,
            keyboardOptions = KeyboardOptions(keyboardType = if (isPassword) KeyboardType.Password else keyboardType),
            shape = RoundedCornerShape(12.dp),
            colors = OutlinedTextFieldDefaults.colors(
                focusedBorderColor = Primary, unfocusedBorderColor = Separator,
                focusedContainerColor = BgCard, unfocusedContainerColor = BgCard,
            ),
            modifier = Modifier.fillMaxWidth().testTag(label.ifEmpty { placeholder }),
        )
    }
}

/** Mobile number field: digits only, at most 11. */
@Composable
fun PhoneTextField(label: String, value: String, onValueChange: (String) -> Unit, modifier: Modifier = Modifier) {
    // Every non-digit is dropped and the rest cut to 11 characters before the caller sees it. For
    // example, pasting "138-0013-8000 x" yields "13800138000". The phone keyboard is only a hint;
    // the filter is what keeps the value digits-only.
    StyledTextField(
        label = label,
        placeholder = "请输入手机号",
        value = value,
        onValueChange = { onValueChange(it.filter { c -> c.isDigit() }.take(11)) },
        modifier = modifier,
        keyboardType = KeyboardType.Phone,
    )
}

/** SMS code field: digits only, at most 6. */
@Composable
fun OtpInput(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    focusRequester: FocusRequester = FocusRequester(),
) {
    // Uses the same filter as the phone field, capped at 6: typing "12a3456789" gives "123456".
    // The default FocusRequester is a new instance on each call, so a caller that wants to move
    // focus here must pass in and keep its own.
    StyledTextField(
        label = "",
        placeholder = "请输入验证码",
        value = value,
        onValueChange = { onValueChange(it.filter { c -> c.isDigit() }.take(6)) },
        modifier = modifier.focusRequester(focusRequester),
        keyboardType = KeyboardType.Number,
    )
}

/** "获取验证码", or the seconds left while [countdown] runs. */
@Composable
fun GetCodeButton(countdown: Int, enabled: Boolean, onClick: () -> Unit, modifier: Modifier = Modifier) {
    // Active needs both the caller's enabled flag and a finished countdown, where 0 or below
    // counts as finished. With countdown = 42 and enabled = true, the button shows the resend text
    // with 42 in grey and ignores taps. With countdown = 0 and enabled = false, it shows the
    // request label, also grey and inert.
    val active = enabled && countdown <= 0
    // This is a clickable Box rather than a Button. Its 56.dp height matches the 56.dp minimum
    // height of a Material OutlinedTextField.
    Box(
        modifier
            .height(56.dp)
            .background(if (active) Primary else Separator, RoundedCornerShape(12.dp))
            .clickable(enabled = active, onClick = onClick)
            .padding(horizontal = 14.dp),
        contentAlignment = Alignment.Center,
    ) {
        // The label depends on countdown alone, not on enabled.
        Text(
            if (countdown > 0) "${countdown}s 后重发" else "获取验证码",
            color = if (active) Color.White else TextSecondary,
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium,
        )
    }
}

/** Agreement checkbox with links to the two bundled legal documents (title, asset file name). */
@Composable
fun TermsCheckbox(
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    onNavigateToLegal: (String, String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Only the two bracketed titles are tappable. The plain connecting words are separate Texts
    // with no click handler.
    Row(
        modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Center,
    ) {
        // Toggling only reports the new value; the box shows whatever checked value the caller
        // passes back.
        Checkbox(
            checked = checked,
            onCheckedChange = onCheckedChange,
            colors = CheckboxDefaults.colors(checkedColor = Primary),
            modifier = Modifier.testTag("terms_checkbox"),
        )
        Text("我已阅读并同意", color = TextSecondary, fontSize = 12.sp)
        // Each link sends its title without the brackets and the name of a bundled HTML asset. How
        // that page is shown is left to onNavigateToLegal.
        Text("《用户协议》", color = Primary, fontSize = 12.sp,
            modifier = Modifier.clickable { onNavigateToLegal("用户协议", "user_agreement.html") })
        Text("和", color = TextSecondary, fontSize = 12.sp)
        Text("《隐私政策》", color = Primary, fontSize = 12.sp,
            modifier = Modifier.clickable { onNavigateToLegal("隐私政策", "privacy_policy.html") })
        Spacer(Modifier.width(4.dp))
    }
}
