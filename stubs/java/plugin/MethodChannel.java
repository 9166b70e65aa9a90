// Stand-in for the Dart UI engine's method channel: a named channel on the engine's messenger.
package plugin;

import engine.DartMessenger;

public final class MethodChannel {
    private final DartMessenger messenger;
    private final String name;

    public MethodChannel(DartMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setHandler(name, handler);
    }

    /** Sends the call to the Dart side; its reply is not awaited here. */
    public void invokeMethod(String method, Object arguments, MethodResult callback) {
        // The arguments and the callback are ignored here, unlike the engine's real channel, which
        // encodes the arguments for Dart and passes Dart's reply to the callback.
        messenger.send(name, method);
    }
}
