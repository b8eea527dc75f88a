/*
 * Runs database-level and SQL jobs through the JDBC driver on a fresh database in a temporary
 * folder. The jobs are creating, opening and dropping the database; defining tables with every
 * column type; update counts; and queries with filters, sorting, grouping, joins and row limits.
 * open builds the URL from a protocol word and logs in as boss. newDb creates the database and
 * hands back a statement, and rows flattens each result row into a pipe-joined string, in the
 * order returned.
 */
package midavia.jdbc;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LocalDriverJobsTest {

    @TempDir
    Path dir;

    private Connection open(String protocol, String password) throws Exception {
        Class.forName("midavia.jdbc.DbDriver");
        return DriverManager.getConnection("jdbc:midavia:" + protocol + ":" + dir.resolve("shop"), "boss", password);
    }

    private Statement newDb() throws Exception {
        return open("fileNewDatabase", "secret").createStatement();
    }

    /** Each row of the query as its columns' strings joined by "|". */
    private static List<String> rows(Statement st, String sql) throws SQLException {
        List<String> out = new ArrayList<>();
        try (ResultSet rs = st.executeQuery(sql)) {
            int n = rs.getMetaData().getColumnCount();
            while (rs.next()) {
                StringBuilder b = new StringBuilder(String.valueOf(rs.getString(1)));
                for (int i = 2; i <= n; i++) b.append('|').append(rs.getString(i));
                out.add(b.toString());
            }
        }
        return out;
    }

    @Test
    void createOpenRefuseWrongPasswordAndDropDatabase() throws Exception {
        open("fileNewDatabase", "secret").close();
        open("file", "secret").close();
        // A wrong password is refused both on open and on drop, so the drop with the right
        // password is the one that removes the folder.
        assertThrows(SQLException.class, () -> open("file", "wrong"));
        assertThrows(SQLException.class, () -> open("fileDropDatabase", "wrong"));
        open("fileDropDatabase", "secret").close();
        assertFalse(Files.exists(dir.resolve("shop")));
        // Once dropped, the database can no longer be opened.
        assertThrows(SQLException.class, () -> open("file", "secret"));
    }

    @Test
    void createTableOfEveryTypeRenameAndDrop() throws Exception {
        try (Statement st = newDb()) {
            st.executeUpdate("create table t (v varchar(10) not null, c char(3), i integer, s smallint, l bigint, "
                    + "b byte, d decimal(8,3), dt date, ts timestamp, lc longchar, bl blob)");
            st.executeUpdate("insert into t values('abc', 'xy', -123456, 321, 9876543210123, 7, 12345.678, "
                    + "DATEFROMSTR('2024-02-29','yyyy-MM-dd'), null, 'long text', null)");
            // Refused because the not null column v gets no value.
            assertThrows(SQLException.class, () -> st.executeUpdate("insert into t (i) values(1)"));
            st.executeUpdate("rename table t to t2");
            assertThrows(SQLException.class, () -> st.executeQuery("select v from t"));
            try (ResultSet rs = st.executeQuery("select * from t2")) {
                rs.next();
                // getObject must give each column its own Java type: Integer, Short, Long, Byte,
                // BigDecimal and java.sql.Date, with nulls as null. The char(3) value comes back
                // as xy, with no padding.
                assertArrayEquals(new Object[] {"abc", "xy", -123456, (short) 321, 9876543210123L, (byte) 7,
                        new BigDecimal("12345.678"), Date.valueOf("2024-02-29"), null, "long text", null},
                        new Object[] {rs.getObject(1), rs.getObject(2), rs.getObject(3), rs.getObject(4),
                                rs.getObject(5), rs.getObject(6), rs.getObject(7), rs.getObject(8),
                                rs.getObject(9), rs.getObject(10), rs.getObject(11)});
                assertFalse(rs.next());
            }
            st.executeUpdate("drop table t2");
            assertThrows(SQLException.class, () -> st.executeQuery("select v from t2"));
        }
    }

    @Test
    void insertUpdateDeleteReturnTheirCounts() throws Exception {
        try (Statement st = newDb()) {
            st.executeUpdate("create table p (id integer not null, name varchar(20), price decimal(10,2))");
            st.executeUpdate("create table q (id integer, name varchar(20))");
            assertEquals(1, st.executeUpdate("insert into p values(1, 'apple', 2)"));
            assertEquals(1, st.executeUpdate("insert into p (name, id) values('pear', 2)"));
            assertEquals(1, st.executeUpdate("insert into p values(3, 'plum', 4)"));
            // Only apple (price 2) and plum (price 4) have a price above 1; pear's null price
            // fails the test. So 2 rows are copied, with ids times 10 and upper-case names.
            assertEquals(2, st.executeUpdate("insert into q select id * 10, upper(name) from p where price > 1"));
            // Rows 1 and 3 match, and + on text appends: apple becomes apple! and price 2 becomes
            // 4.
            assertEquals(2, st.executeUpdate("update p set price = price * 2, name = name + '!' where id <> 2"));
            assertEquals(0, st.executeUpdate("update p set name = 'x' where id = 99"));
            // Only pear matches pe%.
            assertEquals(1, st.executeUpdate("delete from p where name like 'pe%'"));
            assertEquals(List.of("1|apple!|4", "3|plum!|8"), rows(st, "select * from p"));
            assertEquals(List.of("10|APPLE", "30|PLUM"), rows(st, "select * from q"));
        }
    }

    @Test
    void selectFiltersSortsGroupsJoinsAndLimits() throws Exception {
        try (Statement st = newDb()) {
            st.executeUpdate("create table emp (id integer, name varchar(20), dept integer, sal decimal(10,2))");
            st.executeUpdate("create table dept (id integer, title varchar(20))");
            st.executeUpdate("insert into dept values(1, 'Sales')");
            st.executeUpdate("insert into dept values(2, 'Dev')");
            String[] emp = {"1, 'Ann', 1, 1000", "2, 'Bob', 2, 2000", "3, 'Cid', 2, null", "4, 'Dana', 1, 3000"};
            for (String e : emp) st.executeUpdate("insert into emp values(" + e + ")");
            // AND binds before OR. Dana passes sal > 1000 and contains a lower-case a, Ann fails
            // on sal = 1000, and Bob comes in through id = 2.
            assertEquals(List.of("2", "4"), rows(st, "select id from emp where sal > 1000 and name like '%a%' or id = 2"));
            assertEquals(List.of("3"), rows(st, "select id from emp where sal is null"));
            // order by 2 sorts descending on the second selected column, id.
            assertEquals(List.of("Dana|4", "Bob|2"), rows(st, "select name, id from emp where sal is not null and id >= 2 order by 2 desc"));
            // Dept 1: Ann 1000 and Dana 3000 give count 2, sum 4000, max 3000. Dept 2: count(*)
            // counts Cid's null salary while sum and max skip it, giving 2, 2000, 2000.
            assertEquals(List.of("1|2|4000|3000", "2|2|2000|2000"),
                    rows(st, "select dept, count(*), sum(sal), max(sal) from emp group by dept"));
            assertEquals(List.of("Bob|Dev", "Cid|Dev"),
                    rows(st, "select e.name, d.title from emp e inner join dept d on e.dept = d.id where d.id = 2"));
            // the join condition holds for every branch of an OR, and a second INNER JOIN adds its table
            assertEquals(List.of("Ann|Sales", "Bob|Dev", "Cid|Dev"),
                    rows(st, "select e.name, d.title from emp e inner join dept d on e.dept = d.id where d.id = 2 or e.id = 1"));
            // For Cid, d.id is 2, so m is the employee with id 2, Bob.
            assertEquals(List.of("Cid|Dev|Bob"), rows(st,
                    "select e.name, d.title, m.name from emp e inner join dept d on e.dept = d.id inner join emp m on m.id = d.id where e.id = 3"));
            // A trailing semicolon and newline are accepted.
            assertEquals(List.of("Bob"), rows(st, "select name from emp where id = 2;\n"));
            assertEquals(List.of("Ann|Sales", "Dana|Sales"), rows(st, "select e.name, d.title from emp e, dept d where e.dept = d.id and d.id = 1"));
            // Four employees times the one department row with id 1 give 4.
            assertEquals(List.of("4"), rows(st, "select count(*) from emp cross join dept where dept.id = 1"));
            // 2*2-1 is 3, and substr counts from position 1, so substr of Bob from 2 for 2
            // characters is ob.
            assertEquals(List.of("3|BOB|ob"), rows(st, "select id * 2 - 1, upper(name), substr(name, 2, 2) from emp where id = 2"));
            st.setMaxRows(2);
            // the limit applies to the sorted and grouped result, not to the rows scanned
            assertEquals(List.of("Dana", "Cid"), rows(st, "select name from emp order by name desc"));
            // The count covers all four rows; the limit caps only the single result row.
            assertEquals(List.of("4"), rows(st, "select count(*) from emp"));
            assertEquals(List.of("1", "2"), rows(st, "select id from emp"));
        }
    }

    @Test
    void aggregatesOverNoRowsGiveOneRow() throws Exception {
        try (Statement st = newDb()) {
            st.executeUpdate("create table t (id integer)");
            // With no rows, count(*) gives 0 and max gives null, in a single row.
            assertEquals(List.of("0|null"), rows(st, "select count(*), max(id) from t"));
        }
    }
}
