package com.calvitor.calvitor

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.activity.OnBackPressedCallback
import androidx.activity.OnBackPressedDispatcher
import androidx.activity.compose.LocalOnBackPressedDispatcherOwner
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView

/**
 * Remembering the WebView also keeps it alive across configuration changes only as long as this
 * composition survives.
 */
@Composable
fun CalviTorWebView(url: String, modifier: Modifier = Modifier) {
    val context = LocalContext.current
    // Remembered so recomposition reuses one WebView and keeps its history, cookies and loaded
    // page; loadUrl runs only on creation, so a later url change is not loaded.
    val webView = remember {
        WebView(context).apply {
            layoutParams =
                ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            webViewClient = object : WebViewClient() {
                // Non-web schemes are handed over to other apps instead of being loaded
                override fun shouldOverrideUrlLoading(
                    view: WebView?,
                    request: WebResourceRequest?
                ): Boolean {
                    // A request with no URL is left to the WebView's default handling.
                    val urlStr: String = request?.getUrl()?.toString() ?: return false
                    // Returning false lets the WebView load http and https itself. The prefix
                    // match is case-sensitive.
                    if (urlStr.startsWith("http://") || urlStr.startsWith("https://")) {
                        return false
                    }
                    try {
                        // URI_INTENT_SCHEME makes "intent:" URIs parse into full
                        // intents; a bad string throws and falls to the VIEW fallback below.
                        val intent: Intent? = Intent.parseUri(urlStr, Intent.URI_INTENT_SCHEME)
                        if (intent != null) {
                            // BROWSABLE limits the target to activities that accept links opened
                            // from a browser.
                            intent.addCategory(Intent.CATEGORY_BROWSABLE)
                            // Clearing component and selector leaves only the BROWSABLE
                            // category and the URI's action and data to choose the target app.
                            intent.component = null
                            intent.selector = null
                            // A missing handler throws ActivityNotFoundException here, and the
                            // outer catch then tries the plain VIEW fallback. With a null view
                            // nothing starts, but the link is still consumed.
                            view?.getContext()?.startActivity(intent)
                            return true
                        }
                        return true
                    } catch (e: Exception) {
                        try {
                            // This intent carries no BROWSABLE category, so any VIEW handler for
                            // the URI may receive it.
                            val fallbackIntent =
                                Intent(Intent.ACTION_VIEW, Uri.parse(urlStr))
                            view?.getContext()?.startActivity(fallbackIntent)
                            return true
                        } catch (_: ActivityNotFoundException) {
                            // Returning true even when no app handles the link keeps the
                            // WebView from trying to load a scheme it cannot render.
                            return true
                        }
                    }
                }
            }
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            settings.loadWithOverviewMode = true
            settings.useWideViewPort = true
            // Cached content is used per normal HTTP cache rules.
            settings.cacheMode = WebSettings.LOAD_DEFAULT
            // CookieManager is one process-wide instance, so accepting cookies here applies to
            // every WebView in the app.
            val cookieManager: CookieManager = CookieManager.getInstance()
            cookieManager.setAcceptCookie(true)
            // Third-party cookies are set per WebView, so this needs the instance itself.
            cookieManager.setAcceptThirdPartyCookies(this, true)
            // Drop the WebView markers from the user agent and tag it as the app
            val defaultUA: String = settings.userAgentString
            // For example, "Mozilla/5.0 (Linux; Android 15; wv) AppleWebKit/537.36 Version/4.0
            // Chrome/120.0 Mobile" becomes "Mozilla/5.0 (Linux; Android 15) AppleWebKit/537.36
            // Chrome/120.0 Mobile CalviTorApp".
            settings.userAgentString =
                defaultUA.replace("; wv)", ")")
                    .replace("Version/4.0 ", "") + " CalviTorApp"
            // Loaded last, so the first request already goes through the client and uses the
            // edited user agent.
            loadUrl(url)
        }
    }
    // This is null when no owner is in the composition. Then no callback is added, and back
    // presses are not intercepted.
    val onBackPressedDispatcher: OnBackPressedDispatcher? =
        LocalOnBackPressedDispatcherOwner.current?.onBackPressedDispatcher
    // Keyed on the dispatcher, so a new owner gets a fresh callback and the old one is removed in
    // onDispose.
    DisposableEffect(
        onBackPressedDispatcher,
        effect = {
            val callback: OnBackPressedCallback = object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    // Each press steps back one history entry until none remain.
                    if (webView.canGoBack()) {
                        webView.goBack()
                    } else {
                        // Disabling before re-dispatching stops this callback from catching the
                        // same press again, so the dispatcher passes it on; enabling it after keeps
                        // it for the next press, as when the app comes back from the background.
                        isEnabled = false
                        onBackPressedDispatcher?.onBackPressed()
                        isEnabled = true
                    }
                }
            }
            onBackPressedDispatcher?.addCallback(callback)
            onDispose { callback.remove() }
        })
    // The factory hands back the remembered instance instead of building a new view.
    AndroidView(
        modifier = modifier.fillMaxSize(),
        factory = { webView })
}
