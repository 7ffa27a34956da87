/*
 * Builds the CLI text that copies ZEBOS.CFG from /home/user to /home/scu.
 */
package org.lordazo.clicommand;

public class CfgConfFileCopyCmd {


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

    public String confFileCopyCfg(){
        String cmd = "cp /home/user/ZEBOS.CFG /home/scu/ZEBOS.CFG";
        return cmd;
    }
    /**
     * Only enable comes before the copy, and no conf t or end follows. confFileCopyCfg has no line
     * ending of its own, so ENTER is appended here to terminate the cp line.
     */
    public String makeCmd(){
        StringBuilder sb = new StringBuilder();
        StringBuilder str = sb.append(
                enable() +
                        confFileCopyCfg() +
                        ENTER
        );
        return str.toString();
    }
}
