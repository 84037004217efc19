package edu.ixtatix;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Opens in-memory Derby databases for the tests and the example, and creates the tables of the
 * shipped schema.sql in them.
 */
public final class Database {

    private Database() {
    }

    /**
     * A new in-memory database that holds no tables.
     */
    public static Connection connect(String name) throws SQLException {
        return DriverManager.getConnection("jdbc:derby:memory:" + name + ";create=true");
    }

    /**
     * A new in-memory database with the tables of schema.sql.
     */
    public static Connection open(String name) throws SQLException, IOException {
        Connection connection = connect(name);
        try (InputStream in = Database.class.getResourceAsStream("/schema.sql");
                Statement s = connection.createStatement()) {
            for (String sql : new String(in.readAllBytes(), StandardCharsets.UTF_8).split(";")) {
                if (!sql.isBlank()) {
                    s.execute(sql);
                }
            }
        }
        return connection;
    }

    /**
     * Stores one book in BOOKS.
     */
    public static void addBook(Connection connection, String isbn, String email, String title,
            String category, int pages) throws SQLException {
        try (PreparedStatement s = connection.prepareStatement("insert into BOOKS values (?,?,?,?,?)")) {
            s.setString(1, isbn);
            s.setString(2, email);
            s.setString(3, title);
            s.setString(4, category);
            s.setInt(5, pages);
            s.executeUpdate();
        }
    }
}
