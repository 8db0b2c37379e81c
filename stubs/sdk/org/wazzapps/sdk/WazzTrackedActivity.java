package org.wazzapps.sdk;

/**
 * Stand-in for the Wazzapps SDK (not served): an activity that names itself to the SDK.
 */
public interface WazzTrackedActivity {
    String getActivityName();
}
