/*
 * Checks the PlatformHelpers setters on a real TextView under Robolectric by reading each setting
 * back: tooltip text, font variation settings, and auto-size as a uniform range or as presets. The
 * auto-size getters report pixels, so the checks pass only when the helpers hand the numbers
 * through unchanged.
 */
package app.platform;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
// At twice the base density a size read as dp or sp would come back doubled.
@Config(qualifiers = "xhdpi")
public class PlatformHelpersTest {
    /**
     * JUnit builds a new instance for each test method, so each test gets a fresh view and no
     * settings carry over.
     */
    private final TextView view = new TextView(RuntimeEnvironment.getApplication());

    @Test
    public void setsTooltipAndFontVariation() {
        PlatformHelpers.setTooltip("Disconnect", view);
        PlatformHelpers.setFontVariation(view, "'wght' 700");
        assertEquals("Disconnect", view.getTooltipText());
        assertEquals("'wght' 700", view.getFontVariationSettings());
    }

    @Test
    public void autoSizeTakesPixels() {
        // Minimum 12, maximum 48, step 4, all read back below as the same numbers.
        PlatformHelpers.setAutoSizeUniform(view, 12, 48, 4);
        // Setting the range must also switch the view to uniform auto-size.
        assertEquals(TextView.AUTO_SIZE_TEXT_TYPE_UNIFORM, view.getAutoSizeTextType());
        assertEquals(12, view.getAutoSizeMinTextSize());
        assertEquals(48, view.getAutoSizeMaxTextSize());
        assertEquals(4, view.getAutoSizeStepGranularity());
        // Presets are set after the range, and the view must then report exactly these sizes.
        PlatformHelpers.setAutoSizePresets(view, new int[] {10, 20, 30});
        assertArrayEquals(new int[] {10, 20, 30}, view.getAutoSizeTextAvailableSizes());
    }
}
