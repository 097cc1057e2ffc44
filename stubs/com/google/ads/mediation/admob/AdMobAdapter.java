// Stand-in for the AdMob mediation adapter (not served): only the class key under which AdRequest keeps its network extras.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
