// Stand-in for Amazon ads targeting options: carries nothing.
package com.amazon.device.ads;

public class AdTargetingOptions {
}
