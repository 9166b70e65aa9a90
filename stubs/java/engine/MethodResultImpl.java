// Stand-in for the Dart UI engine's reply object, handed to every method call: the reply it
// keeps is what the Dart side receives.
package engine;

import plugin.MethodResult;

public final class MethodResultImpl implements MethodResult {
    /** "success VALUE" or "notImplemented"; null until the handler replies. */
    public String reply;

    @Override
    public void success(Object value) {
        reply = "success " + value;
    }

    @Override
    public void notImplemented() {
        reply = "notImplemented";
    }
}
