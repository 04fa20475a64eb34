// Stand-in for the AMap search SDK (com.amap.api.services.geocoder.RegeocodeResult): named by the listener
// interface only; the app makes no reverse geocode search.
package com.amap.api.services.geocoder;

public class RegeocodeResult {
}
