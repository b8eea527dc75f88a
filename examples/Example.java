/*
 * Demonstrates the driver from start to finish. The first argument picks the target: a server URL
 * is used as it is, and a folder is opened if it exists or created if it does not. With no
 * argument a new temp folder is used. The program then connects and creates the city table and its
 * unique index only when the metadata shows no such table. It empties the table, inserts three
 * rows through one reused prepared statement, raises one population, and prints a filtered,
 * ordered query followed by a count with a sum.
 */
import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * Connects with the midavia JDBC driver and runs a few statements.
 *
 * <pre>
 *   java -cp target/classes examples/Example.java                        (new database in a temp folder)
 *   java -cp target/classes examples/Example.java /path/to/db            (opens it, or creates it if absent)
 *   java -cp target/classes examples/Example.java jdbc:midavia://localhost:9933/db [user] [password]
 * </pre>
 */
public class Example {

    public static void main(String[] args) throws Exception {
        // Missing arguments fall back to defaults: no location means a new temp database, and the
        // user and password get built-in values.
        String where = args.length > 0 ? args[0] : null;
        String user = args.length > 1 ? args[1] : "admin";
        String password = args.length > 2 ? args[2] : "secret";

        String url;
        if (where != null && where.startsWith("jdbc:midavia:")) {
            url = where;                                          // a server, e.g. jdbc:midavia://localhost:9933/db
        } else {
            if (where == null) {
                where = Files.createTempDirectory("midavia-example").resolve("demo").toString();
            }
            where = new File(where).getAbsolutePath();
            // fileNewDatabase creates the database folder (the password becomes the admin user's), file opens it
            url = "jdbc:midavia:" + (new File(where).isDirectory() ? "file:" : "fileNewDatabase:") + where;
        }
        // Loading the driver class lets it register itself with DriverManager before getConnection
        // looks up the URL.
        Class.forName("midavia.jdbc.DbDriver");
        System.out.println("Connecting to " + url);

        try (Connection con = DriverManager.getConnection(url, user, password);
             Statement st = con.createStatement()) {
            // The creation step is skipped only when a table named city shows up in the metadata,
            // so a rerun against the same database reuses the existing table.
            try (ResultSet tables = con.getMetaData().getTables(null, null, "city", null)) {
                if (!tables.next()) {
                    st.executeUpdate("create table city (id integer not null, name varchar(30), population bigint,"
                            + " area decimal(10,2), founded date)");
                    st.executeUpdate("create unique index city_id on city(id)");
                }
            }
            // Emptying the table first makes every run start from the same three rows.
            st.executeUpdate("delete from city");

            try (PreparedStatement ins = con.prepareStatement("insert into city values(?, ?, ?, ?, ?)")) {
                Object[][] rows = {
                    {1, "Ankara", 5_700_000L, "2516.00", "1923-10-13"},
                    {2, "Izmir", 4_400_000L, "7340.00", "1850-01-01"},
                    {3, "Bursa", 3_100_000L, "1036.00", "1326-04-06"},
                };
                for (Object[] r : rows) {
                    ins.setInt(1, (Integer) r[0]);
                    ins.setString(2, (String) r[1]);
                    ins.setLong(3, (Long) r[2]);
                    ins.setBigDecimal(4, new BigDecimal((String) r[3]));
                    // Date.valueOf accepts only the yyyy-[m]m-[d]d form, so every date string in
                    // rows must keep that layout.
                    ins.setDate(5, Date.valueOf((String) r[4]));
                    ins.executeUpdate();
                }
            }
            // Adds 100,000 to id 2, so Izmir goes from 4,400,000 to 4,500,000 and the printed
            // count should be 1.
            try (PreparedStatement up = con.prepareStatement("update city set population = population + ? where id = ?")) {
                up.setLong(1, 100_000L);
                up.setInt(2, 2);
                System.out.println("Updated rows: " + up.executeUpdate());
            }

            try (PreparedStatement q = con.prepareStatement(
                    "select id, name, population, area, founded from city where population > ? order by name")) {
                // All three populations exceed 1,000,000, so every row prints, in the order
                // Ankara, Bursa, Izmir.
                q.setLong(1, 1_000_000L);
                try (ResultSet rs = q.executeQuery()) {
                    while (rs.next()) {
                        System.out.printf("%d  %-8s %,10d  %8s  %s%n", rs.getInt("id"), rs.getString("name"),
                                rs.getLong("population"), rs.getBigDecimal("area"), rs.getDate("founded"));
                    }
                }
            }
            try (ResultSet rs = st.executeQuery("select count(*), sum(population) from city")) {
                // Expected result: 3, and 5,700,000 + 4,500,000 + 3,100,000 = 13,300,000.
                rs.next();
                System.out.println("Cities: " + rs.getInt(1) + ", people: " + rs.getLong(2));
            }
        }
    }
}
