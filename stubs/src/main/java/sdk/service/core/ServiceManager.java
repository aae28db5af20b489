package sdk.service.core;

import android.content.Context;

/**
 * Stand-in for the outside service SDK: it keeps the context it is started with and runs no
 * service.
 */
public final class ServiceManager {
    private static final ServiceManager INSTANCE = new ServiceManager();

    private Context context;

    private ServiceManager() {
    }

    public static ServiceManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context;
    }
}
