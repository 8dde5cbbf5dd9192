/*
 * Stand-in for the Keen IO Java client (io.keen.client.java.KeenProject): project id and keys
 * only; analytics are not rebuilt.
 */
package io.keen.client.java;

public class KeenProject {

    private final String projectId;
    private final String writeKey;
    private final String readKey;

    public KeenProject(String projectId, String writeKey, String readKey) {
        this.projectId = projectId;
        this.writeKey = writeKey;
        this.readKey = readKey;
    }
}
