/*
 * Assembles a full IPsec script for one WAN interface in this order: an ACL for the
 * source/destination pair, an IPsec proposal, aggressive IKE mode, an IKE proposal with a
 * pre-shared-key peer, an IPsec policy that ties the ACL, proposal and peer together, and the
 * binding of that policy to the interface. makeCmd concatenates the pieces in that order inside
 * enable, conf t and end. The ACL number, proposal name and peer name are therefore defined before
 * the policy and interface lines refer to them. The constructor derives the policy and proposal
 * names itself.
 */
package org.lordazo.clicommand;

public class CfgIpsecCmd {
    //parameters
    private String UPLINK_IP;
    private String WAN_INTERFACE_NAME;
    private String SOURCE_IP;
    private String SOURCE_IP_PREFIX;
    private int SOURCE_ROLE;
    private String DESTINATION_IP;
    private String DESTINATION_IP_PREFIX;
    private int DESTINATION_ROLE;
    private String IPSEC_POLICY_NAME;
    private String IKE_PASSWORD;
    private String IPSEC_PROPOSAL_NAME;
    private String IKE_PROPOSAL_NAME;
    private String IKE_PEER_NAME;
    private String PASSIVE;
    private String ENCRYPTION;
    private int IPSEC_POLICY_NUMBER;
    private int TUNNEL_ID;
    private int ACL_NUMBER;
    private String CPE_WAN_ADDR;

    //constants
    private String ENABLE="enable";
    private String CONF="conf t";
    private String END="end";
    private String ENTER="\r\n";
    private String EXIT="exit";
    private String WRITE="write";

    public CfgIpsecCmd(String WAN_INTERFACE_NAME,String SOURCE_IP,String SOURCE_IP_PREFIX,int SOURCE_ROLE,String DESTINATION_IP,String DESTINATION_IP_PREFIX,
                      int DESTINATION_ROLE,String IPSEC_POLICY_NAME,String IKE_PASSWORD,String IPSEC_PROPOSAL_NAME,String IKE_PROPOSAL_NAME,String IKE_PEER_NAME,int IPSEC_POLICY_NUMBER,int ACL_NUMBER,String passive,String encryption,String CPE_WAN_ADDR){
        this.WAN_INTERFACE_NAME=WAN_INTERFACE_NAME;
        this.SOURCE_IP=SOURCE_IP;
        this.SOURCE_IP_PREFIX=SOURCE_IP_PREFIX;
        this.SOURCE_ROLE=SOURCE_ROLE;
        this.DESTINATION_IP=DESTINATION_IP;
        this.DESTINATION_IP_PREFIX=DESTINATION_IP_PREFIX;
        this.DESTINATION_ROLE=DESTINATION_ROLE;
        // The policy name comes from the interface, so interface "eth1" gives "map_eth1".
        // ipsec_policy and interface_attach both read this field, so their lines always agree.
        this.IPSEC_POLICY_NAME="map_"+WAN_INTERFACE_NAME;
        this.IKE_PASSWORD=IKE_PASSWORD;
        // The proposal name follows the policy sequence number, so 10 gives "IpsecPro10".
        // ipsec_policy references it again.
        this.IPSEC_PROPOSAL_NAME = "IpsecPro"+IPSEC_POLICY_NUMBER;
        this.IKE_PROPOSAL_NAME=IKE_PROPOSAL_NAME;
        this.IKE_PEER_NAME=IKE_PEER_NAME;
        this.IPSEC_POLICY_NUMBER=IPSEC_POLICY_NUMBER;
        this.ACL_NUMBER=ACL_NUMBER;
        this.PASSIVE=passive;
        this.ENCRYPTION=encryption;
        this.CPE_WAN_ADDR=CPE_WAN_ADDR;
    }

    public String enable(){return ENABLE+ENTER; }

    public String conf(){return CONF+ENTER;}

    public String end(){return END+ENTER;}

    public String write() { return WRITE+ENTER; }

    public String acl_rule(){
        // The ACL number written here is the one ipsec_policy later matches through "match
        // filter-list".
        String command = new StringBuilder().append("access-list zebos ").append(ACL_NUMBER).append(" permit ip ").append(SOURCE_IP).append(" 0.0.0.0 ").append(DESTINATION_IP).append(" 0.0.0.0 ").append(ENTER).toString();
        return command;
    }

    public String ipsec_proposal(){
        String cmd;
        // Only the exact, case-sensitive value "CLEAR" selects the null ESP algorithm. Any other
        // value selects AES.
        if(!ENCRYPTION.equals("CLEAR")){
            cmd="ipsec proposal "+IPSEC_PROPOSAL_NAME+ENTER+
                    "esp encryption-algorithm aes"+ENTER+
            EXIT+ENTER;
        }else{
                cmd="ipsec proposal "+IPSEC_PROPOSAL_NAME+ENTER+
                        "esp encryption-algorithm null"+ENTER+
                EXIT+ENTER;
            }
        return cmd;
    }

    public String ike_mode(){
        String command = new StringBuilder().append("ike exchange-mode aggressive").append(ENTER).toString();
        return command;
    }

    public String ike_proposal(){
        String cmd="";
        String ikeLocalorPeerid="";
        //role:0 pe-----cpe,17 vcpe master___vcpe slave,16 vcpe slave___vcpe master
        if(PASSIVE.equals("off")){
            ikeLocalorPeerid = "ike local-id ";
        }else if(PASSIVE.equals("on")){
            ikeLocalorPeerid = "ike peer-id ";
        }

        // The role pair picks which address goes into the peer line. For 0/0 it is SOURCE_IP, for
        // 17/16 it is CPE_WAN_ADDR, and for 16/17 it is SOURCE_IP with remote-ip fixed. Any other
        // pair leaves cmd empty, so makeCmd emits no IKE proposal at all.
        if(SOURCE_ROLE==0&&DESTINATION_ROLE==0){
            cmd="ike proposal "+IKE_PROPOSAL_NAME+ENTER+
                    "encryption-algorithm 3des-cbc"+ENTER+
                    "authentication-algorithm md5"+ENTER+
                    "passive "+PASSIVE+ENTER+
                    "peer "+IKE_PEER_NAME+" pre-shared-key "+IKE_PASSWORD+" remote-ip "+DESTINATION_IP+" local-ip "+SOURCE_IP+ENTER+
                    ikeLocalorPeerid+IKE_PEER_NAME+"@vendor.example"+ENTER+
                    "version 1"+ENTER+
                    EXIT+ENTER;
        }else if(SOURCE_ROLE==17&&DESTINATION_ROLE==16){
            cmd="ike proposal "+IKE_PROPOSAL_NAME+ENTER+
                    "encryption-algorithm 3des-cbc"+ENTER+
                    "authentication-algorithm md5"+ENTER+
                    "passive "+PASSIVE+ENTER+
                    "peer "+IKE_PEER_NAME+" pre-shared-key "+IKE_PASSWORD+" remote-ip "+DESTINATION_IP+" local-ip "+CPE_WAN_ADDR+ENTER+
                    ikeLocalorPeerid+IKE_PEER_NAME+"@vendor.example"+ENTER+
                    "version 1"+ENTER+
                    EXIT+ENTER;
        }else if(SOURCE_ROLE==16&&DESTINATION_ROLE==17){
            cmd="ike proposal "+IKE_PROPOSAL_NAME+ENTER+
                    "encryption-algorithm 3des-cbc"+ENTER+
                    "authentication-algorithm md5"+ENTER+
                    "passive "+PASSIVE+ENTER+
                    "peer "+IKE_PEER_NAME+" pre-shared-key "+IKE_PASSWORD+" remote-ip 0.0.0.0 " +" local-ip "+SOURCE_IP+ENTER+
                    ikeLocalorPeerid+IKE_PEER_NAME+"@vendor.example"+ENTER+
                    "version 1"+ENTER+
                    EXIT+ENTER;
        }

        return cmd;
    }

    public String ipsec_policy(){
        // For interface eth1 and number 10 the first line is "ipsec policy map_eth1 10 isakmp". It
        // then links ACL_NUMBER, the proposal and the IKE peer before exit.
        String command = new StringBuilder().append("ipsec policy ").append(IPSEC_POLICY_NAME).append(" ").append(IPSEC_POLICY_NUMBER).append(" isakmp").append(ENTER).append("match filter-list ").append(ACL_NUMBER).append(" apply").append(ENTER).append("proposal ").append(IPSEC_PROPOSAL_NAME).append(ENTER).append("ike peer-name ").append(IKE_PEER_NAME).append(ENTER).append(EXIT).append(ENTER).toString();
        return command;
    }
    public String interface_attach(){
        // Enters the WAN interface, turns on outbound ACL handling and commits before binding the
        // policy. It uses the same name and number pair as ipsec_policy, so the binding names the
        // policy defined earlier.
        String command = new StringBuilder().append("interface ").append(WAN_INTERFACE_NAME).append(ENTER).append("physical advance acl-out-en").append(ENTER).append("commit").append(ENTER).append("ipsec policy ").append(IPSEC_POLICY_NAME).append(" ").append(IPSEC_POLICY_NUMBER).append(ENTER).append(EXIT).append(ENTER).toString();
        return command;
    }

    public String getSOURCE_IP() {
        return SOURCE_IP;
    }

    public String makeCmd(){
        StringBuilder sb = new StringBuilder();
        // The result is a single string of CRLF-terminated lines. write() is not appended.
        return sb.append(enable()+conf()+acl_rule()+ipsec_proposal()+ike_mode()+ike_proposal()+ipsec_policy()+interface_attach()+end()).toString();
    }
}
