/*
 * Robolectric tests that launch MainActivity, find its WebView in the view tree, and check its
 * first load, settings, link routing and back handling. The lazy activity and webView fields build
 * the activity only on first use in each test. That lets the first test set the default user agent
 * before the activity exists. request builds a main-frame GET so the WebViewClient's
 * shouldOverrideUrlLoading can be called directly.
 */
package com.calvitor.calvitor

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboWebSettings

/** The WebView in the activity's window, once the main looper has let the first frame compose. */
fun findWebView(activity: Activity): WebView {
    shadowOf(Looper.getMainLooper()).idle()
    // Depth-first search that returns the view itself if it is a WebView, otherwise the first hit
    // among its children in order, and null for a leaf that is neither.
    fun find(view: View): WebView? = view as? WebView ?: (view as? ViewGroup)?.let { group ->
        (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it)) }
    }
    // Throws NullPointerException when the window holds no WebView.
    return find(activity.window.decorView)!!
}

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val activity: MainActivity by lazy {
        Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }
    private val webView: WebView by lazy { findWebView(activity) }

    private fun request(url: String?) = object : WebResourceRequest {
        // A null url gives a null Uri, which open(null) below relies on.
        override fun getUrl(): Uri? = url?.let(Uri::parse)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    @Test
    fun launchLoadsTheShopWithTheAppsUserAgent() {
        // Must run before webView is first touched. The expected string below is this value with
        // "; wv" and "Version/4.0 " dropped and " CalviTorApp" appended.
        RoboWebSettings.setDefaultUserAgentOverride(
            "Mozilla/5.0 (Linux; Android 15; wv) AppleWebKit/537.36 Version/4.0 Chrome/120.0 Mobile"
        )
        assertEquals("https://www.shop.example/", shadowOf(webView).lastLoadedUrl)
        assertTrue(webView.settings.javaScriptEnabled)
        assertTrue(webView.settings.domStorageEnabled)
        assertEquals(
            "Mozilla/5.0 (Linux; Android 15) AppleWebKit/537.36 Chrome/120.0 Mobile CalviTorApp",
            webView.settings.userAgentString
        )
    }

    @Test
    fun linksStayInTheWebViewOrGoToAnotherApp() {
        val client = shadowOf(webView).webViewClient
        val application = shadowOf(activity.application)
        fun open(url: String?) = client.shouldOverrideUrlLoading(webView, request(url))

        // False means the WebView loads the URL itself, for a shop page and for a request with no
        // URL, and no activity is started.
        assertFalse(open("https://www.shop.example/cart"))
        assertFalse(open(null))
        assertNull(application.nextStartedActivity)

        assertTrue(open("tel:123"))
        val tel: Intent = application.nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, tel.action)
        assertTrue(tel.hasCategory(Intent.CATEGORY_BROWSABLE))
        assertEquals("tel:123", tel.dataString)

        assertTrue(open("intent://cart#Intent;scheme=shop;component=com.other/.Cart;end"))
        val named: Intent = application.nextStartedActivity
        assertEquals("shop://cart", named.dataString)
        assertNull(named.component)

        // For this intent: URL, the expected result is a plain VIEW intent carrying the raw URL
        // with no categories.
        assertTrue(open("intent:#Intent;launchFlags=zz;end"))
        val fallback: Intent = application.nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, fallback.action)
        assertEquals("intent:#Intent;launchFlags=zz;end", fallback.dataString)
        assertNull(fallback.categories)

        // From here startActivity throws when nothing resolves, yet open still reports the URL as
        // handled and nothing is recorded.
        application.checkActivities(true)
        assertTrue(open("mailto:shop@shop.example"))
        assertNull(application.nextStartedActivity)
    }

    @Test
    fun backGoesBackInTheWebViewThenClosesTheActivity() {
        // Two entries let the WebView go back once before the press is passed on.
        shadowOf(webView).pushEntryToHistory("https://www.shop.example/")
        shadowOf(webView).pushEntryToHistory("https://www.shop.example/cart")
        activity.onBackPressedDispatcher.onBackPressed()
        assertEquals(1, shadowOf(webView).goBackInvocations)
        assertFalse(activity.isFinishing)

        activity.onBackPressedDispatcher.onBackPressed()
        assertEquals(1, shadowOf(webView).goBackInvocations)
        assertTrue(activity.isFinishing)

        // A press after one that was passed on goes back in the WebView's history again.
        shadowOf(webView).pushEntryToHistory("https://www.shop.example/cart")
        activity.onBackPressedDispatcher.onBackPressed()
        assertEquals(2, shadowOf(webView).goBackInvocations)
    }
}
