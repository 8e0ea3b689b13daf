package com.elleren;

/**
 * Starts the app under Robolectric (the host) as the README's start command: see DashboardShot.
 */
public class Launch {
    public static void main(String[] args) {
        org.junit.runner.Result r = org.junit.runner.JUnitCore.runClasses(DashboardShot.class);
        System.out.println("ran=" + r.getRunCount() + " failures=" + r.getFailures());
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
