package sdk.base.utils;

/**
 * Stand-in for the outside SDK's configuration: the SDK's services are not here, so the debug
 * switch that the app sets has nothing to act on.
 */
public final class Config {
    private Config() {
    }

    public static class Builder {
        public Builder setDebug(boolean debug) {
            return this;
        }
    }
}
