/*
 * Contract for a text foreground: its alpha, its packed color and an optional brush.
 */
package app.brush;

import graphics.Brush;

public interface TextForegroundStyle {

    float alpha();

    long getColor();

    Brush getBrush();
}
