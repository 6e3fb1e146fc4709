/*
 * Builds one visitor query IQ of type GET from an address and a coordinate pair. It tags the IQ
 * with a random packet ID and registers the given callback under that ID in the shared handler
 * map. The packet is then queued, and nothing is sent until handle or registerHandle is called on
 * this instance.
 */
package com.prilaria.zkungfu.xmpp;

import com.prilaria.zkungfu.activity.service.XMPPCallbackInterface;
import com.prilaria.zkungfu.util.IQPacket;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;

public class VisitorXMPPClient extends XMPPClient {

    public VisitorXMPPClient(String address, double longitude, double latitude,
            int startRow, int maxRow, XMPPCallbackInterface callBackHandler) {

        // The row bounds must be set before the packet is built, because getIQPacket reads them
        // back through getStartRow and getMaxRow.
        super.setStartRow(startRow);
        super.setMaxRow(maxRow);

        Packet iqPacket = this.getIQPacket(address, longitude, latitude);

        String packetID = this.getpacketID();

        iqPacket.setPacketID(packetID);

        super.addCallbackHandler(packetID, callBackHandler);

        super.addPacket(iqPacket);

    }

    public IQPacket getIQPacket(String address, double longitude,
            double latitude) {
        IQPacket iqPacket = new IQPacket();

        iqPacket.setType(IQ.Type.GET);

        StringBuilder xml = new StringBuilder();

        xml.append("<query xmlns=\"dw:address:visitor\">");

        // Only the address is escaped for XML, since the other four fields are numbers turned into
        // text by String.valueOf. The maxRow value is sent under the endRow element.
        super.appendXML(xml, "address", StringUtils.escapeForXML(address));
        super.appendXML(xml, "longitude", String.valueOf(longitude));
        super.appendXML(xml, "latitude", String.valueOf(latitude));
        super.appendXML(xml, "startRow", String.valueOf(getStartRow()));
        super.appendXML(xml, "endRow", String.valueOf(getMaxRow()));

        xml.append("</query>");

        iqPacket.setChildElementXML(xml.toString());
        return iqPacket;
    }

}
