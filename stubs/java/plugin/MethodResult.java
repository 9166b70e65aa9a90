// Stand-in for the Dart UI engine's reply interface of a method call.
package plugin;

public interface MethodResult {
    void success(Object value);

    void notImplemented();
}
