/*
 * Runs one statement per call on a fresh MariaDB connection, which try-with-resources closes
 * together with the statement.
 */
package org.lordazo.radiusregister;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.lordazo.communication.Conf;

/**
 * Runs statements on the RADIUS database, whose radcheck and radreply tables FreeRADIUS reads.
 */
public class JDBCTools {

    private static final String DATABASE = "radius";
    private static final String USER = "radius";
    private static final String PASSWORD = "radpass";

    public static void update(String sql, Object... args) {
        String url = "jdbc:mariadb://" + Conf.MYSQL_SERVER_IP + ":" + Conf.MYSQL_SERVER_PORT + "/" + DATABASE;
        try (Connection connection = DriverManager.getConnection(url, USER, PASSWORD);
             PreparedStatement statement = connection.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) {
                // JDBC parameters are 1-based: args[0] fills the first ?, args[1] the second.
                statement.setObject(i + 1, args[i]);
            }
            statement.executeUpdate();
        } catch (SQLException e) {
            // Connection and statement failures become an unchecked exception that carries the
            // SQL, so callers need no catch and the failure propagates.
            throw new IllegalStateException("RADIUS database update failed: " + sql, e);
        }
    }
}
