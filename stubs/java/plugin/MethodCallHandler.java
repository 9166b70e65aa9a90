// Stand-in for the Dart UI engine's handler interface of a method channel.
package plugin;

public interface MethodCallHandler {
    void onMethodCall(MethodCall call, MethodResult result);
}
