/*
 * Tracking environments, each holding a project identifier and a write key exposed through
 * getters; Fenravio.setTrackerEnv passes the chosen one to the tracker.
 */
package com.fenravio.library;

/**
 * Tracker environments
 */
public enum TrackerEnv {

    Dev("YOUR_DEV_PROJECT_ID", "YOUR_DEV_WRITE_KEY"),
    Prod("YOUR_PROD_PROJECT_ID", "YOUR_PROD_WRITE_KEY")
    ;

    private final String project;
    private final String writeKey;

    TrackerEnv(String project, String writeKey) {
        this.project = project;
        this.writeKey = writeKey;
    }

    public String getProject() {
        return project;
    }

    public String getWriteKey() {
        return writeKey;
    }

}
