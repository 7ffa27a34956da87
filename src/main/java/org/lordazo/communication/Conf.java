/*
 * Holds process-wide constants and settings read by the communication code. These include the type
 * codes placed in type 5 and type 6 bodies, the RADIUS ports and credentials, the controller
 * endpoint, and the WAN interface names that the TCP handler looks for in CLI output. The
 * non-final fields start as null and must be assigned before the code that reads them runs.
 */
package org.lordazo.communication;

public class Conf {

    public Conf() {
    }

    public static final int MAX_BUFSIZE = 1500;
    public static final int EXECUTOR_THREAD_POOL_SIZE = 100;
    //ip type
    public static final int IP_TYPE_IPV4 = 0x01;
    public static final int IP_TYPE_IPV6 = 0x02;
    //port type
    public static final int PORT_TYPE_TCP = 0x01;
    public static final int PORT_TYPE_UDP = 0x02;
    /**
     * Passed to Type6Body by UdpClientUtil.sendType6ToCpe.
     */
    public static final int TYPE6_CLOSE_FLAG = 0x01;

    public static String FREERADIUS_HOST;
    public static String MYSQL_SERVER_IP;
    public static String MYSQL_SERVER_PORT;

    public static final int AUTH_PORT = 1812;
    public static final int ACCOUNT_PORT = 1813;
    public static final String SHARED_SECRET = "<radius-shared-secret>";

    public static final String CHECKER_USERNAME = "bob";
    public static final String CHECKER_PASSWORD = "<checker-password>";

    public static final String CONTROLLER_URI = "http://127.0.0.1:8080/auth/cpe";
    public static Integer UDP_PORT;
    public static final int AUTH_SUCCESS = 0;
    public static final int AUTH_FAIL = 1;
    public static final int AUTH_RESEND = 2;
    public static final int CONTROLLER_FAIL = 2;
    public static final String UDP_RETRY = "Try Again";


    public static final int CPE_READY = 0;
    public static final int CPE_UP = 1;
    public static final int CPE_DOWN = 2;
    public static final int CPE_GETTING_GW_AND_INTFS = 3;

    public static Integer TCP_PORT;
    public static final int STATE_SENDED = 0;
    public static final int STATE_SUCCESS = 1;
    public static final int STATE_TIMEOUT = 2;
    public static final int STATE_ERROR = 3;
    /**
     * Sent in every type 5 body, together with TCP_PORT, as the IPv4 address a CPE should open its
     * TCP connection to.
     */
    public static String MY_IP;

    //interface name
    public static String CPE_CN2_WAN_INTERFACE_NAME ;
    /**
     * Chosen by devType when CLI lines are parsed: 32 and 33 use the CN2 CPE name, 16 and 17 the
     * 163 CPE name, and 3 both vCPE names.
     */
    public static String CPE_163_WAN_INTERFACE_NAME ;
    public static String VCPE_CN2_WAN_INTERFACE_NAME ;
    public static String VCPE_163_WAN_INTERFACE_NAME ;
    public static final int UUID_BEGIN_INDEX = 10;
}
