package com.qihoo.webkit;

/** Stand-in for the host kernel's geolocation types: the prompt's callback. */
public class GeolocationPermissions {
    public interface Callback {
        void invoke(String origin, boolean allow, boolean retain);
    }
}
