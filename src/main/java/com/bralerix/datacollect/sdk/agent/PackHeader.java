package com.bralerix.datacollect.sdk.agent;

/**
 * The two header bytes of an upload pack (compressed flag, version) and the type code of the
 * records it carries.
 */
public class PackHeader {
    public boolean compressed;
    public int version = AgentConstants.PACK_VERSION;
    private int typeCode;

    public void setTypeCode(int typeCode) {
        this.typeCode = typeCode;
    }

    public int getTypeCode() {
        return typeCode;
    }
}
