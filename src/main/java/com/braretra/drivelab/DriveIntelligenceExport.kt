/*
 * Draws a Drive Story onto a fixed-size bitmap and hands it to the system share sheet.
 * shareStoryCard is the entry point: it builds the image with createStoryCard, writes it as a PNG
 * into the app cache, and sends it with the story's plain text through a FileProvider URI. The
 * bitmap is recycled once it is on disk.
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

/**
 * Shares a session's Drive Story as a card, the way ExportUtils shares a plain session card.
 */
object DriveIntelligenceExport {
    /**
     * The canvas is 1080×1350 px. The rounded card spans y 220 to 1235 (1350 − 115), so the DNA
     * line at y 1180 sits inside it, while the date and footer at y 1292 sit below it.
     */
    private fun createStoryCard(session: SessionSummary, story: DriveStory): Bitmap {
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
        val momentPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL)
            color = Color.WHITE
            textSize = 38f
        }
        val smallPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL)
            color = Color.rgb(150, 161, 180)
            textSize = 25f
        }

        canvas.drawText("DRIVELAB STORY", 76f, 118f, titlePaint)
        // titlePaint is reused for the story title, so the heading must be drawn before its
        // typeface, colour and size change here.
        titlePaint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL)
        titlePaint.color = Color.WHITE
        titlePaint.textSize = 44f
        // Upper-casing with Locale.US keeps the title's casing the same whatever the device
        // language.
        canvas.drawText(story.title.uppercase(Locale.US), 78f, 180f, titlePaint)

        val cardLeft = 64f
        val cardRight = width - 64f
        canvas.drawRoundRect(cardLeft, 220f, cardRight, height - 115f, 36f, 36f, Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.rgb(36, 44, 59) })

        // At most eight moments (the detailed story) at 105 px from y 310 end at 1045, leaving
        // room for the DNA line inside the card.
        var y = 310f
        story.moments.forEach { moment ->
            canvas.drawText("•  $moment", cardLeft + 41f, y, momentPaint)
            y += 105f
        }
        // A story without a DNA line leaves that space of the card empty; the paint changes only
        // matter to this one draw.
        story.dnaLine?.let {
            momentPaint.color = Color.rgb(72, 224, 139)
            momentPaint.textSize = 31f
            canvas.drawText(it, cardLeft + 41f, 1180f, momentPaint)
        }

        // Formatted in the device's default time zone from the session start in epoch
        // milliseconds.
        val date = SimpleDateFormat("MMM d, yyyy • h:mm a", Locale.US).format(Date(session.startedAtMs))
        canvas.drawText(date, cardLeft + 14f, 1292f, smallPaint)
        val footer = "Compatible with BeamNG.drive® • Not affiliated with BeamNG GmbH"
        // Right-aligns the footer by subtracting its measured width from the 78 px right margin.
        canvas.drawText(footer, width - 78f - smallPaint.measureText(footer), 1292f, smallPaint)
        return bitmap
    }

    /**
     * The record must hold a story (ShareSessionAction checks); the PNG goes to cacheDir/shared
     * and leaves through a FileProvider URI with the story as text.
     */
    fun shareStoryCard(context: Context, session: SessionSummary, record: DriveIntelligenceRecord) {
        // With no story, nothing is written or shared.
        val story = record.story ?: return
        val dir = File(context.cacheDir, "shared").apply { mkdirs() }
        // Only the first eight characters of the session id are used, so sharing the same session
        // again overwrites the same file.
        val file = File(dir, "drivelab-story-${session.id.take(8)}.png")
        val bitmap = createStoryCard(session, story)
        // use closes the stream even if compression throws; the PNG quality argument of 100 has no
        // effect because PNG is lossless.
        FileOutputStream(file).use { out -> bitmap.compress(Bitmap.CompressFormat.PNG, 100, out) }
        bitmap.recycle()
        // The authority is the package name plus ".files"; getUriForFile throws unless a provider
        // registered under that authority covers cacheDir/shared.
        val uri = FileProvider.getUriForFile(context, "${context.packageName}.files", file)
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "image/png"
            putExtra(Intent.EXTRA_STREAM, uri)
            putExtra(Intent.EXTRA_TEXT, story.text)
            // Without this grant the receiving app could not open the content URI.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        context.startActivity(Intent.createChooser(intent, "Share DriveLab story"))
    }
}
