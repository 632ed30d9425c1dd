/*
 * Fixed component names for the control-center companion (package, main activity, service) and the
 * launcher companion's package.
 */
package app.data;

/**
 * Names of the two companion apps.
 */
public class AppConstants {
    public static final String CONTROL_CENTER_PACKAGE = "com.tortetor.controlcenter";
    public static final String CONTROL_CENTER_ACTIVITY = "com.tortetor.controlcenter.MainActivity";
    public static final String CONTROL_CENTER_SERVICE = "com.tortetor.controlcenter.ControlCenterService";
    public static final String LAUNCHER_PACKAGE = "com.tortetor.launcher";
}
