/*
 * Callback through which an implementer receives one Update object.
 */
package ir.pelnolia.callbacks;

import ir.pelnolia.objects.Update;

public interface IUpdateListener {
    public void onUpdate(Update object);
}
