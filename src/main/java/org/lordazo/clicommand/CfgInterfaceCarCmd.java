/*
 * Builds the CLI text that sets inbound and outbound rate limits on one LAN interface. makeCmd
 * enters the interface and adds an in-limit block and an out-limit block for each limit that is
 * not null. It closes with end, since no exit is written after the interface.
 */
package org.lordazo.clicommand;

/**
* 接口上qos in-out-limit
*/
public class CfgInterfaceCarCmd {
    private String LAN_INTERFACE_NAME;
    private Integer IN_LIMIT;
    private Integer OUT_LIMIT;


    private String ENABLE = "enable";
    private String CONF = "conf t";
    private String EXIT = "exit";
    private String END = "end";
    private String ENTER = "\r\n";
    private String WRITE = "write";

    public CfgInterfaceCarCmd(String LAN_INTERFACE_NAME, Integer IN_LIMIT, Integer OUT_LIMIT){

        this.LAN_INTERFACE_NAME = LAN_INTERFACE_NAME;
        this.IN_LIMIT = IN_LIMIT;
        this.OUT_LIMIT = OUT_LIMIT;
    }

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

    /**
     * Turns on the in-limiter, sets the flow to the value as given, with no unit conversion, and
     * commits. A null limit returns an empty string, so the other limit goes out alone.
     */
    public String inlimit(Integer inlimit){
        if(inlimit != null)
        {
            return  "physical advance in-limit no-shutdown" + ENTER +
                    "physical advance in-limit flow " + inlimit + ENTER +
                    "commit" + ENTER;
        }else{
            return "";
        }

    }
    /**
     * Mirror of inlimit for the outbound direction: null gives an empty string, otherwise
     * no-shutdown, the flow value and a commit.
     */
    public String outlimit(Integer outlimit){
        if(outlimit != null)
        {
            return  "physical advance out-limit no-shutdown" + ENTER +
                    "physical advance out-limit flow " + outlimit + ENTER +
                    "commit" + ENTER;
        }else{
            return "";
        }
    }


    /**
     * With both limits null only the interface line is produced. Example: limits 1000 and 2000
     * give the interface line, then in-limit no-shutdown, flow 1000 and commit, then out-limit
     * no-shutdown, flow 2000 and commit.
     */
    public String interfaceCarCfg(){
        String cmd =
                "interface " + LAN_INTERFACE_NAME + ENTER +
                        inlimit(IN_LIMIT) +
                        outlimit(OUT_LIMIT);
        return cmd;
    }

    public String makeCmd(){
        StringBuilder sb = new StringBuilder();
        StringBuilder str = sb.append(
                enable() +
                        conf() +
                        interfaceCarCfg() +
                        end()
                );
        return str.toString();
    }

}
