/*
 * Builds the CLI text that deletes ZEBOS.CFG, which is named by a relative path.
 */
package org.lordazo.clicommand;

public class CfgConfFileRemoveCmd {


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

    public String confFileRemoveCfg(){
        String cmd = "rm ZEBOS.CFG";
        return cmd;
    }
    /**
     * Sent right after enable, without conf t or end. ENTER terminates the rm line, which
     * confFileRemoveCfg returns bare. Because the path is relative, the file removed depends on
     * the directory the shell is in.
     */
    public String makeCmd(){
        StringBuilder sb = new StringBuilder();
        StringBuilder str = sb.append(
            enable() +
                    confFileRemoveCfg() +
                    ENTER
        );
        return str.toString();
    }

}
