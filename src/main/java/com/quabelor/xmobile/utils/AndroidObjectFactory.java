package com.quabelor.xmobile.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Creates Android framework objects, so that code building them can be given another factory.
 */
public class AndroidObjectFactory {

    public Bundle newBundle() {
        return new Bundle();
    }

    public Intent newIntent(Context context, Class<?> componentClass) {
        return new Intent(context, componentClass);
    }
}
