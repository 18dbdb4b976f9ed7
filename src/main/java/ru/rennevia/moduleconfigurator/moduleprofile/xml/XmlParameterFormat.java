/*
 * Reads a ParameterFormat XML element into a set of display and range settings, and turns a
 * parameter value into display text. Parse checks the element name, takes Name from an attribute,
 * then fills each field from the child element of the same name. Each numeric setting has a flag
 * that is set only when its element appears, so an explicit 0 can be told apart from an absent
 * value. ExecuteFormat reads only UnitMeasure; the ranges, coefficients and StringFormat are left
 * for callers to read through the getters.
 */
package ru.rennevia.moduleconfigurator.moduleprofile.xml;

import org.w3c.dom.Node;

import ru.rennevia.moduleconfigurator.moduleprofile.IParameterFormat;
import ru.rennevia.moduleconfigurator.viewmodel.ParameterValue;

public class XmlParameterFormat implements IParameterFormat {
	@Override
	public String Name() {
		return name;
	}

	@Override
	public boolean IsMinValueDefined() {
		return isMinValueDefined;
	}

	@Override
	public float MinValue() {
		return minValue;
	}

	@Override
	public boolean IsMaxValueDefined() {
		return isMaxValueDefined;
	}

	@Override
	public float MaxValue() {
		return maxValue;
	}

	@Override
	public boolean IsCoeffADefined() {
		return isCoeffADefined;
	}

	@Override
	public float CoeffA() {
		return coeffA;
	}

	@Override
	public boolean IsCoeffBDefined() {
		return isCoeffBDefined;
	}

	@Override
	public float CoeffB() {
		return coeffB;
	}

	@Override
	public String UnitMeasure() {
		return unitMeasure;
	}

	@Override
	public String StringFormat() {
		return stringFormat;
	}

	public static IParameterFormat Parse(Node node) throws Exception {
		if (node.getNodeName().equals("ParameterFormat") == false) {
			throw new Exception("Expected node with name 'ParameterFormat' but was " + node.getNodeName());
		}

		XmlParameterFormat result = new XmlParameterFormat();
		result.name = XmlHelp.GetStringNodeValue(node.getAttributes(), "Name");

		// Children with other names are ignored, and a repeated element overwrites the earlier
		// one. Float.parseFloat throws NumberFormatException on non-numeric text, which leaves
		// Parse without a result.
		for (int i = 0; i < node.getChildNodes().getLength(); i++) {
			Node nd = node.getChildNodes().item(i);

			if (nd.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}

			String name = nd.getNodeName();
			String value = nd.getTextContent();

			if (name.equals("UnitMeasure")) {
				result.unitMeasure = value;
			} else if (name.equals("MinValue")) {
				result.minValue = Float.parseFloat(value);
				result.isMinValueDefined = true;
			} else if (name.equals("MaxValue")) {
				result.maxValue = Float.parseFloat(value);
				result.isMaxValueDefined = true;
			} else if (name.equals("Coeff_A")) {
				result.coeffA = Float.parseFloat(value);
				result.isCoeffADefined = true;
			} else if (name.equals("Coeff_B")) {
				result.coeffB = Float.parseFloat(value);
				result.isCoeffBDefined = true;
			} else if (name.equals("StringFormat")) {
				result.stringFormat = value;
			}
		}

		return result;
	}

	/**
	 * Example: value "12.5" with unit "V" gives "12.5 V". A null or empty unit gives "12.5". A
	 * null value gives "" whatever the format is. A null format with a non-null value gives the
	 * plain value text.
	 */
	public static String ExecuteFormat(IParameterFormat format,  ParameterValue value) {

		String result;
		if (format == null || value == null) {
			if(value != null)
			{
				result = value.toString();
			}
			else
			{
				result = "";
			}

		} else {
			result = value.toString();
			if(format.UnitMeasure()!=null && format.UnitMeasure().length()>0) {
				result = result + " "+ format.UnitMeasure();
			}
		}
		return result;
	}

	/**
	 * These flags stay false unless Parse met the matching element. The float fields beside them
	 * then keep 0, which is not a real bound or coefficient.
	 */
	boolean isMinValueDefined = false;
	boolean isMaxValueDefined = false;
	boolean isCoeffADefined = false;
	boolean isCoeffBDefined = false;

	String name;
	float minValue;
	float maxValue;
	float coeffA;
	float coeffB;
	String unitMeasure;
	String stringFormat;
}
