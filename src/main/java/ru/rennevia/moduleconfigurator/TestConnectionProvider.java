/*
 * Takes an activity and a button, but its constructor and dispose perform no work.
 */
package ru.rennevia.moduleconfigurator;

import android.app.Activity;
import android.widget.Button;

public class TestConnectionProvider {
	public TestConnectionProvider(final Activity activity, final Button reusable_button) {
	}

	public void dispose() {
	}
}
