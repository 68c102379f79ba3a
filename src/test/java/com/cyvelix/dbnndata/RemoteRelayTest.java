/*
 * Runs SysMsgImp against MariaDB through a RemoteMysqlRelay, so every statement travels as HTTP to
 * a relay on a free loopback port, and the relay opens its own JDBC connection for each request.
 * start builds a fresh relay and a cleaned store for each test. stop puts CKey.SQL_DATABASE back,
 * because that static field is shared with every other test in the run. The first test takes
 * neural-net weights and comdata rows through write, read, export, wipe, reimport and delete, and
 * the second checks the count a refused batch yields.
 */
package com.cyvelix.dbnndata;

import static org.junit.jupiter.api.Assertions.*;

import com.cyvelix.TestDB;
import com.cyvelix.service.ServiceCyveLix;
import com.cyvelix.stubs.RemoteMysqlRelay;
import com.cyvelix.util.CKey;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lib.nn.model.ComDataObj;
import com.lib.stock.model.AFcomData;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.*;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

class RemoteRelayTest {
    RemoteMysqlRelay relay;
    SysMsgImp imp = new SysMsgImp();

    @BeforeEach
    void start() throws Exception {
        // The cast needs TestDB.mariaDB() to return a DriverManagerDataSource. Its URL, user and
        // password go to the relay, which connects by itself and not through this DataSource.
        DriverManagerDataSource ds = (DriverManagerDataSource) TestDB.mariaDB();
        relay = new RemoteMysqlRelay(ds.getUrl(), ds.getUsername(), ds.getPassword());
        imp.setSysMsgDataSource(ds, "http://127.0.0.1:" + relay.start(0));
        // Switched after the data source is set and before cleanSysMsgDB, so the cleaning below
        // already runs under the remote setting.
        CKey.SQL_DATABASE = CKey.REMOTE_MYSQL_DB;
        assertTrue(imp.cleanSysMsgDB());
    }

    @AfterEach
    void stop() {
        CKey.SQL_DATABASE = CKey.MYSQL_DB;
        relay.stop();
    }

    @Test
    void sysMsgRoundTripThroughRelay() throws Exception {
        // Expected to be 0 on the freshly cleaned store and 1 on a second call, once the tables
        // exist.
        assertEquals(0, imp.initSysMsgDB());
        assertEquals(1, imp.initSysMsgDB());
        assertEquals(1, imp.setCreateNeuralNetObj0("nnR", ServiceCyveLix.compress("{\"w\":[0.5]}")));
        // Writing the same name again replaces the weight instead of adding a row, and the count
        // is still 1.
        assertEquals(1, imp.setCreateNeuralNetObj0("nnR", ServiceCyveLix.compress("{\"w\":[-2.25]}")));
        assertEquals("{\"w\":[-2.25]}", imp.getNeuralNetObjWeight0("nnR").getWeight());

        ComDataObj b = SysMsgImpTest.com("payload B", 1700000002000L);
        assertEquals(1, imp.addComDataObject("cdA", "refA", 3, SysMsgImpTest.com("payload A", 1700000001000L), true));
        assertEquals(1, imp.addComDataObject("cdB", "refB", 4, b, false));
        ComDataObj a = imp.getComDataObj("cdA", 0, true).get(0);
        assertEquals("payload A", a.getData());
        assertEquals(3, a.getType());
        assertEquals("refA", a.getRefname());
        List<ComDataObj> byRef = imp.getComDataObjByRef("refB", 0, false);
        assertEquals(1, byRef.size());
        assertEquals("payload B", byRef.get(0).getData());
        assertEquals(4, byRef.get(0).getType());

        ArrayList<String> ids = imp.getAllIdSysMsgSQL("comdata", "id");
        // The ids come back as strings in insertion order, with cdA first.
        assertEquals(List.of(String.valueOf(a.getId()), String.valueOf(byRef.get(0).getId())), ids);
        ArrayList<AFcomData> rows = imp.getAllComdataDBArrayByIdRange("comdata", ids.get(0), ids.get(1));
        assertEquals(2, rows.size());
        assertEquals("cdB", rows.get(1).getName());
        // A row stored with false holds the Jackson JSON of the whole ComDataObj, and its
        // updatedatel comes back as the milliseconds of the display timestamp.
        assertEquals(new ObjectMapper().writeValueAsString(b), rows.get(1).getData());
        assertEquals(1700000002000L, rows.get(1).getUpdatedatedisplay().getTime());

        assertTrue(imp.cleanSysMsgDB());
        assertEquals(List.of(), imp.getAllIdSysMsgSQL("comdata", "id"));
        ArrayList<String> copy = new ArrayList<>();
        for (AFcomData row : rows)
            copy.add(SysMsgDB.insertComDataSQL("comdata", row));
        assertEquals(1, imp.updateSQLSysMsgArrayList("comdata", copy));
        assertEquals(ids, imp.getAllIdSysMsgSQL("comdata", "id"));
        assertEquals("payload A", imp.getComDataObjByRef("refA", 0, true).get(0).getData());
        assertEquals("payload B", imp.getComDataObj("cdB", 0, false).get(0).getData());

        assertEquals(1, imp.deleteComDataObjById(a.getId()));
        assertEquals(0, imp.getComDataObj("cdA", 0, true).size());
        assertEquals(List.of(ids.get(1)), imp.getAllIdSysMsgSQL("comdata", "id"));
        relay.stop(); // the reads went through the relay, not the DataSource
        assertNull(imp.getAllIdSysMsgSQL("comdata", "id"));
    }

    @Test
    void refusedStatementGivesZero() {
        AFcomData row = new AFcomData();
        row.setId(7);
        row.setName("dup");
        row.setRefname("r");
        row.setData("d");
        String insert = SysMsgDB.insertComDataSQL("comdata", row);
        ArrayList<String> none = new ArrayList<>(List.of("delete from comdata where id=7"));
        assertEquals(1, imp.updateSQLSysMsgArrayList("comdata", none)); // changes no row, not refused
        assertEquals(1, imp.updateSQLSysMsgArrayList("comdata", new ArrayList<>(List.of(insert))));
        // Id 7 now exists, so the database refuses the same insert again. The relay rolls the
        // batch back and answers 500, which the call reports as 0.
        assertEquals(0, imp.updateSQLSysMsgArrayList("comdata", new ArrayList<>(List.of(insert))));
    }
}
