/*
 * Checks that ThrowableReflection.addSuppressedMethod, invoked reflectively, really adds to a
 * Throwable's suppressed list.
 */
package app.reflect;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class ThrowableReflectionTest {

    @Test
    public void addSuppressedMethodAddsToARealThrowable() throws Exception {
        final Throwable primary = new Exception("primary");
        final Throwable suppressed = new IllegalStateException("cleanup");
        // invoke takes the receiver first, then the single argument.
        ThrowableReflection.addSuppressedMethod.invoke(primary, suppressed);
        assertArrayEquals(new Throwable[] {suppressed}, primary.getSuppressed());
    }
}
