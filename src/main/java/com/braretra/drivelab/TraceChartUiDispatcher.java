/*
 * Captures the items, mode, temperature unit, a g1.p_2 value and two ints for a two-argument
 * content callback. On each call it forwards all of them, with composer and changed, to one of two
 * UiComponentsKt chart functions picked by caseIndex.
 */
package com.braretra.drivelab;

import java.util.List;

public final class TraceChartUiDispatcher implements z4.e_2 {

  public final int caseIndex;
  public final List items;
  public final TraceChartMode chartMode;
  public final TemperatureUnit temperatureUnit;
  public final g1.p_2 context;
  public final int startIndex;
  public final int endIndex;

  public TraceChartUiDispatcher(List items, TraceChartMode chartMode, TemperatureUnit temperatureUnit, g1.p_2 context, int startIndex, int endIndex, int caseIndex) {
    this.caseIndex = caseIndex;
    this.items = items;
    this.chartMode = chartMode;
    this.temperatureUnit = temperatureUnit;
    this.context = context;
    this.startIndex = startIndex;
    this.endIndex = endIndex;
  }

  @Override
  public final Object invoke(Object composer, Object changed) {
    // Both branches pass the same arguments in the same order; only the target function differs,
    // and any index other than 0 selects traceChart.
    switch (this.caseIndex) {
      case 0:
        return UiComponentsKt.TraceChart(items, chartMode, temperatureUnit, context, startIndex, endIndex, (q0.k_2) composer, (Integer) changed);
      default:
        return UiComponentsKt.traceChart(items, chartMode, temperatureUnit, context, startIndex, endIndex, (q0.k_2) composer, (Integer) changed);
    }
  }
}
