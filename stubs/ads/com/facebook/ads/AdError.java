// Stand-in for the Facebook Audience Network SDK's error: b() is its message. The stand-in
// never loads, so it never reports one.
package com.facebook.ads;

public class AdError {
    public String b() {
        return "No ad";
    }
}
