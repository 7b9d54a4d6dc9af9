/*
 * Hosts the Compose UI and passes lifecycle events to the shared view model. onStart and onStop
 * tell the view model when the app enters or leaves the foreground. The settings flow feeds back
 * into the window to turn the keep-screen-on flag on or off.
 */
package com.braretra.drivelab

import android.os.Bundle
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue

class MainActivity : ComponentActivity() {
    /**
     * The viewModels delegate keeps this instance across configuration changes, so the restarts
     * that those changes cause reach the same state.
     */
    private val viewModel: DriveLabViewModel by viewModels()

    // Set on the first start, so the license check runs only on later returns to the foreground.
    private var hasCompletedInitialStart = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContent { themedContent(this) }
    }

    override fun onStart() {
        super.onStart()
        // The first onStart only sets the flag. Each later start, after the app returns from the
        // background, runs the license check.
        if (hasCompletedInitialStart) {
            viewModel.checkLicenseOnForeground()
        } else {
            hasCompletedInitialStart = true
        }
        // These three calls run on every start, the first included.
        viewModel.checkUpdateInstallPermission()
        viewModel.refreshNetworkAddress()
        viewModel.onAppForegrounded()
    }

    override fun onStop() {
        viewModel.onAppBackgrounded()
        super.onStop()
    }

    companion object {
        @Composable
        private fun themedContent(owner: MainActivity) {
            val settings by owner.viewModel.settings.collectAsState()
            // Keyed on keepScreenAwake, so the effect runs again only when that setting flips. It
            // then adds or clears the window flag to match.
            DisposableEffect(settings.keepScreenAwake) {
                if (settings.keepScreenAwake) {
                    owner.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                } else {
                    owner.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                }
                onDispose { }
            }
            DriveLabTheme {
                appContent(owner)
            }
        }

        @Composable
        private fun appContent(owner: MainActivity) {
            DriveLabApp(owner.viewModel)
        }
    }
}
