/*
 * Runs the billing data-access class against a live MariaDB, and in one parameterized case against
 * PostgreSQL. It checks ids, ordering, filters, updates, removals and a full table copy. Each test
 * starts from an emptied billing table through open, and the expected ids 1, 2, 3 depend on ids
 * restarting at 1 there. Tests that switch CKey.SQL_DATABASE rely on the after-each hook to set
 * MYSQL_DB again, because that field is shared by the whole process. All rows are stamped from the
 * base T, and offsets of a few seconds decide which rows a time range hits.
 */
package com.cyvelix.dbbilling;

import static org.junit.jupiter.api.Assertions.*;

import com.cyvelix.TestDB;
import com.cyvelix.model.account.AccountObj;
import com.cyvelix.model.account.TransationOrderObj;
import com.cyvelix.util.CKey;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lib.accounting.model.AccDeprecateObj;
import com.lib.billing.model.BillingObj;
import com.lib.nn.model.ComDataObj;
import java.util.*;
import java.util.function.Function;
import javax.sql.DataSource;
import org.junit.jupiter.api.*;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

class BillingImpTest {
    /**
     * Base stamp in milliseconds. Offsets such as T + 1000 place rows in time order.
     */
    static final long T = 1_700_000_000_000L;
    BillingImp imp = new BillingImp();
    /**
     * Account 7 of customer 3, used for most rows.
     */
    AccountObj acc = acc(7, 3);

    static AccountObj acc(int id, int cust) {
        AccountObj a = new AccountObj();
        a.setId(id);
        a.setCustomerid(cust);
        return a;
    }

    /**
     * Maps a list to one field, so a whole expected order can be compared in a single assertion.
     */
    static <T, R> List<R> map(List<T> l, Function<T, R> f) {
        return l.stream().map(f).toList();
    }

    /**
     * Builds a payload with refname "ref" and leaves id and type at 0. The audit tests expect the
     * stored row to take its id from the table and its type from the add call.
     */
    static ComDataObj com(String data, long time) {
        ComDataObj c = new ComDataObj();
        c.setRefname("ref");
        c.setData(data);
        c.setUpdatedatel(time);
        return c;
    }

    /**
     * The test expects clean to succeed and the following init to return 0. The lifecycle test
     * shows a second init in a row returning 1.
     */
    void open(DataSource ds) {
        imp.setBillingDataSource(ds, "");
        assertTrue(imp.cleanBillingDB());
        assertEquals(0, imp.initBillingDB());
    }

    @BeforeEach
    void setUp() {
        // MariaDB by default. The parameterized case reopens on PostgreSQL by itself.
        open(TestDB.mariaDB());
    }

    @AfterEach
    void restore() {
        // Sets the process-wide store choice back, so a PostgreSQL case does not leak into later
        // tests.
        CKey.SQL_DATABASE = CKey.MYSQL_DB;
    }

    @Test
    void lifecycle() {
        // A non-empty name is reported back unchanged.
        imp.setBillingDataSource(TestDB.mariaDB(), "maria");
        assertEquals("maria", imp.getBillingDataSource());
        // A second init in a row returns 1, unlike the 0 returned by the init in open.
        assertEquals(1, imp.initBillingDB());
        assertEquals(1, imp.addAccountBilling("b", acc, 1, 1, "", T));
        // After restBillingDB the table reads back empty, and init again returns 0 and then 1.
        assertTrue(imp.restBillingDB());
        assertEquals(0, imp.initBillingDB());
        assertEquals(0, imp.getBillingObjByNameOnly("b", 0).size());
        assertEquals(1, imp.initBillingDB());
        imp.addAccountBilling("b", acc, 1, 1, "", T);
        assertTrue(imp.cleanBillingDB());
        assertEquals(0, imp.getBillingObjByNameOnly("b", 0).size());
        // Nothing listens on port 1, so every call fails. init gives -1, resetBillingSeqId gives 0
        // and a query gives null instead of an empty list.
        imp.setBillingDataSource(new DriverManagerDataSource("jdbc:mariadb://localhost:1/none"), "");
        assertEquals(-1, imp.initBillingDB());
        assertEquals(0, imp.resetBillingSeqId());
        assertNull(imp.getBillingObjByNameOnly("b", 0));
    }

    @Test
    void ledger() {
        // The first three adds on the emptied table get ids 1, 2 and 3 in that order.
        int a = imp.addAccountBilling("bill", acc, 10, 90, "say \"hi\"", T);
        int b = imp.addAccountBilling("bill", acc, 20, 70, "x", T + 1000);
        int c = imp.addAccountBilling("other", acc(8, 3), 5, 0, "y", T + 2000);
        assertEquals(List.of(1, 2, 3), List.of(a, b, c));
        // A null account is refused with -1 and adds no row, since the name list below shows only
        // bill and other.
        assertEquals(-1, imp.addAccountBilling("bill", null, 1, 1, "", T));
        // Rows of account 7 with type 10 come back with the later row first: b (T + 1000) before a
        // (T).
        List<BillingObj> l = imp.getBillingObjByAccountIDType(7, 10, 0);
        assertEquals(List.of(b, a), map(l, BillingObj::getId));
        // The double quotes in a's data read back as '#'.
        assertEquals("say #hi#", l.get(1).getData());
        // The display date matches a's stamp at day precision.
        assertEquals(new java.sql.Date(T).toString(), l.get(1).getUpdatedatedisplay().toString());
        // A last argument of 1 keeps only the first row of that order, while 0 returns all rows.
        assertEquals(List.of(b), map(imp.getBillingObjByAccountIDType(7, 10, 1), BillingObj::getId));
        assertEquals(List.of(b), map(imp.getBillingObjByName(7, "bill", 1), BillingObj::getId));
        // The name lookup is also limited by account id, so account 8 has no "bill" rows.
        assertEquals(0, imp.getBillingObjByName(8, "bill", 0).size());
        assertEquals(List.of(c), map(imp.getBillingObjByNameOnly("other", 0), BillingObj::getId));
        // Distinct names come back in ascending order.
        assertEquals(List.of("bill", "other"), imp.getUniqueBillingNameList(0));

        // Sets status 4, payment 1.5, balance 2 and the data. The apostrophe is stored as '|'.
        assertEquals(1, imp.updateAccountBillingStatusPaymentData(a, 4, 1.5f, 2, "it's"));
        // Then sets status 5 and substatus 9, leaving payment, balance and data from the update
        // before.
        assertEquals(1, imp.updateAccountBillingStatus(a, 5, 9));
        // An id with no row gives -1 from either update.
        assertEquals(-1, imp.updateAccountBillingStatus(99, 5, 9));
        assertEquals(-1, imp.updateAccountBillingStatusPaymentData(99, 4, 1, 2, ""));
        // Index 1 is row a, because the later row b sorts first.
        BillingObj u = imp.getBillingObjByName(7, "bill", 0).get(1);
        assertEquals(List.of(a, 5, 9, 1.5f, 2f, "it|s"),
                List.of(u.getId(), u.getStatus(), u.getSubstatus(), u.getPayment(), u.getBalance(), u.getData()));
        // With 9 as the argument, only "bill" is listed once row a carries substatus 9.
        assertEquals(List.of("bill"), imp.getUniqueBillingNameList(9));

        // Removal by id also checks the account, so row a under account 8 removes nothing.
        assertEquals(0, imp.removeAccountBillingByID(8, a));
        assertEquals(1, imp.removeAccountBillingByID(7, b));
        // A null account removes nothing.
        assertEquals(0, imp.removeAccountBilling(null));
        // Account 7 has only row a left, so the count is 1. Customer 3 then still owns row c of
        // account 8, which removeCustBilling takes.
        assertEquals(1, imp.removeAccountBilling(acc));
        assertEquals(1, imp.removeCustBilling(3));
        assertEquals(0, imp.getBillingObjByNameOnly("other", 0).size());
    }

    @Test
    void accounting() {
        // This billing row takes id 1, so the double entry that follows gets ids 2 and 3.
        imp.addAccountBilling("bill", acc, 1, 1, "", T);
        // Writes the debit row (id 2) and then the credit row, and returns the credit row's id 3.
        // The next entries get 4, 5 and 6.
        int d = imp.addAccountingDoubleEntry("cash", "sales", acc, 10, "n", T);
        int e = imp.addAccountingEntry("rent", acc, 5, 0, "x", T + 1000);
        int r = imp.addAccountingEntryRate("car", acc, 100, 0, 5, 0.2f, 1000, "c\"ar", T + 2000);
        int y = imp.addAccountingEntryYear("pc", acc, 50, 0, 3, 10, 360, "p#1", T + 3000);
        assertEquals(List.of(3, 4, 5, 6), List.of(d, e, r, y));
        assertEquals(-1, imp.addAccountingEntry("rent", null, 5, 0, "x", T));
        // A range whose ends are both T still matches rows stamped T, so both ends are included.
        BillingObj debit = imp.getAccountingByNameType("cash", 20, T, T, 0).get(0);
        BillingObj credit = imp.getAccountingByNameType("sales", 20, T, T, 0).get(0);
        assertEquals(List.of(2, 10f, 0f, d, 0f, 10f), List.of(debit.getId(), debit.getPayment(), debit.getBalance(),
                credit.getId(), credit.getPayment(), credit.getBalance()));
        // The credit row's data holds a generated summary of both sides and their amounts,
        // followed by the caller's note.
        assertEquals(" debit cash :10.0  credit sales:10.0 n", credit.getData());
        // The debit row is stamped T, so a range that starts at T + 1 misses it.
        assertEquals(0, imp.getAccountingByNameType("cash", 20, T + 1, T + 9000, 0).size());
        // The two double-entry rows, entry e and entry r fall within T to T + 2000. The type 10
        // billing row is not counted.
        assertEquals(4, imp.getAccountingByTypeTime(20, T, T + 2000, 0).size());
        // With length 2 over T + 1000 to T + 3000, the two latest rows come back, y (T + 3000)
        // before r (T + 2000).
        assertEquals(List.of(y, r), map(imp.getAccountingByTypeTime(20, T + 1000, T + 3000, 2), BillingObj::getId));

        // For rate entry r, the test expects 5 years in substatus and in the parsed data, rate
        // 0.2, monCost 0 and original amount 1000. The double quote in its note reads back as a
        // space.
        BillingObj rate = imp.getAccountingByTypeId(20, r).get(0);
        AccDeprecateObj ra = imp.getAccDeprecateObj(rate.getData());
        assertEquals(List.of(5, 5, 0.2f, 0f, 1000f, "c ar"),
                List.of(rate.getSubstatus(), ra.getYearCnt(), ra.getRate(), ra.getMonCost(), ra.getOrgAmount(), ra.getData()));
        // For year entry y, the test expects 3 years, monthly cost 10, rate 0 and the passed
        // original amount 360. Here '#' in the note survives, unlike in billing data.
        BillingObj year = imp.getAccountingByTypeId(20, y).get(0);
        AccDeprecateObj ya = imp.getAccDeprecateObj(year.getData());
        assertEquals("p#1", ya.getData());
        assertEquals(List.of(3, 3, 0f, 10f, 360f), List.of(year.getSubstatus(), ya.getYearCnt(), ya.getRate(),
                ya.getMonCost(), ya.getOrgAmount()));
        // Saving and parsing again keeps orgAmount unchanged.
        assertEquals(ya.getOrgAmount(), imp.getAccDeprecateObj(imp.saveAccDeprecateObj(ya)).getOrgAmount());

        // The type must match as well, so looking up or removing y as type 10 finds nothing.
        assertEquals(0, imp.getAccountingByTypeId(10, y).size());
        assertEquals(0, imp.removeAccountingByTypeId(10, y));
        assertEquals(1, imp.removeAccountingByTypeId(20, y));
        // Removes the two double-entry rows at T and entry e at T + 1000. Entry r at T + 2000
        // stays, and y is already gone.
        assertEquals(3, imp.removeAccountingByTime(T, T + 1000));
        // Only r is left among the accounting rows, and the type 10 billing row survives.
        assertEquals(1, imp.removeAccountingAll());
        assertEquals(1, imp.getBillingObjByAccountIDType(7, 10, 0).size());
    }

    @Test
    void auditAndRemoveByTime() {
        // Each audit add returns the row's id. The '#' in the payload is dropped, so "a#b" reads
        // back as "ab".
        int x = imp.addAuditComDataObject("aud", 3, com("a#b", T));
        int y = imp.addAuditComDataObject("aud", 4, com("c", T + 5000));
        // Audit rows come back newest first, each with the type given at add time and the
        // payload's refname.
        List<ComDataObj> l = imp.getAuditComDataObj("aud", 0, 0);
        assertEquals(List.of(y, 4, "c", x, 3, "ab", "ref"), List.of(l.get(0).getId(), l.get(0).getType(),
                l.get(0).getData(), l.get(1).getId(), l.get(1).getType(), l.get(1).getData(), l.get(1).getRefname()));
        // A billing row under the same name shows that the audit removals leave billing rows
        // alone.
        imp.addAccountBilling("aud", acc, 1, 1, "", T);
        // Removes x by id, so the removal by name that follows takes only the remaining audit row
        // y.
        assertEquals(1, imp.removeAuditBillingByID("aud", x));
        assertEquals(1, imp.removeAuditBillingByName("aud"));
        assertEquals(1, imp.getBillingObjByNameOnly("aud", 0).size());

        imp.addAuditComDataObject("aud", 3, com("a", T + 100));
        imp.addAuditComDataObject("aud", 3, com("b", T + 5000));
        // Stamped outside the range, so it survives.
        imp.addAccountBilling("late", acc, 1, 1, "", T + 5000);
        // An accounting row at T, inside the range, which the removal by time leaves in place.
        imp.addAccountingEntry("acc", acc, 1, 0, "", T);
        // Returns 1, yet both the audit row at T + 100 and the billing row "aud" at T go, as the
        // next assertions show. Rows outside the range and the accounting row stay.
        assertEquals(1, imp.removeAccountBillingByTime(T, T + 1000));
        assertEquals(List.of("b"), map(imp.getAuditComDataObj("aud", 0, 0), ComDataObj::getData));
        assertEquals(List.of("late"), map(imp.getBillingObjByAccountIDType(7, 10, 0), BillingObj::getName));
        assertEquals(1, imp.getAccountingByTypeTime(20, T, T, 0).size());
    }

    @Test
    void transactions() {
        // Three orders with only name and price set, at prices 0.5, 1.5 and 2.5.
        TransationOrderObj[] o = new TransationOrderObj[3];
        for (int i = 0; i < 3; i++) {
            o[i] = new TransationOrderObj();
            o[i].setName("o" + i);
            o[i].setPrice(i + 0.5f);
        }
        // Each call stores one row holding the whole list and returns that row's id. The list of
        // two gets 1 and the single-order list gets 2.
        assertEquals(1, imp.addComTrTranDataObject("tr", 1, new ArrayList<>(List.of(o[0], o[1])), T));
        assertEquals(2, imp.addComTrTranDataObject("tr", 1, new ArrayList<>(List.of(o[2])), T + 1000));
        // Reading flattens the rows with the newest row first and keeps each list's own order: o2,
        // then o0 and o1.
        assertEquals(List.of("o2", "o0", "o1"), map(imp.getComTrTranDataObj("tr", 0), TransationOrderObj::getName));
        // A length of 1 yields just o2, the order in the newest row.
        assertEquals(List.of(2.5f), map(imp.getComTrTranDataObj("tr", 1), TransationOrderObj::getPrice));
        int s = imp.addComSysTranDataObject("sys", 6, com("d", T));
        ComDataObj c = imp.getComSysTranDataObj("sys", 0).get(0);
        assertEquals(List.of(s, 6, "d"), List.of(c.getId(), c.getType(), c.getData()));
        // Each remover handles its own kind of row, so the system-data remover finds no "tr" rows.
        assertEquals(0, imp.removeComSysTranDataObjectByName("tr"));
        assertEquals(1, imp.removeComSysTranDataObjectByName("sys"));
        // Removes both transaction rows.
        assertEquals(2, imp.removeComTrTranDataObjectByName("tr"));
        assertEquals(0, imp.getComTrTranDataObj("tr", 0).size());
    }

    @ParameterizedTest
    @ValueSource(booleans = { false, true })
    void tableCopyThenResetSeqId(boolean pg) throws Exception {
        // The store flag is set before open, so the whole case runs on PostgreSQL. A second init
        // there returns 1, as on MariaDB.
        if (pg) {
            CKey.SQL_DATABASE = CKey.PGSQL_DB;
            open(TestDB.pgDB());
            assertEquals(1, imp.initBillingDB());
        }
        // Adds ids 1 to 3 at stamps T + 1 to T + 3, and then removes row 3.
        for (int i = 1; i <= 3; i++)
            assertEquals(i, imp.addAccountBilling("c" + i, acc, i, 0.5f, "d" + i, T + i));
        assertEquals(1, imp.removeAccountBillingByID(7, 3));
        assertEquals("c2", imp.getBillingObjByNameOnly("c2", 0).get(0).getName());
        // Dumps the table as JSON, which Jackson reads back into BillingObj[].
        String json = imp.getAllBillingDBSQL("select * from billing order by id");
        // Ids come back as strings in ascending order.
        assertEquals(List.of("1", "2"), imp.getBillingAllIdSQL("select id from billing order by id"));
        ArrayList<String> sql = new ArrayList<>(List.of("delete from billing"));
        // Builds one insert per row with an explicit id. Locale.ROOT keeps a '.' as the decimal
        // point in the floats, which go in unquoted through %s.
        for (BillingObj b : new ObjectMapper().readValue(json, BillingObj[].class))
            sql.add(String.format(Locale.ROOT, "insert into billing values (%d,%d,%d,'%s',%d,%d,%d,%s,%s,'%s','%s',%d)",
                    b.getId(), b.getCustomerid(), b.getAccountid(), b.getName(), b.getType(), b.getStatus(),
                    b.getSubstatus(), b.getPayment(), b.getBalance(), b.getData(), b.getUpdatedatedisplay(), b.getUpdatedatel()));
        // A batch whose statement fails returns 0.
        assertEquals(0, imp.updateBillingSQLArrayList(new ArrayList<>(List.of("delete from nobilling"))));
        // The delete and the inserts run as one list, which returns 1.
        assertEquals(1, imp.updateBillingSQLArrayList(sql));
        // The dump after the rewrite equals the one taken before it.
        assertEquals(json, imp.getAllBillingDBSQL("select * from billing order by id"));
        // After the reset, the next add gets 3, one past the highest remaining id 2, and not 4 as
        // the three earlier adds would lead to.
        assertEquals(1, imp.resetBillingSeqId());
        assertEquals(3, imp.addAccountBilling("new", acc, 1, 1, "", T));
        // Querying a table that does not exist gives null.
        assertNull(imp.getAllBillingDBSQL("select * from nobilling"));
    }
}
