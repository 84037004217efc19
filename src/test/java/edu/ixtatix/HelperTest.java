/*
 * Tests Helper against a fresh in-memory Derby database for each test: openDatabase opens a
 * database with the schema tables and wraps it in a Helper, and closeDatabase closes it
 * afterwards. Books are inserted through Database.addBook rather than through Helper, so the read
 * methods are checked against rows Helper did not write. Ratings are written through setRating and
 * read back through getRating and getRatings. The last test uses a database without tables and
 * checks the value each method returns when its SQL fails.
 */
package edu.ixtatix;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.swing.ImageIcon;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class HelperTest {

    private Connection connection;
    private Helper helper;

    @BeforeEach
    void openDatabase() throws Exception {
        // A random UUID as the database name gives each test a database of its own, so rows stored
        // by one test never show up in another.
        connection = Database.open(UUID.randomUUID().toString());
        helper = new Helper(connection);
    }

    @AfterEach
    void closeDatabase() throws SQLException {
        connection.close();
    }

    /**
     * Builds the Book that add stores and that read tests compare against; email is fixed and the
     * title is derived from the ISBN, e.g. isbn "1" gives "Titel 1", so two calls with the same
     * arguments give equal books.
     */
    private Helper.Book book(String isbn, String category, int pages) {
        Helper.Book b = helper.new Book();
        b.isbn = isbn;
        b.email = "autor@example.org";
        b.title = "Titel " + isbn;
        b.category = category;
        b.pages = pages;
        return b;
    }

    private void add(String isbn, String category, int pages) throws SQLException {
        Helper.Book b = book(isbn, category, pages);
        Database.addBook(connection, b.isbn, b.email, b.title, b.category, b.pages);
    }

    /**
     * Asserts that setRating reports success, so a failed write stops the test here instead of at
     * a later read.
     */
    private void rate(String email, String isbn, String comment, int like) {
        assertTrue(helper.setRating(helper.new Rating(email, isbn, comment, like)));
    }

    @Test
    void getBookCountCountsStoredBooks() throws SQLException {
        assertEquals(0, helper.getBookCount());
        add("1", "Roman", 100);
        add("2", "Roman", 200);
        assertEquals(2, helper.getBookCount());
    }

    @Test
    void getAllCategoriesNamesEachCategoryOnce() throws SQLException {
        add("1", "Roman", 100);
        add("2", "Fachbuch", 200);
        add("3", "Roman", 300);
        String[] categories = helper.getAllCategories();
        // The test does not rely on the order getAllCategories returns, so it sorts the names
        // before comparing them.
        Arrays.sort(categories);
        assertArrayEquals(new String[]{"Fachbuch", "Roman"}, categories);
    }

    @Test
    void bookExistsInDBOnlyForAStoredIsbn() throws SQLException {
        add("1", "Roman", 100);
        assertTrue(helper.bookExistsInDB("1"));
        assertFalse(helper.bookExistsInDB("2"));
    }

    @Test
    void getBookDataMakesANewBookWithoutStoringIt() {
        Helper.Book b = helper.getBookData();
        // Expects a generated book whose ISBN starts with aaaa, with 250 pages and a 200 by 200
        // cover, a different ISBN on each call, and no row added to BOOKS.
        assertTrue(b.isbn.startsWith("aaaa"));
        assertEquals(250, b.pages);
        assertEquals(200, b.cover.getIconWidth());
        assertEquals(200, b.cover.getIconHeight());
        assertNotEquals(b.isbn, helper.getBookData().isbn);
        assertEquals(0, helper.getBookCount());
    }

    @Test
    void getallBooksFromCategorieSortedByPagesDescKeepsTheFirstBookOfEachPageCount() throws SQLException {
        add("1", "Fachbuch", 300);
        add("2", "Fachbuch", 500);
        add("3", "Fachbuch", 300);
        add("4", "Roman", 900);
        // Books 1 and 3 both have 300 pages, but the expected list 500, 300 has one entry for each
        // page count, and book 4 is left out because its category differs.
        List<Helper.Book> books = helper.getallBooksFromCategorieSortedByPagesDesc("Fachbuch");
        assertEquals(List.of(500, 300), books.stream().map(b -> b.pages).collect(Collectors.toList()));
        assertTrue(books.stream().allMatch(b -> b.category.equals("Fachbuch")));
    }

    @Test
    void getallBooksReadsAllFieldsInIsbnOrder() throws SQLException {
        add("b", "Roman", 200);
        add("a", "Fachbuch", 100);
        // Book b is inserted before a, so matching the list a, b shows that results come in ISBN
        // order, not insertion order.
        assertEquals(List.of(book("a", "Fachbuch", 100), book("b", "Roman", 200)), helper.getallBooks());
    }

    @Test
    void getBookFindsABookByIsbn() throws SQLException {
        add("1", "Roman", 100);
        assertEquals(book("1", "Roman", 100), helper.getBook("1"));
        assertNull(helper.getBook("2"));
    }

    @Test
    void getValidUsersStoresTwoNewUsers() {
        Helper.User[] users = helper.getValidUsers();
        assertEquals(2, users.length);
        assertNotEquals(users[0].email, users[1].email);
        for (Helper.User user : users) {
            // Reading each generated user back by email with the same password shows that
            // getValidUsers stored it.
            assertEquals(user.password, helper.getUser(user.email).password);
        }
    }

    @Test
    void getUserFindsAUserByEmail() throws SQLException {
        // The user row is inserted with plain SQL, email first and password second, so getUser is
        // tested apart from getValidUsers.
        try (PreparedStatement s = connection.prepareStatement("insert into USERS values (?,?)")) {
            s.setString(1, "anna@example.org");
            s.setString(2, "geheim");
            s.executeUpdate();
        }
        Helper.User user = helper.getUser("anna@example.org");
        assertEquals("anna@example.org", user.email);
        assertEquals("geheim", user.password);
        assertNull(helper.getUser("ben@example.org"));
    }

    @Test
    void setRatingReplacesTheRatingOfTheSameUserAndBook() {
        rate("anna@example.org", "1", "schlecht", 0);
        // A second rating by the same user for the same book must replace the first, leaving one
        // rating with the later comment and like.
        rate("anna@example.org", "1", "doch gut", 1);
        List<Helper.Rating> ratings = helper.getRatings("1");
        assertEquals(1, ratings.size());
        assertEquals("doch gut", ratings.get(0).comment);
        assertEquals(1, ratings.get(0).like);
    }

    @Test
    void getRatingReadsEachColumnIntoItsField() {
        // The test expects a like of 5 to come back unchanged, and a book this user has not rated
        // to give null.
        rate("anna@example.org", "1", "gut", 5);
        Helper.Rating rating = helper.getRating("anna@example.org", "1");
        assertEquals("anna@example.org", rating.email);
        assertEquals("1", rating.isbn);
        assertEquals("gut", rating.comment);
        assertEquals(5, rating.like);
        assertNull(helper.getRating("anna@example.org", "2"));
    }

    @Test
    void getRatingsListsAllRatingsOfABook() {
        rate("anna@example.org", "1", "gut", 1);
        rate("ben@example.org", "1", "schlecht", 0);
        rate("anna@example.org", "2", "gut", 1);
        // Raters are sorted because the order of getRatings is not asserted; the rating on book 2
        // must not appear, and an unrated ISBN gives an empty list, not null.
        List<String> raters = helper.getRatings("1").stream().map(r -> r.email).sorted().collect(Collectors.toList());
        assertEquals(List.of("anna@example.org", "ben@example.org"), raters);
        assertTrue(helper.getRatings("3").isEmpty());
    }

    @Test
    void bookEqualsComparesAllFieldsButTheCover() {
        Helper.Book b = book("1", "Roman", 100);
        // Only one side has a cover, so equality here shows that equals ignores the cover.
        b.cover = new ImageIcon();
        assertEquals(book("1", "Roman", 100), b);
        assertNotEquals(book("2", "Roman", 100), b);
        assertNotEquals(book("1", "Fachbuch", 100), b);
        assertNotEquals(book("1", "Roman", 101), b);
        b.title = "anders";
        assertNotEquals(book("1", "Roman", 100), b);
        // The title is restored so that only the email differs in the next check.
        b.title = "Titel 1";
        b.email = "anders";
        assertNotEquals(book("1", "Roman", 100), b);
    }

    @Test
    void callsOnADatabaseWithoutTablesReturnTheirErrorValues() throws SQLException {
        // connect creates a database with no tables, so every query Helper makes fails; the test
        // expects 0, null or false from each method, and an empty list from getRatings.
        try (Connection empty = Database.connect(UUID.randomUUID().toString())) {
            Helper h = new Helper(empty);
            assertEquals(0, h.getBookCount());
            assertNull(h.getAllCategories());
            assertFalse(h.bookExistsInDB("1"));
            assertNull(h.getallBooksFromCategorieSortedByPagesDesc("Roman"));
            assertNull(h.getallBooks());
            assertNull(h.getBook("1"));
            assertNull(h.getValidUsers());
            assertNull(h.getUser("anna@example.org"));
            assertNull(h.getRating("anna@example.org", "1"));
            assertFalse(h.setRating(h.new Rating("anna@example.org", "1", "gut", 1)));
            assertTrue(h.getRatings("1").isEmpty());
        }
    }
}
