// Stand-in for the Dart UI engine's method call: a method name and its argument map.
package plugin;

import java.util.Map;

public final class MethodCall {
    public final String method;
    public final Map<String, Object> arguments;

    public MethodCall(String method, Map<String, Object> arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    /** The argument of that name; null when absent. */
    public Object argument(String key) {
        return arguments == null ? null : arguments.get(key);
    }
}
