/*
 * Builds the app's UI as three nested composable lambdas: the theme wraps a full-size Scaffold,
 * which hosts the web view on a fixed start page.
 */
package com.calvitor.calvitor

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.ui.Modifier

import com.calvitor.calvitor.ui.theme.CalviTorTheme

object ComposableSingletons {
    /**
     * Scaffold supplies its inner padding here, which keeps the page clear of the system bars.
     */
    internal val webViewContent: @Composable (PaddingValues) -> Unit =
        { innerPadding: PaddingValues ->
            CalviTorWebView(
                "https://www.shop.example/",
                Modifier.padding(innerPadding)
            )
        }

    internal val scaffoldContent: @Composable () -> Unit =
        { Scaffold(modifier = Modifier.fillMaxSize(), content = webViewContent) }

    internal val appContent: @Composable () -> Unit =
        { CalviTorTheme(content = scaffoldContent) }
}
