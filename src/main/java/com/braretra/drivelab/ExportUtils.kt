/*
 * Turns a finished SessionSummary into shareable output. shareSessionCard draws a 1080×1350 PNG
 * card, writes it to the app cache, then sends it with a text summary through a chooser via a
 * FileProvider URI; shareSessionText sends only the text. Decimals are formatted with US locale,
 * and missing timings show as a dash. The card and the text are built separately, so a field added
 * to one does not appear in the other.
 */
package com.braretra.drivelab

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface

import androidx.core.content.FileProvider

import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object ExportUtils {
    private fun createSessionCard(session: SessionSummary): Bitmap {
        val width = 1080
        val height = 1350
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.rgb(8, 12, 20))

        val titlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
            color = Color.rgb(0, 216, 255)
            textSize = 72f
        }
        val labelPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL)
            color = Color.rgb(172, 184, 203)
            textSize = 31f
        }
        val valuePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
            color = Color.WHITE
            textSize = 53f
        }
        val smallPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL)
            color = Color.rgb(150, 161, 180)
            textSize = 25f
        }

        canvas.drawText("DRIVELAB TELEM", 76f, 118f, titlePaint)
        // titlePaint is reused for the smaller white subtitle, so its settings are changed only
        // after the main title is drawn.
        titlePaint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL)
        titlePaint.color = Color.WHITE
        titlePaint.textSize = 38f
        canvas.drawText("SESSION RESULT", 78f, 174f, titlePaint)

        // The card spans x 64–1016 and y 220–1235, leaving room below for the date and footer at
        // baseline 1292.
        val cardTop = 220f
        val cardLeft = 64f
        val cardRight = width - 64f
        val cardBottom = height - 115f
        canvas.drawRoundRect(cardLeft, cardTop, cardRight, cardBottom, 36f, 36f, Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.rgb(36, 44, 59) })

        // Baselines start at 305 and step by 87px, so the eleventh row sits at 305 + 10×87 = 1175,
        // inside the card.
        var y = 305f
        val rows = listOf(
            "TOP SPEED" to "${format1(session.maxSpeedMph)} MPH",
            "0–60 MPH" to formatSeconds(session.zeroTo60),
            "¼ MILE" to formatSeconds(session.quarterMile),
            "TRAP SPEED" to (session.quarterTrapMph?.let { "${format1(it)} MPH" } ?: "—"),
            "PEAK G" to "${format2(session.peakG)} G",
            "MAX DRIFT" to "${format1(session.maxDriftAngleDeg)}°",
            "DRIFT SCORE" to "${session.driftScore}",
            "SHIFT SCORE" to "${session.shiftScore}/100",
            "ABUSE SCORE" to "${session.abuseScore}/100",
            // metres to miles
            "DISTANCE" to "${format1(session.distanceMeters / 1609.344)} MI",
            "CRASH EVENTS" to "${session.crashCount}"
        )

        rows.forEachIndexed { index, row ->
            labelPaint.textSize = 31f
            canvas.drawText(row.first, cardLeft + 41f, y, labelPaint)
            // The first three rows are drawn larger and in cyan; later rows use 43px white.
            valuePaint.textSize = if (index < 3) 53f else 43f
            valuePaint.color = if (index == 0 || index == 1 || index == 2) Color.rgb(0, 216, 255) else Color.WHITE
            val measured = valuePaint.measureText(row.second)
            // Right-aligns each value to x 970; for example, a value 200px wide starts at x 770.
            canvas.drawText(row.second, 970f - measured, y, valuePaint)
            y += 87f
        }

        // No time zone is set, so the device default applies; US locale fixes the month names and
        // AM/PM.
        val date = SimpleDateFormat("MMM d, yyyy • h:mm a", Locale.US).format(Date(session.startedAtMs))
        canvas.drawText(date, cardLeft + 14f, 1292f, smallPaint)
        val footer = "Compatible with BeamNG.drive® • Not affiliated with BeamNG GmbH"
        canvas.drawText(footer, width - 78f - smallPaint.measureText(footer), 1292f, smallPaint)
        return bitmap
    }

    private fun format1(value: Double): String = String.format(Locale.US, "%.1f", value)
    private fun format2(value: Double): String = String.format(Locale.US, "%.2f", value)
    /**
     * A null timing becomes a dash; 4.567 becomes "4.57 S".
     */
    private fun formatSeconds(value: Double?): String = value?.let { "${format2(it)} S" } ?: "—"

    /**
     * Includes best shift, which the card lacks, but leaves out trap speed, drift score, distance
     * and crash count; the final append adds no trailing newline.
     */
    private fun sessionShareText(session: SessionSummary): String = buildString {
        appendLine("DriveLab Telem session")
        appendLine("Top speed: ${format1(session.maxSpeedMph)} MPH")
        appendLine("0–60: ${formatSeconds(session.zeroTo60)}")
        appendLine("Quarter mile: ${formatSeconds(session.quarterMile)}")
        appendLine("Peak G: ${format2(session.peakG)}")
        appendLine("Max drift: ${format1(session.maxDriftAngleDeg)}°")
        appendLine("Shift score: ${session.shiftScore}/100")
        appendLine("Best shift: ${session.bestShiftMs?.let { "$it ms" } ?: "—"}")
        appendLine("Engine abuse: ${session.abuseScore}/100")
        append("Compatible with BeamNG.drive®. Not affiliated with BeamNG GmbH.")
    }

    fun shareSessionCard(context: Context, session: SessionSummary) {
        // getUriForFile throws unless this cache subdirectory is one of the FileProvider's
        // configured paths.
        val dir = File(context.cacheDir, "shared").apply { mkdirs() }
        // Only the first eight characters of the id name the file, so sharing the same session
        // again overwrites its earlier card.
        val file = File(dir, "drivelab-session-${session.id.take(8)}.png")
        val bitmap = createSessionCard(session)
        // use closes the stream even if compress throws; PNG is lossless, so the quality of 100
        // has no effect.
        FileOutputStream(file).use { out -> bitmap.compress(Bitmap.CompressFormat.PNG, 100, out) }
        bitmap.recycle()
        // The authority is the package name plus ".files" and must match the FileProvider the app
        // declares.
        val uri = FileProvider.getUriForFile(context, "${context.packageName}.files", file)
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "image/png"
            putExtra(Intent.EXTRA_STREAM, uri)
            putExtra(Intent.EXTRA_TEXT, sessionShareText(session))
            // Lets the receiving app read the cached PNG through the content URI.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        context.startActivity(Intent.createChooser(intent, "Share DriveLab Telem result"))
    }

    fun shareSessionText(context: Context, session: SessionSummary) {
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, sessionShareText(session))
        }
        context.startActivity(Intent.createChooser(intent, "Share DriveLab Telem session"))
    }
}
