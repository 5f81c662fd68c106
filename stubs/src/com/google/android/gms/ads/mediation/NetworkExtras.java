// Stand-in for Google Play services ads mediation (com.google.android.gms.ads.mediation.NetworkExtras).
package com.google.android.gms.ads.mediation;

public interface NetworkExtras {
}
