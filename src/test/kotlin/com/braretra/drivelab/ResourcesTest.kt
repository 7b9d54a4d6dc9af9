/*
 * Checks that app resources resolve under Robolectric and that Compose content renders under
 * Theme_DriveLab. The test reads a string and a colour, then sets composed content and reads its
 * text through ScreenText.
 */
package com.braretra.drivelab

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Row
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ResourcesTest {
    @Test
    fun appResourcesLoadAndComposeRendersUnderTheAppTheme() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setTheme(R.style.Theme_DriveLab)
        assertEquals("DriveLab Telem", activity.getString(R.string.app_name))
        assertEquals(0xFF080C14.toInt(), activity.getColor(R.color.launcher_background))
        activity.setContent { Row { checkNowButtonContent() } }
        // ScreenText idles the main looper first, so the composition is drawn before its text is
        // read.
        assertTrue(ScreenText.texts(activity.window.decorView).contains("CHECK NOW"))
    }
}
