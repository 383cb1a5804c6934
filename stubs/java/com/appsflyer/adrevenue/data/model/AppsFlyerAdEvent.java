// Stand-in for the AppsFlyer ad revenue SDK: an ad event of a mediated network, as the builder's
// listener would get it; the stand-in never makes one.
package com.appsflyer.adrevenue.data.model;

public class AppsFlyerAdEvent {
}
