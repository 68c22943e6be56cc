// Stand-in for Google Play services' API key type (sign-in service, no registry serves it).
package com.google.android.gms.common.api;

public class Api {
}
