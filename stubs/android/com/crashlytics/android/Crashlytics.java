/*
 * Stand-in for Crashlytics (com.crashlytics.android), written for this build because no registry
 * serves it. Only the kit object BenApplication hands to Fabric.with; it records and reports no
 * crashes.
 */
package com.crashlytics.android;

public class Crashlytics {
}
