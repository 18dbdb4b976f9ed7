/*
 * One toggle button standing for one bit of a byte, with the bit index taken from the button's
 * tag. A click flips the selection; ReceiveState loads that bit from a value and SetState writes
 * it into one, so with tag "3" and selection on, 0 becomes 8.
 */
package ru.rennevia.moduleconfigurator.bi24;

import android.view.View;
import android.widget.Button;

import java.math.BigInteger;

import ru.rennevia.moduleconfigurator.IConfigurationView;
import ru.rennevia.moduleconfigurator.R;

public class DigitItemViewModel {
	private final int bit_offset;
	private final Button btn;

	public DigitItemViewModel(final Button btn, final IConfigurationView view) {
		this.btn = btn;
		// The tag must be a decimal string; otherwise the cast or parseInt throws and construction
		// fails.
		bit_offset = Integer.parseInt((String) btn.getTag());

		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				view.Vibrate();

				_isSelect = !_isSelect;
				UpdateView();
			}
		});

		UpdateView();
	}

	public void ReceiveState(BigInteger byteValue) {
		_isSelect = byteValue.testBit(bit_offset);
		UpdateView();
	}

	public BigInteger SetState(BigInteger byteValue) {
		BigInteger result;

		if (_isSelect)
			result = byteValue.setBit(bit_offset);
		else
			result = byteValue.clearBit(bit_offset);

		UpdateView();

		return result;
	}

	private void UpdateView() {
		btn.setEnabled(!_isLock);
		if (_isSelect)
			btn.setBackgroundResource(R.drawable.digit_item_selected_style);
		else
			btn.setBackgroundResource(R.drawable.digit_item_normal_style);
	}

	// =============================================================

	private boolean _isSelect = false;
	/**
	 * Starts locked, so the button stays disabled until UnLockControls is called.
	 */
	private boolean _isLock = true;

	public void ClearAndLockControls() {
		_isLock = true;
		_isSelect = false;
		UpdateView();
	}

	public void UnLockControls() {
		_isLock = false;
		UpdateView();
	}
}
