/*
 * Callback delivering a list of Barber objects together with a FilterBarber.
 */
package ir.pelnolia.callbacks;

import ir.pelnolia.objects.Barber;
import ir.pelnolia.objects.FilterBarber;

import java.util.ArrayList;

public interface IBarberListener {

    public void onGetBarber(FilterBarber filterBarber, ArrayList<Barber> barbers);
}
