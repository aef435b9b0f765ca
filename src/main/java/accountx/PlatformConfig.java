/*
 * Describes one login platform's settings; some sessions report getName as the platform name to
 * LoginBridge.
 */
package accountx;

public interface PlatformConfig {

    String getName();
}
