package ru.rennevia.moduleconfigurator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mc03.Mc03Adapter;

/** Editing a number, an enum, a union field, a string and the BI24 digits. */
@RunWith(RobolectricTestRunner.class)
public class EditingTest {

	@Before
	public void setUp() {
		Mc03Adapter.install("SPI", 0x32); // MK32
		Mc03Adapter.setValue(0x00, 2, 120); // firmware v1.20
	}

	private static View edit(ModuleConfigurationActivity activity, String title) {
		return Screens.editButton(activity, title);
	}

	/** Opens a profile, shows the group and connects. */
	private static ModuleConfigurationActivity connected(String model, String group) {
		ModuleConfigurationActivity activity = Screens.openFromList(model);
		Screens.selectGroup(activity, group);
		Screens.tapConnect(activity);
		return activity;
	}

	/** Opens the select dialog of that parameter and taps the entry with that name; gives the highlighted entry. */
	private static String select(ModuleConfigurationActivity activity, String title, String name) {
		Screens.waitUntil(title + " editable", () -> edit(activity, title).isEnabled());
		edit(activity, title).performClick();
		List<TextView> rows = Screens.dialogRows();
		String highlighted = null;
		int target = -1;
		for (int i = 0; i < rows.size(); i++) {
			if (((ColorDrawable) rows.get(i).getBackground()).getColor() != 0)
				highlighted = rows.get(i).getText().toString();
			if (name.equals(rows.get(i).getText().toString()))
				target = i;
		}
		Screens.findListView(ShadowDialog.getLatestDialog().getWindow().getDecorView()).performItemClick(null, target, target);
		return highlighted;
	}

	@Test
	public void numberEditScalesBackChecksLimitsAndRereads() {
		Mc03Adapter.setValue(0x11, 1, 130); // Overheat threshold: -40 + 0.5 * 130 = 25 °C
		ModuleConfigurationActivity activity = Screens.openFromList("MK32");
		Screens.selectGroup(activity, "Alarm");
		assertFalse(edit(activity, "Overheat threshold").isEnabled()); // not connected
		Screens.tapConnect(activity);
		Screens.waitForValue(activity, "Overheat threshold", "25.0 °C");
		assertFalse(edit(activity, "Overheat threshold").isEnabled()); // alarm unlocked (0x08 = 0)

		Mc03Adapter.setValue(0x08, 1, 1); // the module reports the alarm locked
		Screens.waitUntil("editing enabled", () -> edit(activity, "Overheat threshold").isEnabled());
		edit(activity, "Overheat threshold").performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText field = dialog.findViewById(R.id.text_value_editor_textbox);
		View save = dialog.findViewById(R.id.text_value_editor_save_button);
		assertEquals("25.0", field.getText().toString());

		field.setText("");
		save.performClick();
		assertEquals("Error parse:Value cannot be null", ShadowToast.getTextOfLatestToast());
		field.setText("90");
		save.performClick();
		assertEquals("Error parse:Value 90.0 is larger max value 85.0", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		assertEquals(130, Mc03Adapter.getValue(0x11, 1)); // nothing written

		field.setText("30");
		save.performClick();
		assertFalse(dialog.isShowing());
		Screens.waitForValue(activity, "Overheat threshold", "30.0 °C");
		assertEquals(140, Mc03Adapter.getValue(0x11, 1)); // (30 - -40) / 0.5
	}

	@Test
	public void enumUnionFieldAndStringEdits() {
		Mc03Adapter.setValue(0x08, 1, 1); // alarm locked
		Mc03Adapter.setValue(0x12, 1, 1); // Siren mode: Continuous
		Mc03Adapter.setValue(0x14, 1, 0b10101); // Output 1: delay 2 (5 s), polarity 1, mode 1
		ModuleConfigurationActivity activity = connected("MK32", "Alarm");
		Screens.waitForValue(activity, "Siren mode", "Continuous");
		assertEquals("Continuous", select(activity, "Siren mode", "Pulsed"));
		Screens.waitForValue(activity, "Siren mode", "Pulsed");
		assertEquals(2, Mc03Adapter.getValue(0x12, 1));

		Screens.selectGroup(activity, "Alarm"); // the tree came back collapsed after the firmware read
		Screens.selectGroup(activity, "Output 1"); // the union: a sub-group of one enum per field
		Screens.waitForValue(activity, "Output polarity", "Inverted");
		Screens.waitForValue(activity, "Output delay", "5 s");
		assertEquals("Inverted", select(activity, "Output polarity", "Normal"));
		Screens.waitForValue(activity, "Output polarity", "Normal");
		assertEquals(0b10001, Mc03Adapter.getValue(0x14, 1)); // only bit 2 changed
		Screens.waitForValue(activity, "Output mode", "On");

		Screens.selectGroup(activity, "Device");
		Screens.waitUntil("Object name editable", () -> edit(activity, "Object name").isEnabled());
		edit(activity, "Object name").performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText field = dialog.findViewById(R.id.string_value_editor_textbox);
		field.setText("Warehouse gate north"); // 20 characters, capped at 16
		dialog.findViewById(R.id.string_value_editor_save_button).performClick();
		Screens.waitForValue(activity, "Object name", "Warehouse gate n");
		StringBuilder memory = new StringBuilder();
		for (int i = 0; i < 16; i++)
			memory.append((char) Mc03Adapter.getValue(0x40 + i, 1));
		assertEquals("Warehouse gate n", memory.toString());

		// MK20's one-bit flag lists On (1) before Off (0): the dialog marks the entry of the value.
		shadowOf(activity).clickMenuItem(R.id.menu_connect); // disconnect: both screens get the one socket
		Mc03Adapter.install("SPI", 0x20);
		Mc03Adapter.setValue(0x11, 1, 0b11110001); // LED indication: bit 0
		ModuleConfigurationActivity mk20 = connected("MK20", "Main"); // no alarm lock: editable
		Screens.waitForValue(mk20, "LED indication", "On");
		assertEquals("On", select(mk20, "LED indication", "Off"));
		Screens.waitForValue(mk20, "LED indication", "Off");
		assertEquals(0b11110000, Mc03Adapter.getValue(0x11, 1));
	}

	/** The eight segments of each digit row under root, as bytes (a selected segment is a set bit). */
	private static List<Integer> digits(ViewGroup root) {
		List<Integer> bytes = new ArrayList<>();
		for (int i = 0; i < root.getChildCount(); i++) {
			View row = root.getChildAt(i);
			if (row.findViewById(R.id.digit_view_button1) == null)
				continue;
			int value = 0;
			for (int bit = 0; bit < 8; bit++) {
				View segment = ((ViewGroup) row).getChildAt(bit);
				if (shadowOf(segment.getBackground()).getCreatedFromResId() == R.drawable.digit_item_selected_style)
					value |= 1 << bit;
			}
			bytes.add(value);
		}
		return bytes;
	}

	@Test
	public void bi24DigitsShowSegmentsAndSaveWritesAllFour() {
		Mc03Adapter.install("I2C2", 0x24);
		int[] shown = {0x3F, 0x06, 0x5B, 0x4F}; // number_4..number_1 at 0x10..0x13
		for (int i = 0; i < 4; i++)
			Mc03Adapter.setValue(0x10 + i, 1, shown[i]);
		ModuleConfigurationActivity activity = connected("BI24", "Indicator");
		ViewGroup editor = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.parameters_editor_editor_layout)).getChildAt(0);
		Screens.waitUntil("the digits", () -> digits(editor).equals(Arrays.asList(0x3F, 0x06, 0x5B, 0x4F)));
		View edit = activity.findViewById(R.id.bi24_digits_view_edit_button);
		Screens.waitUntil("the edit button", edit::isEnabled);

		edit.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		ViewGroup rows = (ViewGroup) dialog.findViewById(R.id.bi24_digits_dialog_save_button).getParent();
		assertEquals(Arrays.asList(0x3F, 0x06, 0x5B, 0x4F), digits(rows));
		rows.getChildAt(1).findViewById(R.id.digit_view_button8).performClick(); // number_4: set bit 7
		rows.getChildAt(4).findViewById(R.id.digit_view_button1).performClick(); // number_1: clear bit 0
		assertEquals(Arrays.asList(0xBF, 0x06, 0x5B, 0x4E), digits(rows));
		Mc03Adapter.setValue(0x11, 1, 0xFF); // changed behind the dialog: Save writes it back too
		dialog.findViewById(R.id.bi24_digits_dialog_save_button).performClick();

		Screens.waitUntil("the digits written", () -> digits(editor).equals(Arrays.asList(0xBF, 0x06, 0x5B, 0x4E)));
		assertEquals(0x4E5B06BFL, Mc03Adapter.getValue(0x10, 4));
	}
}
