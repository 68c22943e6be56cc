// Stand-in for Google Play services' OAuth scope (sign-in service, no registry serves it).
package com.google.android.gms.common.api;

public class Scope {

    public Scope(String name) {
    }
}
