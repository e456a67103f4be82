// Stand-in for Google's com.google.android.gms.iid.InstanceID: hands out random tokens.
package com.google.android.gms.iid;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {
    private static final InstanceID INSTANCE = new InstanceID();

    private InstanceID() {
    }

    public static InstanceID getInstance(Context context) {
        return INSTANCE;
    }

    /** A new random token on every call. */
    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        return UUID.randomUUID().toString();
    }
}
