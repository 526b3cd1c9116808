// Stand-in for the Facebook Audience Network SDK's error. The stand-in never loads, so it never
// reports one.
package com.facebook.ads;

public class AdError {
    public String getErrorMessage() {
        return "No ad";
    }
}
