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
     * The caller supplies this connection, and no method here closes it.
     */
    public Connection connection;

    public Helper(Connection connection) {
        this.connection = connection;
    }

    /**
     * gitb die Zahl der in der Tabelle Books gespeicherten BUcher zurück
     * @return
     */
    public int getBookCount() {
        // On an SQL error the failure is logged and 0 is returned, which looks the same as an
        // empty table.
        try (Statement s = connection.createStatement();
                ResultSet r = s.executeQuery("select count(*) from BOOKS")) {
            // count(*) always returns exactly one row, so next() is not checked.
            r.next();
            return r.getInt(1);

        } catch (SQLException ex) {
            Logger.getLogger(Helper.class.getName()).log(Level.SEVERE, null, ex);
        }
        return 0;
    }

    /**
     * Diese Methode liefert eine Liste der vorhandenen Kategorien zurück (in der db steht
     * sie in der Spalte "kategorie) für die Bücher zurück
     * @return
     */
    public String[] getAllCategories() {

        // The Set removes duplicate categories, and HashSet gives the resulting array no defined
        // order.
        Set<String> allCategories = new HashSet<>();
        try (Statement s = connection.createStatement();
                ResultSet r = s.executeQuery("select KATEGORIE from Books")) {
            while (r.next()) {
                allCategories.add(r.getString(1));
            }
            return allCategories.toArray(new String[allCategories.size()]);
        } catch (SQLException ex) {
            ex.printStackTrace();
            // Returns null on error, but an empty array when the table is empty.
            return null;
        }

    }

    /**
     * Prüft ob ein Buch mit der übergebenen ISBN in der tabelle Books vorhanden ist
     * @param isbn
     * @return
     */
    public boolean bookExistsInDB(String isbn) {
        try (PreparedStatement s = connection.prepareStatement("select count(*) from BOOKS where isbn=?")) {
            s.setString(1, isbn);
            try (ResultSet r = s.executeQuery()) {
                r.next();
                // Returns true only for exactly one matching row. A count of zero or more than one
                // returns false, and so does an SQL error.
                return r.getInt(1) == 1;
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Liefert ein Objekt vom type Book zurück. KEIN Zugriff auf die DB
     * @return
     */
    public Book getBookData() {
        Book b = new Book();
        // Each call produces new random values, so two generated books differ in isbn, title and
        // category.
        b.isbn = "aaaa" + UUID.randomUUID();
        b.title = UUID.randomUUID().toString();
        // A UUID string has 36 characters, so substring(0, 10) keeps 10 of them: eight hex digits,
        // the first dash and one more hex digit.
        b.category = UUID.randomUUID().toString().substring(0, 10);
        b.pages = 250;
        BufferedImage i = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        b.cover = new ImageIcon(i);
        return b;
    }

    /**
     * Datenobjekt für ein Buch aus der Tabelle Books
     */
    public class Book {

        public String isbn;
        public String email;
        public String title;
        public String category;
        public int pages;
        public Icon cover;

        /**
         * cover is not compared, so books that differ only in their icon are equal.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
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
            return Objects.equals(this.category, other.category);
        }

        @Override
        public String toString() {
            return "Book{" + "isbn=" + isbn + ", email=" + email + ", title=" + title
                    + ", category=" + category + ", pages=" + pages + '}';
        }

    }

    /**
     * liefert eine Liste von Bücern einer bestimmten Kategorie zurück, welche absteigend
     * nach der Anzahl der Seiten sortiert sind.
     * @param category Name der Kategorie, z.B. "Fachbuch"
     * @return Liste von Obejkten vom Type Book
     */
    public List<Book> getallBooksFromCategorieSortedByPagesDesc(String category) {
        List<Book> allBooks = new ArrayList<>();
        try (PreparedStatement s = connection.prepareStatement(
                        "select * from BOOKS where kategorie = ? order by seiten desc")) {
            s.setString(1, category);
            try (ResultSet rs = s.executeQuery()) {
                int lastPages=0;
                while (rs.next()) {
                    Book b = new Book();
                    // select * relies on the table's column order: isbn, email, title, kategorie,
                    // seiten.
                    b.isbn = rs.getString(1);
                    b.email = rs.getString(2);
                    b.title = rs.getString(3);
                    b.category = rs.getString(4);
                    b.pages = rs.getInt(5);
                    // pro Seitenzahl wird nur das erste Buch übernommen
                    if (lastPages != b.pages) {
                        allBooks.add(b);
                        lastPages = b.pages;
                    }
                }
                return allBooks;
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        // Returns null on an SQL error, but an empty list when no book matches.
        return null;
    }

    /**
     * Liefert alle Bücher aus der DB als Liste von Book
     * @return
     */
    public List<Book> getallBooks() {
        List<Book> allBooks = new ArrayList<>();
        try (Statement s = connection.createStatement();
                ResultSet rs = s.executeQuery("select * from Books order by isbn");) {
            while (rs.next()) {
                Book b = new Book();
                b.isbn = rs.getString(1);
                b.email = rs.getString(2);
                b.title = rs.getString(3);
                b.category = rs.getString(4);
                b.pages = rs.getInt(5);
                allBooks.add(b);
            }
            return allBooks;
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * liefert ein Buch an Hand der übergebenen ISBN zurück
     * @param isbn
     * @return Ein Objekt von Book
     */
    public Book getBook(String isbn) {
        try (PreparedStatement s = connection.prepareStatement("select * from Books where isbn = ?")) {
            s.setString(1, isbn);
            try (ResultSet rs = s.executeQuery()) {
                // Only the first matching row is used, and null is returned when there is none.
                if (rs.next()) {
                    Book b = new Book();
                    b.isbn = rs.getString(1);
                    b.email = rs.getString(2);
                    b.title = rs.getString(3);
                    b.category = rs.getString(4);
                    b.pages = rs.getInt(5);
                    return b;
                }
            }

        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public class User {

        public String email;
        public String password;

        public User(String email, String password) {
            this.email = email;
            this.password = password;
        }

    }

    /**
     * Diese Methode fügt zwei User mit zufälligen UUIDs in die Tbelle USERS ein und gibt diese
     * als Objekte von Type User als array zurück
     * @return
     */
    public User[] getValidUsers() {
        try (Statement s = connection.createStatement()) {
            String email = UUID.randomUUID().toString();
            String email2 = UUID.randomUUID().toString();
            // substring(0, 9) keeps the first eight hex digits plus the dash, giving a 9-character
            // password.
            String pw = UUID.randomUUID().toString().substring(0, 9);
            String pw2 = UUID.randomUUID().toString().substring(0, 9);
            // The insert has no column list, so it relies on USERS holding email in column 1 and
            // password in column 2, as getUser reads them.
            s.executeUpdate("insert into USERS values ('" + email + "','" + pw + "')");
            s.executeUpdate("insert into USERS values ('" + email2 + "','" + pw2 + "')");
            return new User[]{new User(email, pw), new User(email2, pw2)};
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Liefert einen User als Objekt von Type Uuser an Hand der mail adresse aus der DB zurück.
     * @param email
     * @return 
     */
    public User getUser(String email) {
        try (PreparedStatement s = connection.prepareStatement("select * from USERS where email = ?")) {
            s.setString(1, email);
            try (ResultSet rs = s.executeQuery()) {
                if (rs.next()) {
                    return new User(rs.getString(1), rs.getString(2));
                }
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Diese Klasse dient für die Bewertungen.
     */
    public class Rating {

        public String email;
        public String isbn;
        public String comment;
        public int like;

        public Rating(String email, String isbn, String comment, int like) {
            this.email = email;
            this.isbn = isbn;
            this.comment = comment;
            this.like = like;
        }

    }

    /**
     * Diese Methode liefert die Bewertung eines bestimmten Users zu einem bestimmten Buch als Objekt von Type Rating zurück
     * @param email Email des Users, dessen Bewertung geholt werden soll
     * @param isbn ISBN des Buches
     * @return
     */
    public Rating getRating(String email, String isbn) {
        try (PreparedStatement s = connection.prepareStatement(
                        "select * from BEWERTUNG where email = ? AND isbn = ?")) {
            s.setString(1, email);
            s.setString(2, isbn);
            try (ResultSet rs = s.executeQuery()) {
                if (rs.next()) {
                    // Columns 3 and 4 are passed in swapped order because the table stores like in
                    // column 3 and comment in column 4, while the constructor takes comment before
                    // like.
                    return new Rating(rs.getString(1), rs.getString(2), rs.getString(4), rs.getInt(3));
                }
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Mit dieser Methode kann ein Rating eines Buches (rating.isbn) für einen bestimmten User (rating.email)
     * gesetzt oder aktualisiert werden.
     * @param rating
     * @return 
     */
    public boolean setRating(Rating rating) {
        // Any existing rating for this user and book is deleted first, so repeated calls replace
        // the rating instead of adding a second one. Deleting zero rows is fine when no rating
        // exists yet.
        try (PreparedStatement delete = connection.prepareStatement(
                        "Delete From bewertung where isbn=? AND email = ?");
                PreparedStatement insert = connection.prepareStatement(
                        "insert into bewertung values (?,?,?,?)")) {
            delete.setString(1, rating.isbn);
            delete.setString(2, rating.email);
            delete.executeUpdate();
            // The positional insert must follow the table's column order of email, isbn, like and
            // comment, which is the order getRating and getRatings read back.
            insert.setString(1, rating.email);
            insert.setString(2, rating.isbn);
            insert.setInt(3, rating.like);
            insert.setString(4, rating.comment);
            // Returns true only when the insert affected exactly one row.
            return 1 == insert.executeUpdate();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Liefert alle Bewertungen zu einem bestimmten Buch in Form einer Liste von Objkten vom Type Rating zurück
     * @param isbn ISBN des Buches
     * @return in der List können eien oder mehere bewertungen sein, es können auch keine bewertungen sein
     */
    public List<Rating> getRatings(String isbn) {
        List<Rating> ratings = new ArrayList<>();
        try (PreparedStatement s = connection.prepareStatement("select * from BEWERTUNG where isbn = ?")) {
            s.setString(1, isbn);
            try (ResultSet rs = s.executeQuery()) {
                while (rs.next()) {
                    ratings.add(new Rating(rs.getString(1), rs.getString(2), rs.getString(4), rs.getInt(3)));
                }
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        // Never returns null. After an SQL error the list may be empty or only partly filled.
        return ratings;
    }

}
