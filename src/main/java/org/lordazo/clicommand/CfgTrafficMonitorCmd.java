/*
 * Produces a fixed script with no parameters. It enables the basic alarm setting under
 * global-config-mode and commits it, framed by enable, conf t and end.
 */
package org.lordazo.clicommand;

/**
 * @description: traffic-monitor
 */
public class CfgTrafficMonitorCmd {

    //constants
    private String ENABLE = "enable";
    private String CONF = "conf t";
    private String EXIT = "exit";
    private String END = "end";
    private String ENTER = "\r\n";
    private String WRITE = "write";

    public String enable() {
        return ENABLE+ENTER;
    }

    public String conf() {
        return CONF+ENTER;
    }

    public String end() {
        return END+ENTER;
    }

    public String write() {
        return WRITE+ENTER;
    }

    public String trafficMonitorCfg() {
        // Every call returns identical text, so one instance can be reused for any number of
        // scripts.
        String cmd= "global-config-mode"+ENTER+
                "global-basic-config alarm enable"+ENTER+
                "commit"+ENTER;
        return cmd;
    }

    public String makeCmd(){
        StringBuilder sb = new StringBuilder();
        StringBuilder str = sb.append(enable()+conf()+trafficMonitorCfg()+end());
        return str.toString();
    }
}
