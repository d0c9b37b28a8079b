/*
 * Callback through which an implementer receives one Ads object.
 */
package ir.pelnolia.callbacks;

import ir.pelnolia.objects.Ads;

public interface IAdsListener {

    public void onGetAds(Ads object);
}
