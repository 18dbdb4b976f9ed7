package ru.rennevia.moduleconfigurator.moduleprofile;

/**
 * Scaling example: with CoeffA 2 and CoeffB 1, x = 3 is represented in the module as 7.
 */
public interface IParameterFormat {

	String Name();

	String UnitMeasure();

	float MinValue();

	boolean IsMinValueDefined();

	float MaxValue();

	boolean IsMaxValueDefined();

	String StringFormat();

	/**
	 * Возвращает коэф. А
	 * ValueModuleRepresentation = CoeffA*x+ CoeffB
	 */
	float CoeffA();

	/**
	 * Возвращает коэф. В
	 * ValueModuleRepresentation = CoeffA*x+ CoeffB
	 */
	float CoeffB();

	/**
	 * Проверяет корректность  значения CoeffA
	 */
	boolean IsCoeffADefined();

	/**
	 * Проверяет корректность  значения CoeffB
	 */
	boolean IsCoeffBDefined();
}
