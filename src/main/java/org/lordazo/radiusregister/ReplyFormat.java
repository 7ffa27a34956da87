package org.lordazo.radiusregister;

/**
 * A radreply row of the RADIUS database: the message sent back with an accept.
 */
public class ReplyFormat {

    private String username;
    private String value;

    public static String getAttribute() {
        return "Reply-Message";
    }

    public static String getOp() {
        return ":=";
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
