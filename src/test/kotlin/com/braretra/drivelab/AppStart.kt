/*
 * Walks through the app and asserts nothing. For each tab it clicks the label, settles, prints the
 * texts and saves a PNG. Every click drains the looper, so the next frame is composed before
 * anything is read or drawn. Native graphics mode makes root.draw render real pixels into the
 * bitmap.
 */
package com.braretra.drivelab

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.braretra.drivelab.stubs.AndroidKeyStoreStandIn
import com.braretra.drivelab.stubs.GameStandIn
import com.braretra.drivelab.stubs.LicenseServerStandIn
import com.braretra.drivelab.stubs.RaceLinkServerStandIn
import com.braretra.drivelab.stubs.UpdateServerStandIn
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper

/**
 * The start command: `mvn -Pstart test`, or `mvn -Pstart test -Ddemo=true` for Demo Mode. It starts
 * the stand-ins of stubs/, launches MainActivity under Robolectric as a user would, goes through
 * onboarding, then shows each main tab in turn: it prints the text on screen and saves a PNG of the
 * screen per tab under target/screens/. Its name does not end in Test, so the normal test run
 * leaves it out.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class AppStart {
    @Test
    fun start() {
        // Only the exact value true picks Demo Mode; any other value, or none, connects to BeamNG.
        val demo = System.getProperty("demo") == "true"
        AndroidKeyStoreStandIn.install()
        LicenseServerStandIn.install()
        UpdateServerStandIn.install()
        RaceLinkServerStandIn.install()
        val game = GameStandIn()
        game.start()

        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val root = activity.window.decorView
        settle(root)
        // First run: onboarding asks for the game or Demo Mode.
        if (ScreenText.texts(root).contains("START DRIVELAB")) {
            show(root, "onboarding")
            click(root, if (demo) "Start with Demo Mode (simulated drive)" else "Connect to BeamNG")
            click(root, "START DRIVELAB")
        }
        // The drivelab.screens system property can move the output folder, and mkdirs creates it
        // if missing.
        val screens = File(System.getProperty("drivelab.screens") ?: "target/screens").apply { mkdirs() }
        MainTab.values().forEach { tab ->
            click(root, tab.tabLabel())
            settle(root)
            show(root, tab.name.lowercase())
            // Files are numbered from 1 in tab order, so the first tab saves as 1-<name>.png and
            // the files sort in screen order.
            save(root, File(screens, "${tab.ordinal + 1}-${tab.name.lowercase()}.png"))
        }
        game.stop()
        println("Screens saved under ${screens.absolutePath}")
    }

    /** Lets real time pass for the listeners and the game, then runs the frames that follow. */
    private fun settle(root: View) {
        // Ten rounds of 100 ms give about a second of real time. The looper is drained each round,
        // so work posted meanwhile runs.
        repeat(10) {
            Thread.sleep(100)
            ShadowLooper.idleMainLooper()
        }
        ScreenText.nodes(root)
    }

    private fun show(root: View, name: String) {
        println("==== $name ====")
        ScreenText.texts(root).forEach { println(it) }
    }

    private fun click(root: View, text: String) {
        // Matches a node whose own text, or a direct child's text, equals the label exactly. It
        // then climbs parents to the first node with an OnClick action. first() throws if either
        // search fails, which stops the run.
        val node: SemanticsNode = ScreenText.nodes(root).first { node ->
            node.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text } ||
                node.children.any { child -> child.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text } }
        }.let { generateSequence(it) { n -> n.parent }.first { n -> n.config.getOrNull(SemanticsActions.OnClick) != null } }
        node.config[SemanticsActions.OnClick].action?.invoke()
        ShadowLooper.idleMainLooper()
    }

    private fun save(root: View, file: File) {
        // The bitmap takes the root's laid-out size, so the view must already be laid out. PNG
        // compression ignores the quality value of 100.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
