/*
 * Unchecked exception with a fixed message, raised when the plugin registrant callback was never
 * set.
 */
package im.zoe.labs.flutter_notification_listener;

class PluginRegistrantException extends RuntimeException {
    public PluginRegistrantException() {
        super("PluginRegistrantCallback is not set. Did you forget to call BootHandlerService.setPluginRegistrant? See the README for instructions.");
    }
}
