/*
 * Wraps five captured values and a fixed caseId in one single-argument function whose invoke runs
 * the branch that caseId selects. Case 0 draws a pixel-snapped vertical line at a rectangle taken
 * from a text layout. Cases 1 to 3 pass the captures and the argument on to top-level functions.
 * Case 4 copies captures into fields of the argument. Any other caseId feeds a drag event into x
 * and y trackers and three Ref holders. Each branch casts the captures back in its own order, so
 * captures given in a different order throw ClassCastException.
 */
package app.compose

import android.content.SharedPreferences
import com.braretra.drivelab.AppSettings
import com.braretra.drivelab.AutoCoDriverNote
import com.braretra.drivelab.DriveLabViewModel
import com.braretra.drivelab.LiveTraceSample
import com.braretra.drivelab.RaceLinkLocalRace
import com.braretra.drivelab.RaceLinkRoom
import com.braretra.drivelab.TrackCourse
import com.braretra.drivelab.drawRaceOverview
import com.braretra.drivelab.onNoteToggled
import com.braretra.drivelab.traceDetailsContent
import kotlin.jvm.internal.Ref

class ActionLambda(
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val third: Any?,
    @JvmField val fourth: Any?,
    @JvmField val fifth: Any?,
    @JvmField val caseId: Int,
) : (Any?) -> Any? {

    /**
     * Builds a case 4 instance that stores state first, offsetMapping second and value third,
     * which is the order case 4 reads them back.
     */
    constructor(
        value: w2.w_2,
        state: j0.b_2,
        offsetMapping: w2.k_2,
        manager: EditorManager,
        onTextLayout: (Any?) -> Any?,
    ) : this(state, offsetMapping, value, manager, onTextLayout, 4)

    override fun invoke(arg: Any?): Any? {
        when (caseId) {
            0 -> {
                val cursorAlpha = first as j0.i_2
                val offsetMapping = second as w2.q_2
                val value = third as w2.w_2
                val textState = fourth as EditorState
                val brush = fifth as n1.n0_2
                val drawScope = arg as g2.i0_2
                drawScope.a()
                val canvasScope = drawScope.d
                val alpha = cursorAlpha.c.g()
                if (alpha != 0.0f) {
                    val selection = value.b_3
                    // The upper 32 bits of value.b_3 are the index passed through offsetMapping.b,
                    // and the mapped offset then picks the rectangle from the layout.
                    val offset = offsetMapping.b((selection shr 32).toInt())
                    val layout = textState.layoutResult()
                    val rect: m1.c_2
                    if (layout != null) {
                        rect = layout.layout.c(offset)
                    } else {
                        rect = m1.c_2(0.0f, 0.0f, 0.0f, 0.0f)
                    }
                    // The thickness is floored to whole pixels and raised to at least 1, so 2.7
                    // becomes 2 and 0.4 becomes 1.
                    var width = Math.floor(drawScope.B(CursorMetrics.thickness).toDouble()).toFloat()
                    if (width < 1.0f) {
                        width = 1.0f
                    }
                    // Keep the cursor line inside the canvas and snap it to the pixel grid.
                    val left = rect.a_3
                    // Example: width 2 gives a half-width of 1. With a canvas width of 100 (upper
                    // 32 bits of canvasScope.e()) and left 99.5, x is 100.5 and is clamped to maxX
                    // 99. With left -3, x is -2, which is below the half-width, so the centre
                    // stays at 1.
                    var lineCenter = width / 2
                    var x = left + lineCenter
                    val maxX = Float.fromBits((canvasScope.e() shr 32).toInt()) - lineCenter
                    if (x > maxX) {
                        x = maxX
                    }
                    if (!(x < lineCenter)) {
                        lineCenter = x
                    }
                    val lineX: Float
                    // Odd widths are centred on a half pixel and even widths on a whole one, so
                    // the stroke edges fall on pixel boundaries: width 1 at 10.3 gives 10.5, and
                    // width 2 at 10.6 gives 11.
                    if (width.toInt() % 2 == 1) {
                        lineX = Math.floor(lineCenter.toDouble()).toFloat() + 0.5f
                    } else {
                        lineX = Math.rint(lineCenter.toDouble()).toFloat()
                    }
                    val top = rect.b_3
                    // Both points pack the snapped x in the upper 32 bits and a y in the lower 32,
                    // so the segment runs straight down from the rect top to the rect bottom.
                    val start = (lineX.toRawBits().toLong() shl 32) or (top.toRawBits().toLong() and 0xffffffffL)
                    val bottom = rect.d
                    val end = (lineX.toRawBits().toLong() shl 32) or (bottom.toRawBits().toLong() and 0xffffffffL)
                    val canvas = canvasScope.d.c
                    var paint = canvasScope.g
                    // The paint is created once and cached on canvasScope.g, so later draws reuse
                    // it and only the setters below change it.
                    if (paint == null) {
                        paint = n1.y_2.g()
                        paint.l(1)
                        canvasScope.g = paint
                    }
                    val frameworkPaint = paint.a
                    brush.a(alpha, canvasScope.e(), paint)
                    // Each stroke setting is written only when it differs from what the cached
                    // paint already holds, which avoids redundant writes on each draw.
                    if (paint.d != null) {
                        paint.f(null)
                    }
                    if (paint.b != 3) {
                        paint.d(3)
                    }
                    if (frameworkPaint.strokeWidth != width) {
                        paint.k(width)
                    }
                    if (frameworkPaint.strokeMiter != 4.0f) {
                        frameworkPaint.strokeMiter = 4.0f
                    }
                    if (paint.a() != 0) {
                        paint.i(0)
                    }
                    if (paint.b() != 0) {
                        paint.j(0)
                    }
                    if (!frameworkPaint.isFilterBitmap) {
                        paint.g(1)
                    }
                    canvas.d(start, end, paint)
                }
                return Unit
            }
            1 -> {
                return onNoteToggled(
                    first as AutoCoDriverNote,
                    second as SharedPreferences,
                    third as String,
                    fourth as q0.z0_2,
                    fifth as q0.z0_2,
                    arg as Boolean
                )
            }
            2 -> {
                return traceDetailsContent(
                    first as LiveTraceSample,
                    second as q0.z0_2,
                    third as List<*>,
                    fourth as AppSettings,
                    fifth as DriveLabViewModel,
                    arg as v.o_2
                )
            }
            3 -> {
                return drawRaceOverview(
                    first as List<*>,
                    second as RaceLinkRoom,
                    third as RaceLinkLocalRace,
                    fourth as TrackCourse,
                    fifth as List<*>,
                    arg as p1.d_2
                )
            }
            4 -> {
                val value = third as w2.w_2
                val state = first as j0.b_2
                val offsetMapping = second as w2.k_2
                val manager = fourth as EditorManager
                val onTextLayout = fifth as (Any?) -> Any?
                val target = arg as j0.t_2
                val node = state.a
                target.h = value
                target.i = offsetMapping
                target.c = manager
                target.d = onTextLayout
                // When state.a is null, all three derived fields are set to null rather than left
                // holding earlier values.
                target.e = if (node != null) node.s_3 else null
                target.f = if (node != null) node.t else null
                target.g = if (node != null) g2.j_2.h(node, h2.o1_2.t) as h2.s2_2? else null
                return Unit
            }
            else -> {
                val dragLogic = first as q.j1_2
                val latestEvent = second as Ref.ObjectRef<Any?>
                val consumed = third as Ref.FloatRef
                val scrollLogic = fourth as q.n2_2
                val reachedEnd = fifth as Ref.BooleanRef
                val floatValue = arg as Float
                // A null event leaves the trackers and all three Ref holders untouched and makes
                // invoke return false.
                val event = q.j1_2.g(dragLogic.g)
                if (event != null) {
                    val trackers = dragLogic.e
                    val time = event.b_3
                    val position = event.a
                    (trackers.xTracker as b2.e_2).a(Float.fromBits((position shr 32).toInt()), time)
                    (trackers.yTracker as b2.e_2).a(Float.fromBits((position and 0xffffffffL).toInt()), time)
                    // The merged event is written back to latestEvent, so each call merges with
                    // the result of the previous one.
                    val merged = (latestEvent.element as q.f1_2).a(event)
                    latestEvent.element = merged
                    consumed.element = scrollLogic.i(scrollLogic.e(merged.a))
                    // reachedEnd is the negation of q.k1_2.a applied to the gap between consumed
                    // and the amount requested in arg.
                    reachedEnd.element = !q.k1_2.a(consumed.element - floatValue)
                }
                return event != null
            }
        }
    }
}
