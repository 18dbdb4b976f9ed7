/*
 * Immutable pair of a parameter and a short value, used to carry digit values from Bi24DigitEditor
 * into Bi24DigitEditorDialog and back.
 */
package ru.rennevia.moduleconfigurator.bi24;

import ru.rennevia.moduleconfigurator.viewmodel.ParameterViewModel;

public class B24DigitInfo {

	private final ParameterViewModel parameter;
	private final short value;

	public B24DigitInfo(ParameterViewModel parameter, short value) {
		this.parameter = parameter;
		this.value = value;
	}

	public ParameterViewModel getParameter() {
		return parameter;
	}

	public short getValue() {
		return value;
	}
}
