// Stand-in for the IronSource SDK (no fill on this device): information about a served ad, which
// the stand-in hands to the LevelPlay listeners; it carries no fields the project reads.
package com.ironsource.mediationsdk.adunit.adapter.utility;

public class AdInfo {
}
