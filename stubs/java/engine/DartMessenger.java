// Stand-in for the Dart UI engine's messenger: it hands calls from the Dart side to the handler of
// the named channel, and keeps the calls that the app sends to Dart until the Dart side reads them.
package engine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import plugin.MethodCall;
import plugin.MethodCallHandler;

public final class DartMessenger {
    final Map<String, MethodCallHandler> handlers = new HashMap<>();
    /** Calls sent to Dart, as "CHANNEL METHOD", oldest first. */
    public final List<String> sentToDart = new ArrayList<>();

    public void setHandler(String channel, MethodCallHandler handler) {
        handlers.put(channel, handler);
    }

    public void send(String channel, String method) {
        sentToDart.add(channel + " " + method);
    }

    /** A call from Dart; a channel without a handler answers notImplemented, as the engine does. */
    public MethodResultImpl call(String channel, String method, Map<String, Object> arguments) {
        final MethodResultImpl result = new MethodResultImpl();
        final MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            result.notImplemented();
        } else {
            handler.onMethodCall(new MethodCall(method, arguments), result);
        }
        return result;
    }
}
