/*
 * Parses a fixed set of raw XML resources into module profile summaries and returns them in a new
 * list, in the order written here, which is also the order ModulesListActivity shows them. Each
 * line opens one raw resource as a stream and hands it, together with the same resource id, to
 * XmlModuleProfileInfoParser.GetModuleInfo, so the parser knows which resource it is reading. The
 * list always has exactly one entry per line, 26 in all; adding a profile means adding a raw
 * resource and a matching line.
 */
package ru.rennevia.moduleconfigurator;

import android.content.res.Resources;

import java.util.ArrayList;

import ru.rennevia.moduleconfigurator.moduleprofile.IModuleProfileInfo;
import ru.rennevia.moduleconfigurator.moduleprofile.xml.XmlModuleProfileInfoParser;

public class XmlProfileListInfoProvider {
	/**
	 * Every call reopens and reparses all resources, with nothing cached, so each caller pays the
	 * full parsing cost. A missing resource id makes openRawResource throw
	 * Resources.NotFoundException and no list is returned.
	 */
	public static ArrayList<IModuleProfileInfo> GetAvailableList(Resources res) {
		ArrayList<IModuleProfileInfo> modules = new ArrayList<IModuleProfileInfo>();

		modules.add(XmlModuleProfileInfoParser.GetModuleInfo(res.openRawResource(R.raw.bi24), R.raw.bi24));
		modules.add(XmlModuleProfileInfoParser.GetModuleInfo(res.openRawResource(R.raw.bm61), R.raw.bm61));
		modules.add(XmlModuleProfileInfoParser.GetModuleInfo(res.openRawResource(R.raw.brcan01), R.raw.brcan01));
		modules.add(XmlModuleProfileInfoParser.GetModuleInfo(res.openRawResource(R.raw.dpe23ex_m), R.raw.dpe23ex_m));
		modules.add(XmlModuleProfileInfoParser.GetModuleInfo(res.openRawResource(R.raw.dpe23mvp), R.raw.dpe23mvp));
		modules.add(XmlModuleProfileInfoParser.GetModuleInfo(res.openRawResource(R.raw.dt400_010), R.raw.dt400_010));
		modules.add(XmlModuleProfileInfoParser.GetModuleInfo(res.openRawResource(R.raw.ic400_001_can_rs), R.raw.ic400_001_can_rs));
		modules.add(XmlModuleProfileInfoParser.GetModuleInfo(res.openRawResource(R.raw.ip36ex_m), R.raw.ip36ex_m));
		modules.add(XmlModuleProfileInfoParser.GetModuleInfo(res.openRawResource(R.raw.lu400_001), R.raw.lu400_001));
		modules.add(XmlModuleProfileInfoParser.GetModuleInfo(res.openRawResource(R.raw.mc03bluetooth), R.raw.mc03bluetooth));
		modules.add(XmlModuleProfileInfoParser.GetModuleInfo(res.openRawResource(R.raw.mk10), R.raw.mk10));
		modules.add(XmlModuleProfileInfoParser.GetModuleInfo(res.openRawResource(R.raw.mk11), R.raw.mk11));
		modules.add(XmlModuleProfileInfoParser.GetModuleInfo(res.openRawResource(R.raw.mk11_r2), R.raw.mk11_r2));
		modules.add(XmlModuleProfileInfoParser.GetModuleInfo(res.openRawResource(R.raw.mk20), R.raw.mk20));
		modules.add(XmlModuleProfileInfoParser.GetModuleInfo(res.openRawResource(R.raw.mk22), R.raw.mk22));
		modules.add(XmlModuleProfileInfoParser.GetModuleInfo(res.openRawResource(R.raw.mk30), R.raw.mk30));
		modules.add(XmlModuleProfileInfoParser.GetModuleInfo(res.openRawResource(R.raw.mk32), R.raw.mk32));
		modules.add(XmlModuleProfileInfoParser.GetModuleInfo(res.openRawResource(R.raw.mk32_v1_7), R.raw.mk32_v1_7));
		modules.add(XmlModuleProfileInfoParser.GetModuleInfo(res.openRawResource(R.raw.mk40), R.raw.mk40));
		modules.add(XmlModuleProfileInfoParser.GetModuleInfo(res.openRawResource(R.raw.mk62), R.raw.mk62));
		modules.add(XmlModuleProfileInfoParser.GetModuleInfo(res.openRawResource(R.raw.mk65), R.raw.mk65));
		modules.add(XmlModuleProfileInfoParser.GetModuleInfo(res.openRawResource(R.raw.mk70), R.raw.mk70));
		modules.add(XmlModuleProfileInfoParser.GetModuleInfo(res.openRawResource(R.raw.mk71), R.raw.mk71));
		modules.add(XmlModuleProfileInfoParser.GetModuleInfo(res.openRawResource(R.raw.mk73), R.raw.mk73));
		modules.add(XmlModuleProfileInfoParser.GetModuleInfo(res.openRawResource(R.raw.mk92_1f), R.raw.mk92_1f));
		modules.add(XmlModuleProfileInfoParser.GetModuleInfo(res.openRawResource(R.raw.mp26), R.raw.mp26));

		return modules;
	}
}
