/*
 * Drives the engine end to end through the JDBC driver. It creates a new file database in a
 * temporary folder, builds a table with an index on id and inserts 30 rows, one statement each. It
 * then reads back the single row matching id 17, with its integer, text and decimal values intact.
 */
package midavia.jdbc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EngineCoreTest {

    @Test
    void createTableWithIndexInsertAndSelectThroughIndex(@TempDir Path dir) throws Exception {
        Class.forName("midavia.jdbc.DbDriver");
        String db = dir.resolve("shop").toString();
        try (Connection con = DriverManager.getConnection("jdbc:midavia:fileNewDatabase:" + db, "admin", "secret");
             Statement st = con.createStatement()) {
            con.setAutoCommit(true);
            st.executeUpdate("create table item (id integer not null, name varchar(20), price decimal(10,2))");
            st.executeUpdate("create index item_id on item(id)");
            for (int i = 1; i <= 30; i++) {
                // Row i gets name itemi and price i.25, so row 17 must come back as item17 and
                // 17.25.
                st.executeUpdate("insert into item values(" + i + ", 'item" + i + "', " + i + ".25)");
            }
            try (ResultSet rs = st.executeQuery("select id, name, price from item where id = 17")) {
                assertTrue(rs.next());
                assertEquals(17, rs.getInt(1));
                assertEquals("item17", rs.getString("name"));
                // The decimal(10,2) column must return 17.25 at scale 2, because BigDecimal
                // equality also compares scale.
                assertEquals(new java.math.BigDecimal("17.25"), rs.getBigDecimal(3));
                // Exactly one row matches, so a second next() must report the end.
                assertFalse(rs.next());
            }
        }
    }
}
