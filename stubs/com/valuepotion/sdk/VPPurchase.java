// Stand-in for the ValuePotion SDK's purchase request (not the real SDK): the interstitial listener's parameter type only.
package com.valuepotion.sdk;

public class VPPurchase {
}
