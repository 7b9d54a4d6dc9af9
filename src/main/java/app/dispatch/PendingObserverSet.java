/*
 * f() and k() are empty; only d() acts, using the pending b2_2 entries held in pendingActions
 * against the observers set.
 */
package app.dispatch;

import java.util.Set;

import q0.a2_2;
import q0.b2_2;

public final class PendingObserverSet implements a2_2 {
    public final Set observers;
    public final r0.b_2 pendingActions = new r0.b_2(new b2_2[16]);

    public PendingObserverSet(Set observers) {
        this.observers = observers;
    }

    @Override
    public final void f() {
    }

    // Removes each held observer from the set before notifying it
    @Override
    public final void d() {
        r0.b_2 actions = this.pendingActions;
        Object[] items = actions.d;
        // Only the first f slots of the array are read, and d() leaves the entries in place.
        int size = actions.f;
        for (int i = 0; i < size; i++) {
            a2_2 observer = ((b2_2) items[i]).a();
            this.observers.remove(observer);
            observer.d();
        }
    }

    @Override
    public final void k() {
    }
}
