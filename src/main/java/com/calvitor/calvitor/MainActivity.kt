/*
 * Starts the app by drawing edge to edge behind the system bars, then shows the themed web view
 * screen as its content.
 */
package com.calvitor.calvitor

import android.os.Bundle

import androidx.activity.ComponentActivity
import androidx.activity.enableEdgeToEdge
import androidx.activity.compose.setContent

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContent(content = ComposableSingletons.appContent)
    }
}
