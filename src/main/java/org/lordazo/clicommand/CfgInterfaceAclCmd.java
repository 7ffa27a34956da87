/*
 * Builds the CLI text that installs inbound ACL entries on one interface. makeCmd emits enable,
 * conf t, a default drop entry with ID 1, one acl-in block per rule map, and end. Each block holds
 * the match lines for the rule, a policy, a commit and an exit, and the port number is taken from
 * the interface name.
 */
package org.lordazo.clicommand;

import java.util.List;
import java.util.Map;

import org.lordazo.util.NetworkUtil;

/**
* 例子：
* acl-in 1
* regular slot 1 port 1
* regular src-ip 173.16.2.3 mask 255.255.255.255
* regular src-l4 23 mask 255.255
* regular l3-protocol 6 mask 255
* policy drop
* commit
* exit
*
*/
public class CfgInterfaceAclCmd {

    private String interfaceId;
    private List<Map<String, Object>> rules;

    private String ENABLE = "enable";
    private String CONF = "conf t";
    private String EXIT = "exit";
    private String END = "end";
    private String ENTER = "\r\n";
    private String WRITE = "write";

    public String enable(){
        return ENABLE + ENTER;
    }
    public String conf(){
        return CONF + ENTER;
    }
    public String end(){
        return END + ENTER;
    }
    public String write(){
        return WRITE + ENTER;
    }

    public CfgInterfaceAclCmd(String interfaceId, List<Map<String, Object>> rules){
        this.interfaceId = interfaceId;
        this.rules = rules;
    }

    /**
     * Example: Ethernet1/1.2 is cut at the dot to Ethernet1/1, and the digits after the last slash
     * give 1. A name with no slash is parsed whole, so it must then be a plain number.
     */
    public int getInterfaceNum(String interfaceId){
        //Ethernet1/1.2   ===> 1
        int index = interfaceId.indexOf('.');
        if(index != -1){
            interfaceId = interfaceId.substring(0,index);
        }
        int pos = interfaceId.lastIndexOf('/');
        return Integer.parseInt(interfaceId.substring(pos+1,interfaceId.length()));
    }

    String getSubnet(String ip){
        String[] addrs = ip.split("\\/");
        if(addrs.length==2){
            try {
                String subnet = NetworkUtil.getNetworkSegment(addrs[0], addrs[1]);
                return subnet;
            }catch (Exception e){}
        }
        return null;
    }
    String getMask(String ip){
        String[] addrs = ip.split("\\/");
        if(addrs.length==2){
            try {
                String mask = NetworkUtil.getNetworkMask(Integer.parseInt(addrs[1]));
                return mask;
            }catch (Exception e){}
        }
        return null;
    }
    String matchSip(String sip) {
        if (sip == null) return "";
        if (sip.equals("0.0.0.0/0")) return "";
        String subnet = getSubnet(sip);
        String mask = getMask(sip);
        return "regular src-ip " +subnet+ " mask "+mask+ ENTER;
    }
    String matchDip(String dip){
        if(dip == null) return "";
        if(dip.equals("0.0.0.0/0")) return "";
        String subnet = getSubnet(dip);
        String mask = getMask(dip);
        return "regular dst-ip " +subnet+ " mask "+mask+ ENTER;
    }

    String matchSport(Integer sport){
        if(sport == null) return "";
        // A port of 0, like null, writes no line. The 255.255 mask covers all 16 bits of the port.
        if(sport == 0) return "";
        return "regular src-l4 " +sport+ " mask 255.255"+ ENTER;
    }

    String matchDport(Integer dport){
        if(dport == null) return "";
        if(dport == 0) return "";
        return "regular dst-l4 " +dport+ " mask 255.255"+ ENTER;
    }

    String matchProtocl(Integer protocol){
        if(protocol == null) return "";
        if(protocol == 0) return "";
        // Codes map to IP protocol numbers: 1 gives 6 (TCP), 2 gives 17 (UDP), and 3 writes both
        // lines. Any other nonzero code returns null.
        if (protocol == 1) return "regular l3-protocol 6 mask 255" + ENTER;
        if (protocol == 2) return "regular l3-protocol 17 mask 255" + ENTER;
        if (protocol == 3) return "regular l3-protocol 6 mask 255" + ENTER +
                "regular l3-protocol 17 mask 255" + ENTER;
        return null;
    }

    public String interfaceAclCfg(){
        String cmd = "";
        int intfacenum = getInterfaceNum(interfaceId);
        int index = 1;
        for(Map<String,Object> rule:rules) {
            // Unboxed to int, so each rule must hold a protocol entry. The address and port fields
            // may be absent, and null makes their helpers write nothing.
            int protocol = (Integer)rule.get("protocol");
            String sip = (String)rule.get("src_ip");
            String dip = (String)rule.get("dst_ip");
            Integer sport = (Integer)rule.get("src_port");
            Integer dport = (Integer)rule.get("dst_port");
            Integer action = (Integer)rule.get("op");
            // op must be present: 0 gives drop and every other value gives no-drop.
            String op = (action==0)?"drop":"no-drop";
            // Example: Ethernet1/2 with three rules gives IDs 61, 62 and 63. For interface 1 and
            // up the IDs start at 31, which keeps them apart from the default entry's ID 1.
            int aclID = 30*intfacenum+index;

            // aclid 为 30*acl规则所在IFid + acl规则索引
            cmd += "acl-in "+aclID +ENTER +
                "regular slot 1 port " + getInterfaceNum(interfaceId)+ ENTER +
                matchSip(sip) +
                matchDip(dip) +
                matchProtocl(protocol) +
                matchSport(sport) +
                matchDport(dport) +
                "policy "+op + ENTER +
                "commit" + ENTER +
                EXIT + ENTER;
            index++;
        }
        return cmd;
    }

    /**
     * Written before the per-rule entries; an empty rule list leaves only this drop entry.
     */
    public String defaultRule(){
        String cmd =
        "acl-in 1" + ENTER +
                "regular slot 1 port " + getInterfaceNum(interfaceId) + ENTER +
                "policy drop" + ENTER +
                "commit" + ENTER +
                EXIT + ENTER;
        return cmd;

    }
    public String makeCmd(){
        StringBuilder sb = new StringBuilder();
        StringBuilder str = sb.append(
                enable() +
                conf() +
                defaultRule() +
                interfaceAclCfg() +
                end()
        );
        return str.toString();
    }

}
