// Stand-in for Crashlytics' core kit (com.crashlytics.sdk.android:crashlytics-core), which the
// app's dev build hands to Fabric switched off; here it has nothing to switch.
package com.crashlytics.android.core;

import io.fabric.sdk.android.Kit;

public class CrashlyticsCore extends Kit {

    public static class Builder {

        public Builder disabled(boolean isDisabled) {
            return this;
        }

        public CrashlyticsCore build() {
            return new CrashlyticsCore();
        }
    }
}
