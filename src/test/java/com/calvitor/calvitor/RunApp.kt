package com.calvitor.calvitor

import android.app.Activity

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The start, not a test: launches the app as a launcher does, through the manifest's launch intent,
 * and prints what its WebView loaded. Run with `mvn -q test -Dtest=RunApp`.
 */
@RunWith(RobolectricTestRunner::class)
class RunApp {
    @Test
    fun run() {
        val application = RuntimeEnvironment.getApplication()
        // This is null, and !! throws, when the manifest declares no launcher activity.
        val intent = application.packageManager.getLaunchIntentForPackage(application.packageName)!!
        val activityClass = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        // Passing the launch intent makes getIntent() in the activity return it, as on a real
        // launch.
        val activity = Robolectric.buildActivity(activityClass, intent).setup().get()
        val webView = findWebView(activity)
        println("CalviTor loaded ${shadowOf(webView).lastLoadedUrl}")
        println("User agent: ${webView.settings.userAgentString}")
    }
}
