/*
 * Drives Robolectric-hosted Compose screens through their semantics tree instead of real touch
 * events. show builds an activity, brings it up and sets its content. Every lookup then searches
 * the activity's decor view plus the decor view of each dialog still showing, so text inside
 * dialogs is found too. tap and type invoke the semantics action of the first matching node. They
 * then idle the main looper so recomposition and posted work run before the next read.
 */
package com.braretra.drivelab

import android.app.Activity
import android.view.View
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/** Shows composables in an activity and acts on them as a person would: tap, type, read. */
object ComposeTaps {
    /**
     * setup() takes the activity through create, start and resume before the content is set, so
     * the composition is live when show returns.
     */
    fun show(content: @Composable () -> Unit): ComponentActivity =
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().apply { setContent(content = content) }

    /** The activity's window and every dialog still showing. */
    private fun windows(activity: Activity): List<View> =
        listOf(activity.window.decorView) + ShadowDialog.getShownDialogs().filter { it.isShowing }.map { it.window!!.decorView }

    fun texts(activity: Activity): List<String> = windows(activity).flatMap { ScreenText.texts(it) }

    /**
     * Gathers the Text property of this node and of all its descendants, depth first, so a button
     * whose label sits in a child Text node still matches.
     */
    private fun textsUnder(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + node.children.flatMap { textsUnder(it) }

    /**
     * Returns the first node, in window order, that has an OnClick action and the label anywhere
     * beneath it; first throws NoSuchElementException when nothing matches, which fails the
     * calling test.
     */
    private fun clickable(activity: Activity, label: String): SemanticsNode =
        windows(activity).flatMap { ScreenText.nodes(it) }
            .first { SemanticsActions.OnClick in it.config && label in textsUnder(it) }

    /**
     * Disabled is a marker property, so its absence from the node's config is what counts as
     * enabled.
     */
    fun enabled(activity: Activity, label: String): Boolean =
        SemanticsProperties.Disabled !in clickable(activity, label).config

    fun tap(activity: Activity, label: String) {
        clickable(activity, label).config[SemanticsActions.OnClick].action!!.invoke()
        ShadowLooper.idleMainLooper()
    }

    /** Replaces the text of the first text field on screen. */
    fun type(activity: Activity, text: String) {
        windows(activity).flatMap { ScreenText.nodes(it) }.first { SemanticsActions.SetText in it.config }
            .config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(text))
        ShadowLooper.idleMainLooper()
    }

    /** Waits up to ten seconds for background work to put [text] on screen. */
    fun awaitText(activity: Activity, text: String) {
        // Polls every 20 ms against the wall clock and does not idle the looper itself; on timeout
        // the failure message lists everything on screen at that moment.
        val deadline = System.currentTimeMillis() + 10_000
        while (text !in texts(activity)) {
            check(System.currentTimeMillis() < deadline) { "\"$text\" never appeared; the screen shows ${texts(activity)}" }
            Thread.sleep(20)
        }
    }
}
