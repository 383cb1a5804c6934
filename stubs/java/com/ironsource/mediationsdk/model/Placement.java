// Stand-in for the IronSource SDK: the placement a rewarded ad was shown on, handed to
// onAdRewarded; it carries no fields the project reads.
package com.ironsource.mediationsdk.model;

public class Placement {
}
