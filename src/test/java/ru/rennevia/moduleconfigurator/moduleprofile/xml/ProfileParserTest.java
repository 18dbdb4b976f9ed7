/*
 * Checks the XML module-profile parser against small profiles built from the string constants and
 * the item and command builders. parse wraps a category fragment in HEADER, TYPES and FORMATS and
 * runs it through ParseValue with the Robolectric application's resources. Tests then walk the
 * result by group title and parameter tag. The assertions pin how register addresses add up
 * through categories, structs, tables and arrays, the visibility and write-access rules, union and
 * enum types, and which malformed documents give null. The header-only parser is compared with the
 * full parse of the same header.
 */
package ru.rennevia.moduleconfigurator.moduleprofile.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;

import ru.rennevia.moduleconfigurator.byteUtils.UnsignedByteArray;
import ru.rennevia.moduleconfigurator.moduleprofile.ERegisterAccessMode;
import ru.rennevia.moduleconfigurator.moduleprofile.ICommand;
import ru.rennevia.moduleconfigurator.moduleprofile.IModuleProfile;
import ru.rennevia.moduleconfigurator.moduleprofile.IModuleProfileInfo;
import ru.rennevia.moduleconfigurator.moduleprofile.IParameter;
import ru.rennevia.moduleconfigurator.moduleprofile.IParameterGroup;
import ru.rennevia.moduleconfigurator.moduleprofile.parametersdatatype.EnumDataType;

/** Profile parser rules, on small inline profiles. */
@RunWith(RobolectricTestRunner.class)
public class ProfileParserTest {

	/**
	 * The module Address and every register Address are read as hex: '1F' gives 0x1F, and later
	 * '100' plus '1' gives 0x101. RefreshPeriod='250' is read as decimal 250.
	 */
	private static final String HEADER = "<ModuleLayout Model='T9' Interface='I2C2' Address='1F' RefreshPeriod='250'>"
			+ "<Version>1.2</Version><Description>Test module</Description>";
	/**
	 * Cfg is a one-byte union: Mode covers bits 0–1 and Delay bits 3–4, leaving bit 2 unused.
	 * Delay's enum defines only values 0 and 3. Byte and Ushort are here so items can name them as
	 * register types.
	 */
	private static final String TYPES = "<DataTypes>"
			+ "<DataType Name='Byte' BaseType='Byte'/><DataType Name='Ushort' BaseType='Ushort'/>"
			+ "<UnionDataType Name='Cfg' BaseType='Byte'>"
			+ "<Field Name='Mode'><BitsInterp BitOffset='0' BitLength='2'><Enums>"
			+ "<EnumValue Value='0'>Off</EnumValue><EnumValue Value='1'>On</EnumValue><EnumValue Value='2'>Pulse</EnumValue>"
			+ "</Enums></BitsInterp></Field>"
			+ "<Field Name='Delay'><BitsInterp BitOffset='3' BitLength='2'><Enums>"
			+ "<EnumValue Value='0'>None</EnumValue><EnumValue Value='3'>Long</EnumValue>"
			+ "</Enums></BitsInterp></Field>"
			+ "</UnionDataType></DataTypes>";
	/**
	 * Format='V' refers to this one format. The last test shows that a profile with an Item but
	 * without this list fails to parse.
	 */
	private static final String FORMATS = "<ParameterFormats><ParameterFormat Name='V'><UnitMeasure>V</UnitMeasure>"
			+ "</ParameterFormat></ParameterFormats>";

	private static InputStream stream(String xml) {
		return new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * A document the parser rejects comes back as null rather than as an exception, which the
	 * failure tests rely on.
	 */
	private static IModuleProfile parseDocument(String xml) {
		return XmlModuleProfileProvider.ParseValue(stream(xml), RuntimeEnvironment.getApplication().getResources());
	}

	/**
	 * The fragment goes inside a root PropertyCategory with no attributes, so a titled category in
	 * the fragment is a child of getRootParameterGroup().
	 */
	private static IModuleProfile parse(String category) {
		return parseDocument(HEADER + TYPES + FORMATS + "<PropertyCategory>" + category + "</PropertyCategory></ModuleLayout>");
	}

	/**
	 * Name and Tag both take the tag text, so lookups by tag and titles compare against the same
	 * string, including any {0} placeholder.
	 */
	private static String item(String tag, String address) {
		return item("", tag, address, "ReadWrite", "Byte");
	}

	/**
	 * attributes is pasted straight after "<Item", so a non-empty value must start with a space,
	 * as in " Format='V'".
	 */
	private static String item(String attributes, String tag, String address, String access, String type) {
		return "<Item" + attributes + "><Name>" + tag + "</Name><Tag>" + tag + "</Tag><UnderlyingRegister Address='"
				+ address + "' AccessMode='" + access + "' Type='" + type + "'/></Item>";
	}

	/**
	 * Each call makes its own Commands element. The command always asks for the alarm lock and
	 * writes one WriteOnly Byte register. code is hex, so '1A' is expected back as 0x1A.
	 */
	private static String command(String attributes, String tag, String code, String address) {
		return "<Commands><Command" + attributes + "><Name>" + tag + "</Name><Tag>" + tag + "</Tag><Code>" + code
				+ "</Code><NeedAlarmLock>true</NeedAlarmLock><UnderlyingRegister Address='" + address
				+ "' AccessMode='WriteOnly' Type='Byte'/></Command></Commands>";
	}

	private static IParameter parameter(IModuleProfile profile, String tag) {
		// The tag is passed as the failure message so a missing parameter is named in the report.
		IParameter p = profile.getParameterByName(tag, false);
		assertNotNull(tag, p);
		return p;
	}

	/**
	 * Searches only the direct children of parent and takes the first whose title matches, so
	 * nested groups must be reached one level at a time.
	 */
	private static IParameterGroup group(IParameterGroup parent, String title) {
		for (IParameterGroup g : parent.ChildGroups())
			if (title.equals(g.Title()))
				return g;
		throw new AssertionError("no group " + title);
	}

	/**
	 * Anything that is not an IParameter is cast to IParameterGroup, so only those two kinds may
	 * be passed in.
	 */
	private static List<String> titles(Iterable<?> items) {
		List<String> result = new ArrayList<>();
		for (Object o : items)
			result.add(o instanceof IParameter ? ((IParameter) o).Title() : ((IParameterGroup) o).Title());
		return result;
	}

	@Test
	public void headerParserReadsTheHeaderAndStopsAtDataTypes() {
		// what follows DataTypes is broken, so only a parser that stops there succeeds
		IModuleProfileInfo info = XmlModuleProfileInfoParser.GetModuleInfo(stream(HEADER + "<DataTypes><Broken></ModuleLayout>"), 7);
		// Parses the same header in full so the two parsers' numbers can be compared below.
		IModuleProfile full = parse(item("A", "0"));
		assertEquals("T9", info.getModuleName());
		assertEquals("I2C2", info.getCommunicationInterface());
		// The hex '1F' from HEADER becomes 31.
		assertEquals(0x1F, info.getModuleCommunicationAddress());
		assertEquals(250, info.getRequestsRefreshPeriod());
		assertEquals("1.2", info.getProfileVersion());
		assertEquals("Test module", info.getModuleDescription());
		// The resource id is not in the XML; it is the 7 passed to GetModuleInfo, handed back
		// unchanged.
		assertEquals(7, info.getResourceId());
		assertEquals("the full parse agrees", 0x1F, full.getModuleCommunicationAddress());
		assertEquals(250, full.getRequestsRefreshPeriod());
		// With no DataTypes element to stop at, the header parser reaches the end of the document
		// and throws instead of returning.
		assertThrows(RuntimeException.class, () -> XmlModuleProfileInfoParser.GetModuleInfo(stream(HEADER + "</ModuleLayout>"), 7));
	}

	@Test
	public void headerParserReadsAHexRefreshPeriodAsTheFullParserDoes() {
		// 0xFA is 250, so both parsers must accept the 0x prefix and agree with the decimal form.
		String header = HEADER.replace("RefreshPeriod='250'", "RefreshPeriod='0xFA'");
		IModuleProfileInfo info = XmlModuleProfileInfoParser.GetModuleInfo(stream(header + "<DataTypes/></ModuleLayout>"), 7);
		IModuleProfile full = parseDocument(header + TYPES + FORMATS + "<PropertyCategory>" + item("A", "0") + "</PropertyCategory></ModuleLayout>");
		assertEquals(250, full.getRequestsRefreshPeriod());
		assertEquals(250, info.getRequestsRefreshPeriod());
	}

	@Test
	public void registerAddressesAddUpDownTheNesting() {
		// Offsets add up down the tree: A is 0x100+1, B is 0x100+0x20+3, C is 0x100+0x10+2. Table
		// rows are 0x100+0x40, plus the column's 0 or 8, plus D's 2.
		IModuleProfile profile = parse("<PropertyCategory Title='Top' Tag='Top' Address='100' Refresh='true'>"
				+ command("", "Go", "1A", "9")
				+ item("A", "1")
				+ "<PropertyStruct Tag='S' Address='20'>" + item("B", "3") + "</PropertyStruct>"
				+ "<PropertyCategory Title='Sub' Tag='Sub' Address='10' Refresh='false'>" + item("C", "2") + "</PropertyCategory>"
				+ "<PropertyTable Title='Table' Tag='T' Address='40'>"
				+ "<Column ColumnName='Col1' Tag='C1' Address='0'/><Column ColumnName='Col2' Tag='C2' Address='8'/>"
				+ "<StructItem>" + item("D", "2") + "</StructItem></PropertyTable>"
				+ "</PropertyCategory>");
		IParameterGroup top = group(profile.getRootParameterGroup(), "Top");
		assertEquals(0x101, parameter(profile, "A").Register().Address());
		assertEquals(0x123, parameter(profile, "B").Register().Address());
		// The struct has a Tag but no Title, so its item B lands directly among Top's parameters,
		// after A.
		assertEquals("an untitled struct adds no group", List.of("A", "B"), titles(top.Parameters()));
		assertEquals(0x112, parameter(profile, "C").Register().Address());
		// Sub declares Refresh='false' but still reports true under Top's Refresh='true'.
		assertTrue("Refresh is inherited", group(top, "Sub").RefreshGroup());
		IParameterGroup table = group(top, "Table");
		// Each column becomes its own group holding a copy of the StructItem's items, here only D.
		assertEquals(0x142, group(table, "Col1").Parameters().iterator().next().Register().Address());
		assertEquals(0x14A, group(table, "Col2").Parameters().iterator().next().Register().Address());

		ICommand go = profile.getCommandByName("Go");
		assertEquals(0x1A, go.GetCommandCode());
		// A command register also takes its category's base: 0x100 plus 9.
		assertEquals(0x109, go.Register().Address());
		assertTrue(go.needsAlarmLock());
	}

	@Test
	public void eachTableColumnExtendsOnlyTheTableTag() {
		// With no Address on the table, only the tag composition is under test here.
		IModuleProfile profile = parse("<PropertyTable Title='Table' Tag='T'>"
				+ "<Column ColumnName='Col1' Tag='C1' Address='0'/><Column ColumnName='Col2' Tag='C2' Address='8'/>"
				+ "<StructItem>" + item("D", "2") + "</StructItem></PropertyTable>");
		IParameterGroup table = group(profile.getRootParameterGroup(), "Table");
		assertEquals(table.Tag() + ".C1", group(table, "Col1").Tag());
		assertEquals(table.Tag() + ".C2", group(table, "Col2").Tag());
	}

	@Test
	public void arraysRepeatTheirChildrenWithIndexedTitlesAndPackedAddresses() {
		// Channels has indices 1, 3, 5 (StartIndex 1, Step 2) put into {0}. Each element takes the
		// next two bytes from 0x30. Zones has indices 1 and 2 and steps by the struct's declared
		// Length of 3, even though its two Byte items use only two bytes.
		IModuleProfile profile = parse(
				"<PropertyArray Title='Channels' Tag='Ch' Address='30' Length='3' StartIndex='1' Step='2'>"
				+ "<Item><Name>Level {0}</Name><Tag>Level{0}</Tag><UnderlyingRegister Address='0' AccessMode='ReadWrite' Type='Ushort'/></Item>"
				+ "</PropertyArray>"
				+ "<PropertyArray Title='Zones' Address='50' Length='2' StartIndex='1'>"
				+ "<StructItem Title='Zone {0}' Tag='Zone{0}' Length='3'>" + item("Type{0}", "0") + item("Delay{0}", "1") + "</StructItem>"
				+ "</PropertyArray>");
		IParameterGroup channels = group(profile.getRootParameterGroup(), "Channels");
		assertEquals(List.of("Level 1", "Level 3", "Level 5"), titles(channels.Parameters()));
		assertEquals(0x30, parameter(profile, "Level1").Register().Address());
		assertEquals(0x32, parameter(profile, "Level3").Register().Address());
		assertEquals(0x34, parameter(profile, "Level5").Register().Address());

		IParameterGroup zones = group(profile.getRootParameterGroup(), "Zones");
		assertEquals(List.of("Zone 1", "Zone 2"), titles(zones.ChildGroups()));
		assertEquals(List.of("Type1", "Delay1"), titles(group(zones, "Zone 1").Parameters()));
		assertEquals(0x51, parameter(profile, "Delay1").Register().Address());
		// Zone 2 starts at 0x50+3: Type2 is 0x53 and Delay2 is 0x54.
		assertEquals("stride is the struct's Length", 0x53, parameter(profile, "Type2").Register().Address());
		assertEquals(0x54, parameter(profile, "Delay2").Register().Address());
	}

	@Test
	public void hiddenAndUnionArrayChildrenStillTakeTheirBytes() {
		// Each element is packed as Word (2 bytes), Skip (1), Out (1, since Cfg is Byte-based),
		// the hidden struct (its Length, 3) and Last (1), which makes 8 bytes. Element 0 starts at
		// 0x60 and element 1 at 0x68.
		IModuleProfile profile = parse("<PropertyArray Title='Slots' Address='60' Length='2'>"
				+ item("", "Word{0}", "0", "ReadWrite", "Ushort")
				+ item(" PnVisible='false'", "Skip{0}", "0", "ReadWrite", "Byte")
				+ item("", "Out{0}", "0", "ReadWrite", "Cfg")
				+ "<StructItem Title='Hidden' PnVisible='false' Length='3'>" + item("H{0}", "0") + "</StructItem>"
				+ item("Last{0}", "0")
				+ "</PropertyArray>");
		// The hidden nodes leave no parameter, yet Out0 still sits at 0x63 and Last0 at 0x67 after
		// their bytes.
		assertNull(profile.getParameterByName("Skip0", false));
		assertNull(profile.getParameterByName("H0", false));
		assertEquals(0x63, parameter(profile, "Out0").Register().Address());
		assertEquals(0x67, parameter(profile, "Last0").Register().Address());
		assertEquals(0x68, parameter(profile, "Word1").Register().Address());
		// Last1 is 0x68 + 7 = 0x6F.
		assertEquals(0x6F, parameter(profile, "Last1").Register().Address());
	}

	@Test
	public void pnVisibleDropsNodesAndPrivateWriteAccessMakesRegistersReadOnly() {
		// Covers three rules: PnVisible='false' removes a category or item, Visible='false' keeps
		// the item but hidden, and PrivateWriteAccess='true' makes registers ReadOnly down the
		// tree unless an item sets it back to false. Secret, outside any category, is marked
		// PrivateVisibleOnly.
		IModuleProfile profile = parse(
				"<PropertyCategory Title='Hidden' Tag='H' PnVisible='false'>" + item("Gone", "0") + "</PropertyCategory>"
				+ "<PropertyCategory Title='Shown' Tag='Sh'>"
				+ item(" PnVisible='false'", "Dropped", "1", "ReadWrite", "Byte")
				+ item(" Visible='false'", "Invisible", "2", "ReadWrite", "Byte")
				+ "</PropertyCategory>"
				+ "<PropertyCategory Title='Private' Tag='P' PrivateWriteAccess='true'>"
				+ item("", "Rw", "3", "ReadWrite", "Byte")
				+ item("", "Wo", "4", "WriteOnly", "Byte")
				+ item(" PrivateWriteAccess='false'", "Open", "5", "ReadWrite", "Byte")
				+ command("", "PrivateCmd", "01", "6")
				+ "</PropertyCategory>"
				+ command(" PrivateVisibleOnly='true'", "Secret", "02", "7"));
		// The Hidden category is missing entirely, not merely empty.
		assertEquals(List.of("Shown", "Private"), titles(profile.getRootParameterGroup().ChildGroups()));
		assertNull(profile.getParameterByName("Gone", false));
		assertNull(profile.getParameterByName("Dropped", false));
		assertFalse("Visible=false keeps the item, hidden", parameter(profile, "Invisible").Visible());

		assertEquals(ERegisterAccessMode.ReadOnly, parameter(profile, "Rw").Register().RegisterAccessMode());
		// A WriteOnly register also becomes ReadOnly under private write access, not just
		// ReadWrite ones.
		assertEquals(ERegisterAccessMode.ReadOnly, parameter(profile, "Wo").Register().RegisterAccessMode());
		assertEquals(ERegisterAccessMode.ReadWrite, parameter(profile, "Open").Register().RegisterAccessMode());
		// The category's rule reaches commands too, although the builder declares their register
		// WriteOnly.
		assertEquals(ERegisterAccessMode.ReadOnly, profile.getCommandByName("PrivateCmd").Register().RegisterAccessMode());
		ICommand secret = profile.getCommandByName("Secret");
		assertFalse(secret.Visible());
		// PrivateVisibleOnly both hides the command and makes its register ReadOnly.
		assertEquals(ERegisterAccessMode.ReadOnly, secret.Register().RegisterAccessMode());
	}

	@Test
	public void unionItemBecomesAGroupWithOneEnumParameterPerField() throws Exception {
		// The Cfg-typed item Out turns into a child group named Out, leaving Outputs with no
		// parameters of its own.
		IModuleProfile profile = parse("<PropertyCategory Title='Outputs' Tag='O'>"
				+ item(" Format='V'", "Out", "14", "ReadWrite", "Cfg") + "</PropertyCategory>");
		IParameterGroup outputs = group(profile.getRootParameterGroup(), "Outputs");
		assertFalse(outputs.IsExistsParameters());
		IParameterGroup out = group(outputs, "Out");
		assertEquals(List.of("Mode", "Delay"), titles(out.Parameters()));

		// Mode reads bits 0–1 of 0x1A, giving 2 (Pulse); Delay reads bits 3–4, giving 3 (Long).
		UnsignedByteArray memory = new UnsignedByteArray(new byte[]{0x1A}); // 000 11 0 10
		String[] expected = {"Off On Pulse = 2", "None Long = 3"};
		int i = 0;
		for (IParameter field : out.Parameters()) {
			// Every field shares the union's register address and the item's format.
			assertEquals(0x14, field.Register().Address());
			assertEquals("V", field.Format().Name());
			EnumDataType type = (EnumDataType) field.Register().DataType();
			StringJoiner enums = new StringJoiner(" ");
			type.Enums().forEach(e -> enums.add(e.Name));
			assertEquals(expected[i++], enums + " = " + type.ParseValue(memory));
		}
	}

	@Test
	public void aSingleBitEnumWithoutValuesGetsOnAndOffDespiteWhitespaceAndComments() throws Exception {
		// The EnumDataType has no EnumValue children, only whitespace and an XML comment inside
		// it. It reads one bit at offset 2.
		IModuleProfile profile = parseDocument(HEADER + "<DataTypes><EnumDataType Name='Flag' BaseType='Byte' BitOffset='2' BitLength='1'>"
				+ "\n  <!-- labels come from the app -->\n</EnumDataType></DataTypes>" + FORMATS
				+ "<PropertyCategory>" + item("", "F", "0", "ReadWrite", "Flag") + "</PropertyCategory></ModuleLayout>");
		EnumDataType flag = (EnumDataType) parameter(profile, "F").Register().DataType();
		StringJoiner enums = new StringJoiner(" ");
		flag.Enums().forEach(e -> enums.add(e.Name + "=" + e.Value));
		// On=1 is listed before Off=0. 0x04 has bit 2 set, so the value read is 1.
		assertEquals("On=1 Off=0 = 1", enums + " = " + flag.ParseValue(new UnsignedByteArray(new byte[]{0x04})));
	}

	@Test
	public void unknownElementsAndUndefinedNamesFailTheParse() {
		// Separator is an accepted element, which shows that the null results below come from the
		// bad parts alone.
		assertNotNull(parse("<Separator/>" + item("A", "0")));
		assertNull(parse("<Bogus/>" + item("A", "0")));
		assertNull("only Item and StructItem repeat",
				parse("<PropertyArray Title='X' Length='2'><PropertyCategory Title='Y'/></PropertyArray>"));
		// A type name absent from DataTypes fails the whole parse, and so does an unknown Format
		// name.
		assertNull(parse(item("", "A", "0", "ReadWrite", "Undefined")));
		assertNull(parse(item(" Format='Undefined'", "A", "0", "ReadWrite", "Byte")));
		// A BitsDataType entry in DataTypes fails the parse even with an empty category.
		assertNull(parseDocument(HEADER + "<DataTypes><BitsDataType Name='X' BaseType='Byte'/></DataTypes>" + FORMATS
				+ "<PropertyCategory/></ModuleLayout>"));
		assertNull("an Item needs a non-empty format list", parseDocument(HEADER + TYPES
				+ "<PropertyCategory>" + item("A", "0") + "</PropertyCategory></ModuleLayout>"));
	}
}
