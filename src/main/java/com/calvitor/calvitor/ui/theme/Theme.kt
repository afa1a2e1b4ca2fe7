package com.calvitor.calvitor.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

/**
 * The app's Material 3 theme, which the Scaffold inside it draws with.
 */
@Composable
fun CalviTorTheme(content: @Composable () -> Unit) {
    // With nothing passed, the default Material 3 colours, typography and shapes apply.
    MaterialTheme(content = content)
}
