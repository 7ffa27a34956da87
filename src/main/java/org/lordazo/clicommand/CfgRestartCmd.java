/*
 * Produces a two-line script: enable, then the reboot command. Unlike the other builders, makeCmd
 * never calls conf() or end(), so the reboot is sent outside configuration mode.
 */
package org.lordazo.clicommand;

/**
 * @description: restart
 */
public class CfgRestartCmd {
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

    public String restartCfg() {
        // This line carries no terminator of its own. makeCmd appends ENTER after it.
        String cmd = "reboot rcu-xcu";
        return cmd;
    }

    public String makeCmd(){
        StringBuilder sb = new StringBuilder();
        StringBuilder str = sb.append(enable() + restartCfg() + ENTER );
        return str.toString();
    }
}
