/*
 * Stand-in for androidx.tv:tv-material (androidx.tv.material3), which Maven Central does not
 * serve: only the members that the app calls, handing on to compose material3 and foundation.
 * A focused Button takes its focused colours and scale; D-pad centre or enter clicks it.
 */
package androidx.tv.material3

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp

class ButtonColors(
    val containerColor: Color,
    val contentColor: Color,
    val focusedContainerColor: Color,
    val focusedContentColor: Color,
)

class ButtonScale(val focusedScale: Float)

object ButtonDefaults {
    /**
     * Needs all four colours, where the library's ButtonDefaults.colors gives each a default and
     * also takes pressed and disabled colours.
     */
    fun colors(containerColor: Color, contentColor: Color, focusedContainerColor: Color, focusedContentColor: Color) =
        ButtonColors(containerColor, contentColor, focusedContainerColor, focusedContentColor)

    /**
     * Keeps only the focused scale; the library's scale also has resting, pressed and disabled
     * scales.
     */
    fun scale(focusedScale: Float) = ButtonScale(focusedScale)
}

@Composable
fun Button(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    colors: ButtonColors,
    scale: ButtonScale,
    contentPadding: PaddingValues = PaddingValues(horizontal = 16.dp, vertical = 10.dp),
    content: @Composable RowScope.() -> Unit,
) {
    var focused by remember { mutableStateOf(false) }
    Row(
        modifier = modifier
            .onFocusChanged { focused = it.isFocused }
            .scale(if (focused) scale.focusedScale else 1f)
            .clip(RoundedCornerShape(8.dp))
            .background(if (focused) colors.focusedContainerColor else colors.containerColor)
            .clickable(onClick = onClick)
            .padding(contentPadding),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        CompositionLocalProvider(LocalContentColor provides if (focused) colors.focusedContentColor else colors.contentColor) {
            content()
        }
    }
}

@Composable
fun Text(
    text: String,
    modifier: Modifier = Modifier,
    color: Color = Color.Unspecified,
    fontSize: TextUnit = TextUnit.Unspecified,
    fontWeight: FontWeight? = null,
    maxLines: Int = Int.MAX_VALUE,
    overflow: TextOverflow = TextOverflow.Clip,
) = androidx.compose.material3.Text(text, modifier, color, fontSize, fontWeight = fontWeight, maxLines = maxLines, overflow = overflow)

@Composable
fun Icon(imageVector: ImageVector, contentDescription: String?, modifier: Modifier = Modifier) =
    androidx.compose.material3.Icon(imageVector, contentDescription, modifier)
