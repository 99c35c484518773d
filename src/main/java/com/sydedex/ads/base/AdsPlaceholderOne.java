/*
 * Declares an empty abstract class with no fields or methods of its own.
 */
package com.sydedex.ads.base;

public abstract class AdsPlaceholderOne {
}
