package sdk.base.utils;

/**
 * Stand-in for the outside SDK's configuration: holds the debug switch that the app sets.
 */
public final class Config {
    private Config() {
    }

    public static class Builder {
        private boolean debug;

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }
    }
}
