/*
 * Opens an in-memory database named example with the schema tables, stores two books directly
 * through Database, then reads the book count, the categories and one book back through Helper,
 * and writes one rating and reads it back; try-with-resources closes the connection when main
 * ends.
 */
package edu.ixtatix;

import java.sql.Connection;
import java.util.Arrays;

/**
 * A short example: Helper on an in-memory Derby database with the tables of schema.sql.
 */
public class Example {

    public static void main(String[] args) throws Exception {
        try (Connection connection = Database.open("example")) {
            Database.addBook(connection, "978-3-16-148410-0", "anna@example.org", "Datenbanken", "Fachbuch", 420);
            Database.addBook(connection, "978-3-86680-192-9", "ben@example.org", "Der Fluss", "Roman", 310);

            Helper helper = new Helper(connection);
            System.out.println("Books: " + helper.getBookCount());
            System.out.println("Categories: " + Arrays.toString(helper.getAllCategories()));
            System.out.println("Book: " + helper.getBook("978-3-16-148410-0"));

            // Rating is an inner class of Helper, so it is built through the helper instance with
            // helper.new.
            helper.setRating(helper.new Rating("ben@example.org", "978-3-16-148410-0", "Sehr hilfreich", 1));
            Helper.Rating rating = helper.getRating("ben@example.org", "978-3-16-148410-0");
            System.out.println("Rating by " + rating.email + ": like=" + rating.like + ", comment=" + rating.comment);
        }
    }
}
