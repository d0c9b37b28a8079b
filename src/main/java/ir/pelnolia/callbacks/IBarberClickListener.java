/*
 * Callback that hands its implementer one FilterBarber on a barber click.
 */
package ir.pelnolia.callbacks;

import ir.pelnolia.objects.FilterBarber;

public interface IBarberClickListener {

    public void onBarberClick(FilterBarber filterBarber);
}
