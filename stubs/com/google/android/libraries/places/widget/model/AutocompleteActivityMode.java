// Stand-in for the Places SDK's AutocompleteActivityMode (com.google.android.libraries.places:places).
// The stand-in screen looks the same in both modes.
package com.google.android.libraries.places.widget.model;

public enum AutocompleteActivityMode {
    OVERLAY, FULLSCREEN
}
