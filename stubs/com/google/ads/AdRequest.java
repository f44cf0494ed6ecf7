/*
 * Stand-in for the ad SDK's request: no ad service exists here, so it carries nothing.
 */
package com.google.ads;

public class AdRequest {
}
