/*
 * Checks SysMsgImp on MariaDB one table family at a time: the store lifecycle, neural-net weights
 * in two tables, async objects, feature lists under a cluster prefix, and comdata in compressed
 * and plain form. It also covers a row that spoils a whole list, and export and reimport through
 * generated SQL. Each test starts from cleanStore, which wipes the tables and creates them again,
 * so no test depends on rows left by another. The static helpers com, datas and sorted are shared
 * with RemoteRelayTest and SysMsgPgTest.
 */
package com.cyvelix.dbnndata;

import static org.junit.jupiter.api.Assertions.*;

import com.cyvelix.TestDB;
import com.cyvelix.model.AsyncObj;
import com.cyvelix.model.CFeatObj;
import com.cyvelix.model.FeatListObj;
import com.cyvelix.service.ServiceCyveLix;
import com.lib.nn.model.AFneuralNet;
import com.lib.nn.model.AFneuralNetData;
import com.lib.nn.model.ComDataObj;
import com.lib.stock.model.AFcomData;
import com.lib.stock.model.ReferNameData;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The SysMsgImp jobs on MariaDB. */
class SysMsgImpTest {

    /**
     * JUnit creates a new test instance for each test method, so this field is fresh every time.
     * Only the tables carry state from one call to the next.
     */
    private final SysMsgImp imp = new SysMsgImp();

    @BeforeEach
    void cleanStore() {
        // The second argument is a label that getSysMsgDataSource hands back unchanged, as the
        // lifecycle test checks.
        imp.setSysMsgDataSource(TestDB.mariaDB(), "mariadb-test");
        assertTrue(imp.cleanSysMsgDB());
        // An init result of 0 means the tables were just created, and
        // lifecycleKeepsTablesUntilReset starts from this state.
        assertEquals(0, imp.initSysMsgDB());
    }

    /**
     * Builds a ComDataObj with only data and updatedatel set, so every other field keeps its
     * default.
     */
    static ComDataObj com(String data, long time) {
        ComDataObj obj = new ComDataObj();
        obj.setData(data);
        obj.setUpdatedatel(time);
        return obj;
    }

    @Test
    void lifecycleKeepsTablesUntilReset() {
        assertEquals("mariadb-test", imp.getSysMsgDataSource());
        assertEquals(1, imp.initSysMsgDB());
        imp.addComDataObject("keep", "r", 1, com("x", 1), false);
        assertEquals(1, imp.initSysMsgDB());
        assertEquals(1, imp.getComDataObj("keep", 0, false).size());
        // Plain init calls kept the 'keep' row, but this reset removes it. The next init answers
        // 0, as it does on an empty store.
        assertTrue(imp.restSysMsgDB());
        assertEquals(0, imp.initSysMsgDB());
        assertEquals(0, imp.getComDataObj("keep", 0, false).size());
    }

    @Test
    void neuralNetWeightsInBothTables() {
        String compressed = ServiceCyveLix.compress("{\"w\":[1,2]}");
        assertEquals(1, imp.setCreateNeuralNetObj0("nnA", compressed));
        // Text that is not in compressed form is accepted too and read back trimmed, so ' plain '
        // gives 'plain'.
        assertEquals(1, imp.setCreateNeuralNetObj0("nnB", " plain "));
        assertEquals("{\"w\":[1,2]}", imp.getNeuralNetObjWeight0("nnA").getWeight());
        assertEquals("plain", imp.getNeuralNetObjWeight0("nnB").getWeight());
        assertEquals(1, imp.setCreateNeuralNetObj0("nnB", "second"));
        assertEquals("second", imp.getNeuralNetObjWeight0("nnB").getWeight());
        // An unknown name gives null, not an empty object.
        assertNull(imp.getNeuralNetObjWeight0("missing"));

        assertEquals(1, imp.setCreateNeuralNetObjRef0("nnC", "w", "refC"));
        assertEquals("refC", imp.getNeuralNetObjWeight0("nnC").getRefname());
        ReferNameData ref = new ReferNameData();
        ref.setRefname("r1");
        assertEquals(1, imp.updateNeuralNetRef0("nnA", ref));
        // The expected refname is the reference object as text, with '#' in place of double
        // quotes.
        assertEquals("{#refname#:#r1#}", imp.getNeuralNetObjWeight0("nnA").getRefname());
        assertEquals(1, imp.updateNeuralNetStatus0("nnA", 3, 4));
        AFneuralNet a = imp.getNeuralNetObjWeight0("nnA");
        assertEquals(3, a.getStatus());
        assertEquals(4, a.getType());
        // sorted makes the check independent of the order in which the list comes back.
        assertEquals(List.of("nnA", "nnB", "nnC"), sorted(imp.getAllNeuralNetUniqueNameList()));
        // This search is called on a new SysMsgDB directly. The fragment 'nB' matches only nnB,
        // and the stored weight comes back as the data.
        List<AFneuralNetData> found = new SysMsgDB().getAllStWildcardSearchList_REST("nB", 0);
        assertEquals(List.of("nnB", "second"), List.of(found.get(0).getName(), found.get(0).getData()));

        // The methods ending in 1 use a second neural-net table, so getNeuralNetName1 finds nn1
        // but getNeuralNetName0 does not.
        assertEquals(1, imp.setCreateNeuralNetObj1("nn1", compressed));
        assertEquals(1, imp.updateNeuralNetStatus1("nn1", 5, 6));
        assertEquals(1, imp.updateNeuralNetRef1("nn1", ref));
        AFneuralNet one = imp.getNeuralNetObjWeight1("nn1");
        assertEquals("{\"w\":[1,2]}", one.getWeight());
        assertEquals(5, one.getStatus());
        assertEquals("{#refname#:#r1#}", one.getRefname());
        assertEquals("nn1", imp.getNeuralNetName1("nn1"));
        assertNull(imp.getNeuralNetName0("nn1"));
        assertEquals(1, imp.setCreateNeuralNetObj1("nn1", "again"));
        // Creating nn1 again replaces its weight and puts its status back to 0, which drops the 5
        // set earlier.
        assertEquals(List.of("again", 0), List.of(imp.getNeuralNetObjWeight1("nn1").getWeight(),
                imp.getNeuralNetObjWeight1("nn1").getStatus()));

        assertEquals(1, imp.deleteNeuralNet0("nnA"));
        // Both delete variants remove one named net and leave nnC, which only the whole-table
        // delete below clears.
        assertEquals(1, imp.deleteNeuralNet0Rel("nnB"));
        assertNull(imp.getNeuralNetName0("nnA"));
        assertEquals("nnC", imp.getNeuralNetName0("nnC"));
        assertEquals(1, imp.deleteNeuralNet0Table());
        assertNull(imp.getNeuralNetName0("nnC"));
        // Clearing table 0 leaves table 1 untouched.
        assertEquals("nn1", imp.getNeuralNetName1("nn1"));
        assertEquals(1, imp.deleteNeuralNet1("nn1"));
        imp.setCreateNeuralNetObj1("nn2", "w");
        assertEquals(1, imp.deleteNeuralNet1Table());
        assertNull(imp.getNeuralNetName1("nn2"));
    }

    /**
     * Shows that the row's own columns win over the payload: status, refname and updatedatel are
     * read from the columns, not from the serialized AsyncObj.
     */
    @Test
    void asyncObjectsTakeColumnsOverPayload() {
        AsyncObj obj = new AsyncObj();
        obj.setData("payload 'one'");
        obj.setStatus(9);
        obj.setUpdatedatel(1000);
        assertEquals(1, imp.addAsyncDataObject("async", "refA", 1, 2, obj));
        obj.setUpdatedatel(2000);
        assertEquals(1, imp.addAsyncDataObject("async", "refB", 1, 2, obj));
        ArrayList<AsyncObj> list = imp.getAsyncDataObj("async", 0);
        assertEquals(2, list.size());
        // refB was added second, with 2000, and comes first. Its status is the argument 1, not the
        // payload's 9.
        assertEquals("refB", list.get(0).getRefname());
        assertEquals(1, list.get(0).getStatus());
        // A single quote in the data survives the round trip.
        assertEquals("payload 'one'", list.get(1).getData());

        int id = list.get(1).getId();
        assertEquals(1, imp.updateAsyncDataStatusById(id, 7));
        obj.setData("changed");
        assertEquals(1, imp.updateAsyncDataById(id, obj));
        AsyncObj back = imp.getAsyncObjByRefN("refA").get(0);
        assertEquals(7, back.getStatus());
        assertEquals("changed", back.getData());
        // The new data and the separate status call both took effect. updatedatel stays at 1000
        // from the first insert, even though obj now carries 2000.
        assertEquals(1000, back.getUpdatedatel());

        assertEquals(1, imp.deleteAsyncDataObjByName("async"));
        assertEquals(0, imp.getAsyncDataObj("async", 0).size());
    }

    /**
     * The cluster prefix set on the shared server object changes stored names, and the finally
     * block resets it to empty so later tests see names without a prefix.
     */
    @Test
    void featureListsUseClusterPrefix() {
        ServiceCyveLix.getServerObj().setCluster("c1_");
        try {
            CFeatObj feat = new CFeatObj();
            feat.setName("f");
            feat.setValue(0.5);
            FeatListObj obj = new FeatListObj();
            obj.setName("feat");
            obj.setFeatL(new ArrayList<>(List.of(feat, feat)));
            assertEquals(1, imp.addFeatDataObject("feat", "ref", 3, obj));
            // Only the stored name carries the prefix, so 'feat' is listed as 'c1_feat', while the
            // lookups below still use plain 'feat'.
            assertEquals(List.of("c1_feat"), imp.getAllComDataUniqueNameList());
            FeatListObj back = imp.getFeatDataObj("feat", 1).get(0);
            // After the round trip the list entries can be cast to CFeatObj and still hold 0.5.
            assertEquals(0.5, ((CFeatObj) back.getFeatL().get(1)).getValue());
            assertEquals(3, back.getType());

            obj.setFeatL(new ArrayList<>(List.of(feat)));
            // The update by id replaces the two-entry list with a one-entry list.
            assertEquals(1, imp.updateFeatDataById(back.getId(), obj));
            assertEquals(1, imp.getFeatDataObj("feat", 0).get(0).getFeatL().size());
        } finally {
            ServiceCyveLix.getServerObj().setCluster("");
        }
    }

    /**
     * Covers every comdata lookup over three rows: two named cd, with refX and refY, and one named
     * other, with refX.
     */
    @Test
    void comDataInBothFormsAndItsLookups() {
        assertEquals(1, imp.addComDataObject("cd", "refX", 1, com("zipped \"q\"", 100), true));
        assertEquals(1, imp.addComDataObject("cd", "refY", 2, com("quoted", 200), false));
        assertEquals(1, imp.addComDataObject("other", "refX", 1, com("o", 300), false));

        ArrayList<ComDataObj> rows = imp.getComDataObj("cd", 0, false);
        // Newest comes first, so 'quoted' at 200 precedes the zipped row at 100, and each row is
        // read back from its own stored form.
        assertEquals(List.of("quoted", "zipped \"q\""), List.of(rows.get(0).getData(), rows.get(1).getData()));
        // A second argument of 1 returns one of the two rows, while 0 returned both.
        assertEquals(1, imp.getComDataObj("cd", 1, true).size());
        assertEquals(List.of("o", "zipped \"q\""), datas(imp.getComDataObjByRef("refX", 0, false)));
        assertEquals(List.of("quoted"), datas(imp.getComDataObjByNameType("cd", 2, true)));
        // Name and ref together narrow the result to the refX row of cd and leave out the row
        // named other.
        assertEquals(List.of("zipped \"q\""), datas(imp.getComDataObjByNameRef("cd", "refX", false)));
        int id = rows.get(0).getId();
        assertEquals("quoted", imp.getComDataObjById(id, true).getData());
        assertEquals(List.of("cd", "other"), sorted(imp.getAllComDataUniqueNameList()));

        // The plain row is rewritten in compressed form and keeps its id.
        assertEquals(1, imp.updateComDataById(id, com("now zipped", 0), true));
        assertEquals(1, imp.updateComDataRefNameById(id, "refZ"));
        ComDataObj changed = imp.getComDataObjById(id, false);
        assertEquals("now zipped", changed.getData());
        assertEquals("refZ", changed.getRefname());

        // Deletes cd rows by their stored updatedatel. The row inserted with 100 goes, while the
        // row inserted with 200 stays even though its new payload carries 0.
        imp.deleteComDataByUpdatedatel("cd", 150);
        assertEquals(List.of("now zipped"), datas(imp.getComDataObj("cd", 0, false)));
        assertEquals(1, imp.deleteComDataObjById(id));
        assertNull(imp.getComDataObjById(id, false));
        imp.addComDataObject("gone", "r", 1, com("g", 1), true);
        imp.deleteComDataObjByName("gone");
        imp.deleteComDataByBPname("other");
        // After the deletes by id, by name and by BPname, no comdata name is left.
        assertEquals(List.of(), imp.getAllComDataUniqueNameList());
    }

    /**
     * An async row and a comdata row share the name 'mixed'. Each reader is expected to give null
     * for the whole list instead of skipping the row it cannot read.
     */
    @Test
    void badRowMakesWholeListNull() {
        AsyncObj obj = new AsyncObj();
        imp.addAsyncDataObject("mixed", "r", 0, 0, obj);
        imp.addComDataObject("mixed", "r", 0, com("not compressed", 0), false);
        assertNull(imp.getAsyncDataObj("mixed", 0));
        assertNull(imp.getComDataObj("mixed", 0, false));
    }

    @Test
    void tablesCopyBackIntoEmptiedTables() {
        imp.setCreateNeuralNetObj0("n1", ServiceCyveLix.compress("w1"));
        imp.setCreateNeuralNetObj0("n2", "w2");
        imp.addComDataObject("c", "r", 1, com("one", 1), false);
        imp.addComDataObject("c", "r", 2, com("two", 2), true);

        ArrayList<String> nnIds = imp.getAllIdSysMsgSQL("neuralnet", "id");
        // The id range includes both ends, so the ids of the first and second rows return both
        // rows.
        ArrayList<AFneuralNet> nets = imp.getAllSysMsgDBArrayByIdRange("neuralnet", nnIds.get(0), nnIds.get(1));
        ArrayList<String> cdIds = imp.getAllIdSysMsgSQL("comdata", "id");
        ArrayList<AFcomData> coms = imp.getAllComdataDBArrayByIdRange("comdata", cdIds.get(0), cdIds.get(1));
        assertEquals(2, nets.size());
        assertEquals(2, coms.size());
        assertEquals(coms.get(1).getData(), imp.getAllComdataDBArrayById("comdata", cdIds.get(1)).get(0).getData());
        // The Cpdata readers over the same table return the same data, both by range and by single
        // id.
        assertEquals(coms.get(1).getData(), imp.getAllCpdataDBArrayByIdRange("comdata", cdIds.get(0), cdIds.get(1)).get(1).getData());
        assertEquals(cdIds.get(0), "" + imp.getAllCpdataDBArrayById("comdata", cdIds.get(0)).get(0).getId());

        // Both tables are emptied so the reimport can reuse the old ids.
        imp.deleteNeuralNet0Table();
        imp.deleteComDataByBPname("c");
        ArrayList<String> sql = new ArrayList<>();
        for (AFneuralNet nn : nets) {
            sql.add(SysMsgDB.insertNeuralNetSQL("neuralnet", nn));
        }
        for (AFcomData cd : coms) {
            sql.add(SysMsgDB.insertComDataSQL("comdata", cd));
        }
        // One batch carries neuralnet and comdata statements, even though the table argument names
        // comdata.
        assertEquals(1, imp.updateSQLSysMsgArrayList("comdata", sql));
        assertEquals(nnIds, imp.getAllIdSysMsgSQL("neuralnet", "id"));
        assertEquals("w1", imp.getNeuralNetObjWeight0("n1").getWeight());
        // Reimported rows read like new ones: 'two' at 2 comes first, and the compressed weight of
        // n1 decompresses again.
        assertEquals(List.of("two", "one"), datas(imp.getComDataObj("c", 0, false)));

        nets.get(1).setWeight("w2b");
        coms.get(0).setRefname("moved");
        // A mixed batch of update and delete statements, built from the exported objects and
        // applied in one call.
        sql = new ArrayList<>(List.of(SysMsgDB.updateNeuralNetSQL("neuralnet", nets.get(1)),
                SysMsgDB.updateComDataSQL("comdata", coms.get(0)),
                SysMsgDB.deleteNeuralNetSQL("neuralnet", nets.get(0)),
                SysMsgDB.deleteComDataSQL("comdata", coms.get(1))));
        assertEquals(1, imp.updateSQLSysMsgArrayList("comdata", sql));
        assertEquals("w2b", imp.getNeuralNetObjWeight0("n2").getWeight());
        assertNull(imp.getNeuralNetName0("n1"));
        // The ref change on the first comdata row took effect, and the delete left one row under
        // c.
        assertEquals(List.of("one"), datas(imp.getComDataObjByRef("moved", 0, false)));
        assertEquals(1, imp.getComDataObj("c", 0, false).size());
    }

    static List<String> datas(List<ComDataObj> list) {
        List<String> out = new ArrayList<>();
        list.forEach(c -> out.add(c.getData()));
        return out;
    }

    /**
     * Copies the list before sorting it in natural order, so the caller's list, which may be
     * immutable, stays untouched.
     */
    static List<String> sorted(List<String> list) {
        List<String> out = new ArrayList<>(list);
        out.sort(null);
        return out;
    }
}
