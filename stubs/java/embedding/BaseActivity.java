// Stand-in for the Dart UI engine's host activity, which cannot run here: while it is created it
// sets up the engine's messenger and lets the subclass register its method channels on it.
package embedding;

import android.app.Activity;
import android.os.Bundle;

import engine.DartMessenger;

public class BaseActivity extends Activity {
    /** Carries method calls between the Dart side and this activity's channels. */
    public DartMessenger messenger;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        messenger = new DartMessenger();
        configureChannels(messenger);
    }

    /** Called once the messenger is up; the subclass registers its channels here. */
    protected void configureChannels(DartMessenger messenger) {
    }
}
