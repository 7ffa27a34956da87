/*
 * Builds a script that starts the SNMP agent with a v2c community, group and access rule. It sets
 * the agent source address from the constructor argument and enables traps for all modules.
 * makeCmd places this block between enable, conf t and end.
 */
package org.lordazo.clicommand;

public class CfgSnmpAgentCmd {
    //parameters
    //车身接入侧ip地址
    private String ip_addr;

    // flags
    private String ENABLE="enable";
    private String CONF="conf t";
    private String EXIT="exit";
    private String END="end";
    private String ENTER="\r\n";
    private String WRITE="write";

    public CfgSnmpAgentCmd(String ip_addr){ this.ip_addr=ip_addr;}

    public String enable(){return ENABLE+ENTER; }

    public String conf(){return CONF+ENTER;}

    public String end(){return END+ENTER;}

    public String write(){return WRITE+ENTER;}

    public String snmpAgentIpCfg(){
        // Every line is fixed text except "snmp-agent source", which takes ip_addr as given.
        String cmd="snmp agent-start"+ENTER+
                "snmp comm fiber 0.0.0.0/0 v2c"+ENTER+
                "snmp group g2 v2c fiber"+ENTER+
                "snmp access g2 v2c noauth prefix _all_ _all_ _all_"+ENTER+
                "snmp-agent source "+ip_addr+ENTER+
                "snmp traps module all"+ENTER;
        return cmd;
    }

    public String makeCmd(){
        StringBuilder sb = new StringBuilder();
        StringBuilder str = sb.append(enable()+conf()+snmpAgentIpCfg()+end());
        return str.toString();
    }
}
