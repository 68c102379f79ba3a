/*
 * Runs the weight and comdata paths of the system-message data-access class against an in-process
 * document store, with CKey.SQL_DATABASE set to NODEJS_DB. A MariaDB data source is still passed,
 * but the store's address goes with it as the URL. The after-each hook stops the store and
 * restores MYSQL_DB, so later tests in the same process see the default store again. Expected
 * orders rest on the stamps given to the payloads: 1000 to 4000.
 */
package com.cyvelix.dbnndata;

import static org.junit.jupiter.api.Assertions.*;

import com.cyvelix.TestDB;
import com.cyvelix.stubs.NodeDocumentStore;
import com.cyvelix.util.CKey;
import com.lib.nn.model.AFneuralNet;
import com.lib.nn.model.ComDataObj;
import com.lib.stock.model.AFcomData;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class NodeStoreTest {
    private final NodeDocumentStore store = new NodeDocumentStore();

    @AfterEach
    void restore() {
        CKey.SQL_DATABASE = CKey.MYSQL_DB;
        store.stop();
    }

    @Test
    void sysMsgRoundTripThroughNodeStore() throws Exception {
        // start(0) returns the port that the URL below points to.
        int port = store.start(0);
        // Must be set before the first call, so every call takes the document-store path.
        CKey.SQL_DATABASE = CKey.NODEJS_DB;
        SysMsgImp imp = new SysMsgImp();
        imp.setSysMsgDataSource(TestDB.mariaDB(), "http://127.0.0.1:" + port);
        assertTrue(imp.cleanSysMsgDB());

        // a weight created, then updated in place
        assertNull(imp.getNeuralNetName0("nnA"));
        // A name never stored reads back as null. The first create then returns 1.
        assertEquals(1, imp.setCreateNeuralNetObj0("nnA", "0.5,0.25"));
        assertEquals("nnA", imp.getNeuralNetName0("nnA"));
        // A second create under the same name replaces the weight in place and still returns 1.
        assertEquals(1, imp.setCreateNeuralNetObj0("nnA", "0.75,-1.5"));
        // Changes status and type without touching the weight.
        assertEquals(1, imp.updateNeuralNetStatus0("nnA", 2, 3));
        AFneuralNet nn = imp.getNeuralNetObjWeight0("nnA");
        assertEquals("0.75,-1.5", nn.getWeight());
        assertEquals(2, nn.getStatus());
        assertEquals(3, nn.getType());
        // Both stamps come from the same instant.
        assertEquals(nn.getUpdatedatel(), nn.getUpdatedatedisplay().getTime());
        assertEquals(List.of("nnA"), imp.getAllNeuralNetUniqueNameList());
        // A wildcard search on "nn" reaches the same row and exposes the weight as data.
        assertEquals("0.75,-1.5", new SysMsgDB().getAllStWildcardSearchList_REST("nn", 0).get(0).getData());

        // comdata rows: plain and compressed payloads
        assertEquals(1, imp.addComDataObject("acct", "r1", 1, SysMsgImpTest.com("p1", 1000), false));
        // The last flag stores this payload compressed. Reads with false still return plain text,
        // as the expected p2 shows.
        assertEquals(1, imp.addComDataObject("acct", "r2", 2, SysMsgImpTest.com("p2", 2000), true));
        assertEquals(1, imp.addComDataObject("acct", "r1", 1, SysMsgImpTest.com("p3", 3000), false));
        assertEquals(1, imp.addComDataObject("other", "r1", 2, SysMsgImpTest.com("p4", 4000), false));
        // Newest first by stamp: p3 (3000), p2 (2000), p1 (1000). The row named "other" is left
        // out.
        assertEquals(List.of("p3", "p2", "p1"), SysMsgImpTest.datas(imp.getComDataObj("acct", 0, false)));
        // A length of 2 keeps the two newest rows.
        assertEquals(List.of("p3", "p2"), SysMsgImpTest.datas(imp.getComDataObj("acct", 2, false)));
        // Matches by reference across all names. The r1 rows are p4, p3 and p1.
        assertEquals(List.of("p4", "p3", "p1"), SysMsgImpTest.datas(imp.getComDataObjByRef("r1", 0, false)));
        // Name plus type: the "acct" rows of type 1 are p1 and p3.
        assertEquals(List.of("p3", "p1"), SysMsgImpTest.datas(imp.getComDataObjByNameType("acct", 1, false)));
        assertEquals(List.of("p4"), SysMsgImpTest.datas(imp.getComDataObjByNameType("other", 2, false)));
        assertEquals(List.of("p2"), SysMsgImpTest.datas(imp.getComDataObjByNameRef("acct", "r2", false)));
        // The id of p2 is read from the ordered list instead of being written into the test.
        ComDataObj second = imp.getComDataObj("acct", 0, false).get(1);
        ComDataObj byId = imp.getComDataObjById(second.getId(), false);
        assertEquals("p2", byId.getData());
        assertEquals("r2", byId.getRefname());
        assertEquals(2, byId.getType());
        // Distinct names come back in no fixed order, so the test checks membership only.
        List<String> names = imp.getAllComDataUniqueNameList();
        assertEquals(2, names.size());
        assertTrue(names.containsAll(List.of("acct", "other")));

        // rows of "acct" older than 2500 go
        assertEquals(2, imp.deleteComDataByUpdatedatel("acct", 2500));
        // p1 (1000) and p2 (2000) are deleted. p3 at 3000 stays, and p4 is outside the name.
        assertEquals(List.of("p3"), SysMsgImpTest.datas(imp.getComDataObj("acct", 0, false)));
        // The lookup by reference loses p1 as well.
        assertEquals(List.of("p4", "p3"), SysMsgImpTest.datas(imp.getComDataObjByRef("r1", 0, false)));

        // copy the table by id range, empty it, write it back
        ArrayList ids = imp.getAllIdSysMsgSQL("comdata", "id");
        // Ids are strings. p1 and p2 held 1 and 2, so only 3 and 4 remain.
        assertEquals(List.of("3", "4"), ids);
        // The id range includes both ends, so "3" to "4" returns both rows.
        ArrayList<AFcomData> rows = imp.getAllComdataDBArrayByIdRange("comdata", "3", "4");
        assertEquals(2, rows.size());
        // Cleaning empties comdata and also removes the stored weight.
        assertTrue(imp.cleanSysMsgDB());
        assertEquals(0, imp.getAllIdSysMsgSQL("comdata", "id").size());
        assertNull(imp.getNeuralNetObjWeight0("nnA"));
        ArrayList copy = new ArrayList();
        // Turns each row back into an insert statement that keeps its original id.
        for (AFcomData row : rows)
            copy.add(SysMsgDB.insertComDataSQL("comdata", row));
        // The whole batch runs as one call, which returns 1.
        assertEquals(1, imp.updateSQLSysMsgArrayList("comdata", copy));
        // Ids 3 and 4 come back exactly, without being renumbered.
        assertEquals(ids, imp.getAllIdSysMsgSQL("comdata", "id"));
        AFcomData back = imp.getAllComdataDBArrayById("comdata", "4").get(0);
        assertEquals("other", back.getName());
        assertEquals(4000, back.getUpdatedatel());
        // The copy keeps the stored JSON text unchanged, including the payload's zero id and type.
        assertEquals("{\"id\":0,\"type\":0,\"refname\":null,\"updatedatel\":4000,\"data\":\"p4\"}", back.getData());
        assertEquals("p3", imp.getComDataObjById(3, false).getData());
        // Lookups by reference work after the copy, so the reference column was carried over too.
        assertEquals(List.of("p4", "p3"), SysMsgImpTest.datas(imp.getComDataObjByRef("r1", 0, false)));
    }
}
