/*
 * Immutable summary of a profile's header (model, interface, address, refresh period, version and
 * description) plus the resource id it came from. It is filled through the constructor and only
 * read through the getters. XmlModuleProfileInfoParser builds it after reading only the start of a
 * document.
 */
package ru.rennevia.moduleconfigurator.moduleprofile.xml;

import ru.rennevia.moduleconfigurator.moduleprofile.IModuleProfileInfo;

public class XmlModuleProfileInfo implements IModuleProfileInfo {
    private final String module_name;
    private final String communication_interface;
    private final short address;
    private final int refresh_period;
    private final String profile_version;
    private final String description;
    private final int resourceId;

    @Override
    public String getModuleName() {
        return module_name;
    }

    @Override
    public String getCommunicationInterface() {
        return communication_interface;
    }

    @Override
    public short getModuleCommunicationAddress() {
        return address;
    }

    @Override
    public int getRequestsRefreshPeriod() {
        return refresh_period;
    }

    @Override
    public String getProfileVersion() {
        return profile_version;
    }

    @Override
    public String getModuleDescription() {
        return description;
    }

    @Override
    public int getResourceId() {
        return resourceId;
    }

    /**
     * Values are stored as given with no checks, so null strings and zero numbers from an
     * incomplete header are kept.
     */
    public XmlModuleProfileInfo(String module_name,
                                String communication_interface,
                                short address,
                                int refresh_period,
                                String profile_version, String description,  int resourceId) {
        this.module_name = module_name;
        this.communication_interface = communication_interface;
        this.address = address;
        this.refresh_period = refresh_period;
        this.profile_version = profile_version;
        this.description= description;
        this.resourceId = resourceId;
    }
}
