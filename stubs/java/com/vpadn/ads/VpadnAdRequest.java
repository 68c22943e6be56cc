// Stand-in for Vpon's ad request (ad service, no registry serves it).
package com.vpadn.ads;

public class VpadnAdRequest {

    public enum VpadnErrorCode {
        NO_FILL
    }
}
