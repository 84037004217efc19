/*
 * Reads and writes book, user and rating rows over one JDBC connection held by a Helper, and also
 * builds random test books and users. Each method opens its own statement with try-with-resources
 * and maps result columns by position into the inner Book, User and Rating objects. On a
 * SQLException each method prints or logs the error and returns a fallback such as null, 0, false
 * or an empty list. setRating and getValidUsers change the database, while the other queries only
 * read. The inner classes are non-static, so creating one needs a Helper instance, as in
 * helper.new Book().
 */
package edu.ixtatix;

import java.awt.image.BufferedImage;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class Helper {
    /**
     * Every method uses this connection. Helper opens statements on it but never closes the
     * connection, so its lifetime is up to whoever passed it in.
     */
    public Connection connection;

    public Helper(Connection connection) {
        this.connection = connection;
    }

    /**
     * Returns the number of BOOKS rows. A count query yields exactly one row, so next() is called
     * without checking its result. On error it logs at SEVERE and returns 0.
     */
    public int getBookCount() {
        try (Statement s = connection.createStatement(); ResultSet resultSet = s.executeQuery("select count(*) from BOOKS")) {
            resultSet.next();
            return resultSet.getInt(1);
        } catch (SQLException ex) {
            Logger.getLogger(Helper.class.getName()).log(Level.SEVERE, null, ex);
        }
        return 0;
    }

    /**
     * Gathers every KATEGORIE value into a HashSet, so duplicates collapse and the order of the
     * returned array is unspecified. Returns null if the query fails.
     */
    public String[] getAllCategories() {
        Set<String> allCategories = new HashSet<>();
        try (Statement s = connection.createStatement(); ResultSet resultSet = s.executeQuery("select KATEGORIE from Books")) {
            while (resultSet.next()) {
                allCategories.add(resultSet.getString(1));
            }
            return allCategories.toArray(new String[allCategories.size()]);
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * True only when exactly one BOOKS row has this isbn. Zero matches, two or more matches, or a
     * query error all give false.
     */
    public boolean bookExistsInDB(String isbn) {
        try (PreparedStatement s = connection.prepareStatement("select count(*) from BOOKS where isbn=?")) {
            s.setString(1, isbn);
            try (ResultSet resultSet = s.executeQuery()) {
                resultSet.next();
                return resultSet.getInt(1) == 1;
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Builds an in-memory Book with a random isbn and title, a 10-character category, 250 pages
     * and a blank 200x200 image as cover. Nothing is written to the database and email stays null.
     */
    public Book getBookData() {
        Book result = new Book();
        result.isbn = "aaaa" + UUID.randomUUID();
        result.title = UUID.randomUUID().toString();
        result.category = UUID.randomUUID().toString().substring(0, 10);
        result.pages = 250;
        BufferedImage img = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        result.cover = new ImageIcon(img);
        return result;

    }

    /**
     * Returns the category's books ordered by pages descending, one book per page count. Rows
     * arrive sorted, so equal counts are adjacent and comparing with the previous count is enough:
     * pages 300, 300, 250 keep the first 300 and the 250. lastPages starts at 0, so a first row
     * with 0 pages is skipped too. Returns null on error.
     */
    public List<Book> getallBooksFromCategorieSortedByPagesDesc(String categorie) {
        List<Book> result = new ArrayList<>();
        int lastPages = 0;
        try (PreparedStatement s = connection.prepareStatement("select * from BOOKS where kategorie = ? order by seiten desc")) {
            s.setString(1, categorie);
            try (ResultSet resultSet = s.executeQuery()) {
                while (resultSet.next()) {
                    Book book = new Book();
                    // Columns are read by position: 1 isbn, 2 email, 3 title, 4 category, 5 pages.
                    // The cover is never loaded, so it stays null.
                    book.isbn = resultSet.getString(1);
                    book.email = resultSet.getString(2);
                    book.title = resultSet.getString(3);
                    book.category = resultSet.getString(4);
                    book.pages = resultSet.getInt(5);
                    // only the first book of each page count is kept
                    if (lastPages != book.pages) {
                        result.add(book);
                        lastPages = book.pages;
                    }
                }
            }
            return result;
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Lists every book sorted by isbn, using the same positional mapping. Returns null rather than
     * an empty list if the query fails.
     */
    public List<Book> getallBooks() {
        List<Book> result = new ArrayList<>();
        try (Statement s = connection.createStatement(); ResultSet resultSet = s.executeQuery("select * from Books order by isbn")) {
            while (resultSet.next()) {
                Book book = new Book();
                book.isbn = resultSet.getString(1);
                book.email = resultSet.getString(2);
                book.title = resultSet.getString(3);
                book.category = resultSet.getString(4);
                book.pages = resultSet.getInt(5);
                result.add(book);
            }
            return result;
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the first row matching isbn. It returns null both when nothing matches and when the
     * query fails, so a caller cannot tell the two apart.
     */
    public Book getBook(String isbn) {
        try (PreparedStatement s = connection.prepareStatement("select * from Books where isbn = ?")) {
            s.setString(1, isbn);
            try (ResultSet resultSet = s.executeQuery()) {
                if (resultSet.next()) {
                    Book result = new Book();
                    result.isbn = resultSet.getString(1);
                    result.email = resultSet.getString(2);
                    result.title = resultSet.getString(3);
                    result.category = resultSet.getString(4);
                    result.pages = resultSet.getInt(5);
                    return result;
                }
                return null;
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Inserts two users with random 36-character emails and 9-character passwords into USERS and
     * returns both. Returns null if either insert fails.
     */
    public User[] getValidUsers() {
        try (Statement s = connection.createStatement()) {
            String email1, email2, pw1, pw2;
            email1 = UUID.randomUUID().toString();
            email2 = UUID.randomUUID().toString();
            pw1 = UUID.randomUUID().toString().substring(0, 9);
            pw2 = UUID.randomUUID().toString().substring(0, 9);
            s.executeUpdate("insert into USERS values ('" + email1 + "','" + pw1 + "')");
            s.executeUpdate("insert into USERS values ('" + email2 + "','" + pw2 + "')");

            return new User[]{
                new User(email1, pw1),
                new User(email2, pw2)
            };
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Looks up a user by email, reading column 1 as the email and column 2 as the password.
     * Returns null when no row matches or on error.
     */
    public User getUser(String email) {
        try (PreparedStatement s = connection.prepareStatement("select * from USERS where email = ?")) {
            s.setString(1, email);
            try (ResultSet resultSet = s.executeQuery()) {
                if (resultSet.next()) {
                    return new User(resultSet.getString(1), resultSet.getString(2));
                }
                return null;
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Column 3 holds like and column 4 holds comment, so they are passed in swapped order to match
     * the constructor's parameter order. Only the first matching row is used.
     */
    public Rating getRating(String email, String isbn) {
        Rating result = null;
        try (PreparedStatement s = connection.prepareStatement("select * from BEWERTUNG where email = ? AND isbn = ?")) {
            s.setString(1, email);
            s.setString(2, isbn);
            try (ResultSet resultSet = s.executeQuery()) {
                if (resultSet.next()) {
                    result = new Rating(resultSet.getString(1), resultSet.getString(2), resultSet.getString(4), resultSet.getInt(3));
                }
            }
            return result;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Replaces this user's rating for this book. The delete runs first, so after the insert this
     * method leaves one row for the pair. Returns true when the insert affects exactly one row and
     * false on error.
     */
    public boolean setRating(Rating rating) {
        // delete existing
        try (PreparedStatement delete = connection.prepareStatement("Delete From bewertung where isbn=? AND email = ?");
                PreparedStatement insert = connection.prepareStatement("insert into bewertung values (?,?,?,?)")) {
            delete.setString(1, rating.isbn);
            delete.setString(2, rating.email);
            delete.executeUpdate();
            // Insert order is email, isbn, like, comment, which matches the column positions the
            // read methods expect.
            insert.setString(1, rating.email);
            insert.setString(2, rating.isbn);
            insert.setInt(3, rating.like);
            insert.setString(4, rating.comment);
            return 1 == insert.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Collects all ratings for isbn. On error it returns whatever was gathered so far, possibly an
     * empty list, and never null.
     */
    public List<Rating> getRatings(String isbn) {
        List<Rating> result = new ArrayList<>();
        try (PreparedStatement s = connection.prepareStatement("select * from BEWERTUNG where isbn = ?")) {
            s.setString(1, isbn);
            try (ResultSet resultSet = s.executeQuery()) {
                while (resultSet.next()) {
                    result.add(new Rating(resultSet.getString(1), resultSet.getString(2), resultSet.getString(4), resultSet.getInt(3)));
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    public class User {

        public String email;
        public String password;

        public User(String email, String password) {
            this.email = email;
            this.password = password;
        }

    }

    public class Book {

        public String isbn;
        public String email;
        public String title;
        public String category;
        public int pages;
        public Icon cover;

        /**
         * Compares pages, isbn, email, title and category, using the null-safe Objects.equals for
         * the strings. The cover is not compared, so a Book read from the database, which has no
         * cover, equals one with a cover and the same other fields.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            // Requiring the exact same class means a subclass instance never equals a plain Book.
            if (getClass() != obj.getClass()) {
                return false;
            }
            final Book other = (Book) obj;
            if (this.pages != other.pages) {
                return false;
            }
            if (!Objects.equals(this.isbn, other.isbn)) {
                return false;
            }
            if (!Objects.equals(this.email, other.email)) {
                return false;
            }
            if (!Objects.equals(this.title, other.title)) {
                return false;
            }
            if (!Objects.equals(this.category, other.category)) {
                return false;
            }
            return true;
        }

        @Override
        public String toString() {
            return "Book{" + "isbn=" + isbn + ", email=" + email + ", title=" + title + ", category=" + category + ", pages=" + pages + '}';
        }
    }

    public class Rating {

        public String email;
        public String isbn;
        public String comment;
        /**
         * Holds the integer read from column 3 of BEWERTUNG, while comment comes from column 4.
         */
        public int like;

        public Rating(String email, String isbn, String comment, int like) {
            this.email = email;
            this.isbn = isbn;
            this.comment = comment;
            this.like = like;
        }
    }
}
