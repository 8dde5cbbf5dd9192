/*
 * Stand-in for the Keen IO Java client (io.keen.client.java.KeenClient): analytics are not
 * rebuilt. Events are kept in an in-memory queue that sendQueuedEventsAsync empties without
 * sending anything; only the members the app calls.
 */
package io.keen.client.java;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KeenClient {

    private static KeenClient instance;

    private Map<String, Object> globalProperties = new HashMap<String, Object>();
    private KeenProject defaultProject;
    private final List<Map<String, Object>> queue = new ArrayList<Map<String, Object>>();

    public static void initialize(KeenClient client) {
        instance = client;
    }

    public static KeenClient client() {
        return instance;
    }

    public void setGlobalProperties(Map<String, Object> globalProperties) {
        this.globalProperties = globalProperties;
    }

    public void setDefaultProject(KeenProject project) {
        this.defaultProject = project;
    }

    public synchronized void addEventAsync(String eventCollection, Map<String, Object> event) {
        Map<String, Object> queued = new HashMap<String, Object>();
        if (globalProperties != null) {
            queued.putAll(globalProperties);
        }
        if (event != null) {
            queued.putAll(event);
        }
        queued.put("keen_collection", eventCollection);
        queue.add(queued);
    }

    public synchronized void sendQueuedEventsAsync() {
        // Nothing is sent: analytics are not rebuilt.
        queue.clear();
    }
}
