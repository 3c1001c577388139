/*
 * Stand-in for the ads SDK (no registry serves it; an ad service is not rebuilt).
 */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
}
