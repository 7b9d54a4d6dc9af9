/*
 * Static helpers, each wrapping one Android framework call for text shaping, scroll capture, view
 * translation, package install sessions or text selection. Most pass their arguments straight
 * through. The two translation helpers use the same android:text key, so a value set on a request
 * is read from the response under that key.
 */
package com.braretra.drivelab;

import android.content.pm.PackageInstaller;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.fonts.Font;
import android.graphics.text.PositionedGlyphs;
import android.graphics.text.TextRunShaper;
import android.view.ScrollCaptureCallback;
import android.view.ScrollCaptureTarget;
import android.view.autofill.AutofillId;
import android.view.textclassifier.TextSelection;
import android.view.translation.TranslationRequestValue;
import android.view.translation.TranslationResponseValue;
import android.view.translation.ViewTranslationRequest;
import android.view.translation.ViewTranslationResponse;
import platform.HostView;

public abstract class PlatformCompat {
    public static Font firstGlyphFont(PositionedGlyphs run) {
        // Reads the font of glyph index 0, so the run must contain at least one glyph.
        return run.getFont(0);
    }

    public static PositionedGlyphs shapeSpaceRun(Paint paint) {
        // Shapes one space character, using that one-character string as its own context, left to
        // right from origin 0,0 with the given paint.
        return TextRunShaper.shapeTextRun(" ", 0, 1, 0, 1, 0.0f, 0.0f, false, paint);
    }

    public static void warmUp() {
    }

    public static ScrollCaptureTarget createScrollCaptureTarget(HostView view, Rect scrollBounds, Point positionInWindow, ScrollCaptureCallback callback) {
        return new ScrollCaptureTarget(view, scrollBounds, positionInWindow, callback);
    }

    public static TranslationResponseValue getTranslationText(ViewTranslationResponse response) {
        return response.getValue("android:text");
    }

    public static ViewTranslationRequest.Builder newTranslationRequestBuilder(AutofillId id, long sessionId) {
        return new ViewTranslationRequest.Builder(id, sessionId);
    }

    public static void setRequireUserAction(PackageInstaller.SessionParams params) {
        params.setRequireUserAction(1);
    }

    public static void enableTextClassification(TextSelection.Request.Builder builder) {
        builder.setIncludeTextClassification(true);
    }

    public static void setTranslationText(ViewTranslationRequest.Builder builder, TranslationRequestValue value) {
        builder.setValue("android:text", value);
    }
}
