// Stand-in for the ad SDK, which no registry here serves: an ad that the listener callbacks name.
package com.facebook.ads;

public interface Ad {
}
