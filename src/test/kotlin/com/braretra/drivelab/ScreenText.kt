/*
 * Collects the text of every Compose root under a view. It finds each root, walks its unmerged
 * semantics tree from the parent down, and gathers the Text values. nodes idles the main looper
 * first, so any pending composition is done before the walk.
 */
package com.braretra.drivelab

import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import org.robolectric.shadows.ShadowLooper

/** Reads the Compose semantics tree under a view: the texts on screen, as a person sees them. */
object ScreenText {
    /**
     * Searches view groups depth-first and stops at each Compose root without looking inside it.
     */
    fun roots(view: View): List<ViewRootForTest> = when (view) {
        is ViewRootForTest -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { roots(view.getChildAt(it)) }
        else -> emptyList()
    }

    fun nodes(view: View): List<SemanticsNode> {
        ShadowLooper.idleMainLooper()
        // Unmerged nodes keep text that sits inside merged controls, such as button labels, as
        // separate nodes.
        return roots(view).flatMap { walk(it.semanticsOwner.unmergedRootSemanticsNode) }
    }

    private fun walk(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { walk(it) }

    /**
     * Nodes without Text add nothing, and a node with several strings adds all of them.
     */
    fun texts(view: View): List<String> = nodes(view).flatMap { node ->
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text }
    }
}
