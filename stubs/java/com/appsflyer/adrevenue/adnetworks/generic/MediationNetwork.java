// Stand-in for the AppsFlyer ad revenue SDK: the mediation networks an ad revenue event names.
package com.appsflyer.adrevenue.adnetworks.generic;

public enum MediationNetwork {
    ironsource
}
