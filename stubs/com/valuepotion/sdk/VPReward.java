// Stand-in for the ValuePotion SDK's reward (not the real SDK): the interstitial listener's parameter type only.
package com.valuepotion.sdk;

public class VPReward {
}
