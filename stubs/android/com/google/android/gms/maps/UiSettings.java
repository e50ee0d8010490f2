// Stand-in for Google Maps' UiSettings: the map draws nothing, so its controls change nothing.
package com.google.android.gms.maps;

public final class UiSettings {
    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }
}
