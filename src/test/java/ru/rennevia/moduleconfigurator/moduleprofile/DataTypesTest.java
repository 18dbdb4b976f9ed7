/*
 * Unit-tests the profile data types and the view-model write path without a module: wire bytes are
 * built from hex strings, reversed the way the request providers reverse them, and passed to the
 * types' parse and write methods. Bit-field enum and boolean types rewrite only their own bits
 * inside a memory dump, char arrays carry text up to their length, and ParameterViewModel shows A
 * + B × raw and writes the inverse through a recording IRequestProvider. The last tests check the
 * firmware rules that hide profile items and enum entries.
 */
package ru.rennevia.moduleconfigurator.moduleprofile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;

import ru.rennevia.moduleconfigurator.R;
import ru.rennevia.moduleconfigurator.byteUtils.UnsignedByteArray;
import ru.rennevia.moduleconfigurator.moduleprofile.firmwareversion.FirmwareVersionItemVisibility;
import ru.rennevia.moduleconfigurator.moduleprofile.firmwareversion.LogicOperation;
import ru.rennevia.moduleconfigurator.moduleprofile.parametersdatatype.ArrayDataType;
import ru.rennevia.moduleconfigurator.moduleprofile.parametersdatatype.BooleanDataType;
import ru.rennevia.moduleconfigurator.moduleprofile.parametersdatatype.EnumDataType;
import ru.rennevia.moduleconfigurator.moduleprofile.parametersdatatype.EnumValue;
import ru.rennevia.moduleconfigurator.moduleprofile.parametersdatatype.SimpleDataType;
import ru.rennevia.moduleconfigurator.moduleprofile.xml.XmlModuleProfileProvider;
import ru.rennevia.moduleconfigurator.moduleprofile.xml.XmlParameterFormat;
import ru.rennevia.moduleconfigurator.requests.ReadDataResponse;
import ru.rennevia.moduleconfigurator.requests.ReadValueRequest;
import ru.rennevia.moduleconfigurator.requests.SimpleResponse;
import ru.rennevia.moduleconfigurator.requests.WriteValueRequest;
import ru.rennevia.moduleconfigurator.requests.interfaces.EResponseType;
import ru.rennevia.moduleconfigurator.requests.interfaces.IRequest;
import ru.rennevia.moduleconfigurator.requests.interfaces.IRequestProvider;
import ru.rennevia.moduleconfigurator.viewmodel.EParameterViewModelState;
import ru.rennevia.moduleconfigurator.viewmodel.ParameterValue;
import ru.rennevia.moduleconfigurator.viewmodel.ParameterViewModel;
import ru.rennevia.moduleconfigurator.viewmodel.WriteValueWithRereadRequest;

/** Data types on wire bytes (LSB first, reversed by the providers), display scaling, firmware rules. */
@RunWith(RobolectricTestRunner.class)
public class DataTypesTest {

	/**
	 * Parses space-separated hex pairs: n pairs take 3n − 1 characters, so (length + 1) / 3 gives
	 * n; "02 01" has 5 characters and gives 2 bytes.
	 */
	private static UnsignedByteArray bytes(String hex) {
		byte[] b = new byte[(hex.length() + 1) / 3];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) Integer.parseInt(hex.substring(3 * i, 3 * i + 2), 16);
		return new UnsignedByteArray(b);
	}

	private static String hex(UnsignedByteArray data) {
		StringJoiner j = new StringJoiner(" ");
		// The unsigned values come back as shorts, so 0xC8 prints as C8 and not as a negative
		// byte.
		for (short s : data.GetUnsignedByteArray())
			j.add(String.format("%02X", s));
		return j.toString();
	}

	/** The providers' reversal between the wire order and the data types' order. */
	private static UnsignedByteArray reversed(UnsignedByteArray data) {
		// The whole length is reversed, so wire "02 01" reaches the type as 01 02 and reads as
		// 0x0102.
		return data.GetReverseBytesArray(0, data.length());
	}

	private static ParameterValue value(Object v) {
		ParameterValue p = new ParameterValue();
		// The setter is chosen from the boxed type, so the case tables must box each value as its
		// type expects: a Short for Byte, Short and Ushort, an Integer for Ulong and Long.
		if (v instanceof Short) p.SetAsShort((Short) v);
		else if (v instanceof Integer) p.SetAsInt((Integer) v);
		else if (v instanceof Float) p.SetAsFloat((Float) v);
		else if (v instanceof Boolean) p.SetAsBoolean((Boolean) v);
		else p.SetAsString((String) v);
		return p;
	}

	private static IModuleProfile mk32() {
		Resources resources = RuntimeEnvironment.getApplication().getResources();
		return XmlModuleProfileProvider.ParseValue(resources.openRawResource(R.raw.mk32), resources);
	}

	@Test
	public void simpleTypesReadAndWriteWireBytesBigEndianAfterReversal() throws Exception {
		Object[][] cases = { // type, wire bytes (LSB first), value, byte length
				{EParametrValueType.Short, "FE FF", (short) -2, 2},
				{EParametrValueType.Ushort, "02 01", (short) 0x0102, 2},
				{EParametrValueType.Byte, "C8", (short) 200, 1},
				{EParametrValueType.Ulong, "04 03 02 01", 0x01020304, 4},
				{EParametrValueType.Long, "FE FF FF FF", -2, 4},
				{EParametrValueType.Float, "00 00 C0 3F", 1.5f, 4},
		};
		// Each case runs both ways: the reversed wire bytes must parse to the value, and writing
		// the value then reversing must give the same wire bytes back; for Float, 00 00 C0 3F
		// reversed is 3F C0 00 00, which is 1.5.
		for (Object[] c : cases) {
			SimpleDataType type = new SimpleDataType("T", (EParametrValueType) c[0], "SimpleCell");
			String what = c[0].toString();
			assertEquals(what, c[3], type.GetByteLength());
			assertEquals(what, c[2], type.ParseValue(reversed(bytes((String) c[1]))).Value());
			assertEquals(what, c[1], hex(reversed(type.GetWriteData(value(c[2])))));
		}
	}

	@Test
	public void enumBitFieldReadsAndRewritesOnlyItsBits() throws Exception {
		ArrayList<EnumValue> values = new ArrayList<>(List.of(new EnumValue("A", 0), new EnumValue("B", 1),
				new EnumValue("C", 2), new EnumValue("D", 3)));
		// Arguments 3 and 2 make a two-bit field starting at bit 3, as the bit comments below
		// show; the -1, -1 pair further down means the whole byte.
		EnumDataType field = new EnumDataType("F", EParametrValueType.Byte, "Enum", (byte) 3, (byte) 2, values);
		// A field shares its byte with others, so saving must first read the current byte; the
		// whole-byte enum below has no such need.
		assertTrue(field.IsNeedRewriteDataInSave());
		assertEquals((short) 2, field.ParseValue(bytes("F7")).Value()); // 111 10 111
		// Only bits 3..4 change: F7 with the field set to 1 becomes EF, the other six bits copied
		// from the dump.
		assertEquals("EF", hex(field.OverrideMemoryDump(bytes("F7"), value((short) 1)))); // 111 01 111
		assertEquals("18", hex(field.OverrideMemoryDump(bytes("00"), value((short) 3)))); // 000 11 000

		EnumDataType whole = new EnumDataType("W", EParametrValueType.Byte, "Enum", (byte) -1, (byte) -1, values);
		assertFalse(whole.IsNeedRewriteDataInSave());
		assertEquals((short) 0xF7, whole.ParseValue(bytes("F7")).Value());
	}

	@Test
	public void bitWritesKeepTheSizeOfTheBytesTheyRewrite() throws Exception {
		// The dump is in the types' order, most significant byte first, so bit 0 sits in the last
		// byte: clearing it in 00 01 gives 00 00, still two bytes.
		BooleanDataType bit0 = new BooleanDataType("B", EParametrValueType.Ushort, "Bool", (byte) 0, (byte) 1);
		assertEquals("00 00", hex(bit0.OverrideMemoryDump(bytes("00 01"), value(false))));
		BooleanDataType bit7 = new BooleanDataType("B", EParametrValueType.Byte, "Bool", (byte) 7, (byte) 1);
		// Bit 7 is the top bit of a Byte: setting it in 00 gives 80, clearing it in FF gives 7F.
		assertEquals("80", hex(bit7.OverrideMemoryDump(bytes("00"), value(true))));
		assertEquals("7F", hex(bit7.OverrideMemoryDump(bytes("FF"), value(false))));

		EnumDataType low = new EnumDataType("F", EParametrValueType.Ushort, "Enum", (byte) 0, (byte) 2, new ArrayList<>());
		// A two-bit field at bit 0 of 00 05 (binary 101) set to 0 clears only bits 0..1 and keeps
		// bit 2: 00 04.
		assertEquals("00 04", hex(low.OverrideMemoryDump(bytes("00 05"), value((short) 0))));
		EnumDataType high = new EnumDataType("F", EParametrValueType.Byte, "Enum", (byte) 6, (byte) 2, new ArrayList<>());
		// At bit 6, value 3 fills the top two bits of the byte: C0.
		assertEquals("C0", hex(high.OverrideMemoryDump(bytes("00"), value((short) 3))));
	}

	@Test
	public void charArraysCarryTextUpToTheirLength() throws Exception {
		// One byte per char, so eight chars take eight bytes.
		ArrayDataType text = new ArrayDataType("S", EParametrValueType.Char, 8, "Array");
		assertEquals(8, text.GetByteLength());
		// the wire holds the text in reading order; it ends at the first zero
		assertEquals("AB", text.ParseValue(reversed(bytes("41 42 00 43 44 00 00 00"))).toString());
		// Bytes above 0x7F still map to one character each, and the text again stops at the first
		// zero.
		assertEquals("\u0416\u0443\u043a", text.ParseValue(reversed(bytes("C6 F3 EA 00 00 00 00 00"))).toString());
		// Shorter text is padded with zero bytes up to the full length.
		assertEquals("48 65 6C 6C 6F 00 00 00", hex(reversed(text.GetWriteData(value("Hello")))));
		// Text of exactly eight chars fills the array with no terminator, while a ninth char makes
		// the write throw.
		assertEquals("41 42 43 44 45 46 47 48", hex(reversed(text.GetWriteData(value("ABCDEFGH")))));
		assertThrows(Exception.class, () -> text.GetWriteData(value("ABCDEFGHI")));
	}

	/** Keeps the requests a view model sends. */
	private static class RecordingProvider implements IRequestProvider {
		/**
		 * Requests are kept in the order sent; with refuse set, DoRequest throws as a disconnected
		 * provider would, which takes a view model into its failure path.
		 */
		final List<IRequest> requests = new ArrayList<>();
		boolean refuse;
		public void dispose() {}
		public void DoRequest(IRequest request) throws Exception {
			if (refuse)
				throw new Exception("not connected");
			requests.add(request);
		}
		public void InitInterface() {}
		public void ClearQueue() {}
		/**
		 * The latest request, which each step below inspects right after the view model sends.
		 */
		IRequest last() { return requests.get(requests.size() - 1); }
	}

	@Test
	public void viewModelShowsAPlusBTimesRawAndWritesTheInverse() throws Exception {
		IModuleProfile profile = mk32();
		RecordingProvider provider = new RecordingProvider();
		// Byte at 0x04, Coeff_A -40, Coeff_B 0.5, unit °C
		IParameter temperature = profile.getParameterByName("Temperature", false);
		ParameterViewModel vm = new ParameterViewModel(temperature, 1);
		vm.SetValueEditor(provider, null);
		// Register byte 0x82 is 130, so the shown value is −40 + 0.5 × 130 = 25.0.
		vm.ProcessResponse(new ReadValueRequest(temperature.Register(), vm), new ReadDataResponse(EResponseType.Success, bytes("82")));
		assertEquals(EParameterViewModelState.ReadSuccess, vm.ViewState());
		assertEquals(25.0f, vm.Value().Value());
		// The profile's format adds one decimal and the unit to the scaled value.
		assertEquals("25.0 \u00b0C", XmlParameterFormat.ExecuteFormat(temperature.Format(), vm.Value()));

		vm.SetValue(value(30.5f)); // (30.5 + 40) / 0.5 = 141
		WriteValueRequest write = (WriteValueRequest) provider.last();
		assertEquals(0x04, write.RegisterAddress());
		// 141 is 0x8D, written as a single byte since the register is a Byte.
		assertEquals("8D", hex(write.getData()));
		vm.ProcessResponse(write, new SimpleResponse(EResponseType.Success));
		// A successful write does not end the cycle: the view model then reads the same register,
		// so the cell shows what the module kept.
		assertEquals(EParameterViewModelState.WriteSuccess, vm.ViewState());
		assertEquals("a write is followed by a reread", 0x04, ((ReadValueRequest) provider.last()).RegisterAddress());

		// A failed read leaves the value null, so no earlier number stays on show.
		vm.ProcessResponse(provider.last(), new ReadDataResponse(EResponseType.ErrorResponseRegisterAddress, null));
		assertEquals(EParameterViewModelState.ReadFailed, vm.ViewState());
		assertTrue(vm.Value().IsNull());

		// SupplyVoltage: Ushort at 0x02, Coeff_B 0.01 only (A is 0)
		IParameter voltage = profile.getParameterByName("SupplyVoltage", false);
		ParameterViewModel volts = new ParameterViewModel(voltage, 2);
		volts.SetValueEditor(provider, null);
		// Wire D2 04 reverses to 04 D2, which is 1234, and 1234 × 0.01 gives 12.34.
		volts.ProcessResponse(new ReadValueRequest(voltage.Register(), volts),
				new ReadDataResponse(EResponseType.Success, reversed(bytes("D2 04"))));
		assertEquals("12.34 V", XmlParameterFormat.ExecuteFormat(voltage.Format(), volts.Value()));
		volts.SetValue(value(5.0f));
		// 5.0 / 0.01 = 500 = 0x01F4, which goes on the wire LSB first as F4 01.
		assertEquals("F4 01", hex(reversed(((WriteValueRequest) provider.last()).getData())));
	}

	@Test
	public void unionFieldWriteReadsTheByteThenRewritesOnlyItsBits() throws Exception {
		// Output1 of MK32: its first field, "Output mode", is bits 0..1 of the byte at 0x14
		IParameter mode = mk32().getParameterByName("Output1", false);
		assertEquals("Output mode", mode.Title());
		RecordingProvider provider = new RecordingProvider();
		ParameterViewModel vm = new ParameterViewModel(mode, 3);
		vm.SetValueEditor(provider, null);
		// A field of a shared byte is not written on its own: SetValue first sends a
		// WriteValueWithRereadRequest that reads the one byte at 0x14.
		vm.SetValue(value((short) 3));
		WriteValueWithRereadRequest reread = (WriteValueWithRereadRequest) provider.last();
		assertEquals(0x14, reread.RegisterAddress());
		assertEquals(1, reread.getDataLength());
		// The reread gives 18 (binary 00011000); setting bits 0..1 to 3 gives 1B, with the other
		// fields' bits passed through.
		vm.ProcessResponse(reread, new ReadDataResponse(EResponseType.Success, bytes("18")));
		WriteValueRequest write = (WriteValueRequest) provider.last();
		assertEquals(0x14, write.RegisterAddress());
		assertEquals("1B", hex(write.getData()));

		vm.SetValue(value((short) 2));
		// When the merged byte cannot be sent, the view model ends in WriteFailed.
		provider.refuse = true; // the merged byte can't be sent
		vm.ProcessResponse(provider.last(), new ReadDataResponse(EResponseType.Success, bytes("18")));
		assertEquals(EParameterViewModelState.WriteFailed, vm.ViewState());
	}

	@Test
	public void logicOperationsCompareTheFirmwareVersion() throws Exception {
		Object[][] cases = { // rule, version, expected
				{"gt1.5", 1.5f, false}, {"gt1.5", 1.6f, true},
				{"gte1.5", 1.5f, true}, {"gte1.5", 1.4f, false},
				{"lt2", 1.9f, true}, {"lt2", 2f, false},
				{"lte2", 2f, true}, {"lte2", 2.1f, false},
		};
		// A rule is an operator prefix gt, gte, lt or lte followed by a number; each pair of cases
		// sits on both sides of its boundary, 1.5 for gt and gte, 2 for lt and lte.
		for (Object[] c : cases)
			assertEquals(c[0] + " @" + c[1], c[2], new LogicOperation((String) c[0]).CheckVisibilityForFirmwareVersion((Float) c[1]));
		// Any other prefix is rejected by the constructor.
		assertThrows(Exception.class, () -> new LogicOperation("eq1"));
	}

	@Test
	public void visibilityJoinsConditionsAndFiltersEnumValues() throws Exception {
		// Semicolons join rules that must all hold, so gte110;lt120 admits 110 through 119 only.
		FirmwareVersionItemVisibility window = new FirmwareVersionItemVisibility("gte110;lt120");
		assertFalse(window.CheckVisibilityForFirmwareVersion(109));
		assertTrue(window.CheckVisibilityForFirmwareVersion(110));
		assertTrue(window.CheckVisibilityForFirmwareVersion(119));
		assertFalse(window.CheckVisibilityForFirmwareVersion(120));
		// An empty rule string shows the item for any version, 0 included.
		assertTrue(new FirmwareVersionItemVisibility("").CheckVisibilityForFirmwareVersion(0));

		// MK32's siren mode offers "Pulsed" from firmware 120 on
		EnumDataType siren = (EnumDataType) mk32().getParameterByName("SirenMode", false).Register().DataType();
		// The entry list follows the last version passed in: at 119 two entries remain, at 120
		// Pulsed is back as the third.
		siren.UpdateLogicForFirmwareVersion(119);
		assertEquals(2, siren.Enums().size());
		siren.UpdateLogicForFirmwareVersion(120);
		assertEquals("Pulsed", siren.Enums().get(2).Name);
	}
}
