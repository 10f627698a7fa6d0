// Stand-in for the Places SDK's LocationBias (com.google.android.libraries.places:places): an area
// where autocomplete prefers its places.
package com.google.android.libraries.places.api.model;

public interface LocationBias {
}
