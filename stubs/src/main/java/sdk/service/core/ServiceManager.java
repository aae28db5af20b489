package sdk.service.core;

import android.content.Context;

/**
 * Stand-in for the outside service SDK: it starts no service.
 */
public final class ServiceManager {
    private static final ServiceManager INSTANCE = new ServiceManager();

    private ServiceManager() {
    }

    public static ServiceManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
    }
}
