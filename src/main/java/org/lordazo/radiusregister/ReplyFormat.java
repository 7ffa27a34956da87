package org.lordazo.radiusregister;

/**
 * A radreply row of the RADIUS database: the message sent back with an accept. Like a radcheck
 * row, it has a user name, a value and the op ":=".
 */
public class ReplyFormat extends CheckFormat {

    public static String getAttribute() {
        return "Reply-Message";
    }
}
