/*
 * Repeats key SysMsgImp checks with CKey.SQL_DATABASE set to PostgreSQL. Each neural-net table is
 * cleared twice to show it accepts new rows afterwards, and then comdata is checked after
 * deleteComDataTable. The global setting is switched inside the test and restored after every
 * test, so other classes keep running on MySQL.
 */
package com.cyvelix.dbnndata;

import static org.junit.jupiter.api.Assertions.*;

import com.cyvelix.TestDB;
import com.cyvelix.util.CKey;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The PostgreSQL branch of SysMsgDB, through SysMsgImp. */
class SysMsgPgTest {

    @AfterEach
    void backToMysql() {
        CKey.SQL_DATABASE = CKey.MYSQL_DB;
    }

    @Test
    void tablesClearAndRowsRoundTrip() {
        CKey.SQL_DATABASE = CKey.PGSQL_DB;
        SysMsgImp imp = new SysMsgImp();
        imp.setSysMsgDataSource(TestDB.pgDB(), "pg-test");
        assertTrue(imp.cleanSysMsgDB());
        assertEquals(0, imp.initSysMsgDB());
        assertEquals(1, imp.initSysMsgDB());

        // The second round shows that each table can be written again after its whole-table
        // delete.
        for (int round = 0; round < 2; round++) {
            assertEquals(1, imp.setCreateNeuralNetObj0("nn", "w" + round));
            assertEquals(1, imp.setCreateNeuralNetObj1("nn", "v" + round));
            assertEquals("w" + round, imp.getNeuralNetObjWeight0("nn").getWeight());
            assertEquals("v" + round, imp.getNeuralNetObjWeight1("nn").getWeight());
            assertEquals(1, imp.deleteNeuralNet0Table());
            assertNull(imp.getNeuralNetName0("nn"));
            assertEquals("nn", imp.getNeuralNetName1("nn"));
            assertEquals(1, imp.deleteNeuralNet1Table());
            assertNull(imp.getNeuralNetName1("nn"));
        }

        imp.addComDataObject("pg", "ref", 4, SysMsgImpTest.com("old", 1), false);
        // deleteComDataTable is called on SysMsgDB directly and removes the 'old' row, so the
        // order check below sees only the two new rows.
        assertEquals(1, new SysMsgDB().deleteComDataTable());
        assertEquals(1, imp.addComDataObject("pg", "ref", 4, SysMsgImpTest.com("zip", 5), true));
        assertEquals(1, imp.addComDataObject("pg", "ref", 4, SysMsgImpTest.com("hash", 6), false));
        // Newest comes first across both stored forms, so 'hash' at 6 precedes 'zip' at 5.
        assertEquals(List.of("hash", "zip"), SysMsgImpTest.datas(imp.getComDataObjByNameType("pg", 4, false)));
        assertTrue(imp.cleanSysMsgDB());
    }
}
