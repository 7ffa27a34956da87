/*
 * Holds the user name and value of one radcheck row. Attribute and op are static, so the kind of
 * row follows from the class that is named.
 */
package org.lordazo.radiusregister;

/**
 * A radcheck row of the RADIUS database: the user's plain password.
 */
public class CheckFormat {

    private String username;
    private String value;

    public static String getAttribute() {
        return "Cleartext-Password";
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
