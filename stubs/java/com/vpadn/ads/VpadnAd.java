// Stand-in for Vpon's ad type (ad service, no registry serves it).
package com.vpadn.ads;

public interface VpadnAd {
}
