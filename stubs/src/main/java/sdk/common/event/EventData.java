package sdk.common.event;

import java.util.LinkedHashMap;

/**
 * Stand-in for the outside SDK's event data: only the key/value params that the app reports.
 */
public final class EventData {
    private EventData() {
    }

    public static class Params extends LinkedHashMap<String, String> {
    }
}
