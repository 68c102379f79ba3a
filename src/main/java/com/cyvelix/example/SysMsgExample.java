/*
 * Points SysMsgImp at a DriverManagerDataSource and creates its tables. It then writes a weight
 * and reads it back, stores two comdata rows and prints every row getComDataObj returns.
 */
package com.cyvelix.example;

import com.cyvelix.dbnndata.SysMsgImp;
import com.cyvelix.service.ServiceCyveLix;
import com.lib.nn.model.ComDataObj;

import org.springframework.jdbc.datasource.DriverManagerDataSource;

/**
 * Stores a neural-net weight and two comdata rows, one compressed and one not, in the MariaDB of
 * .ci/databases and prints what comes back. Arguments: JDBC URL, user, password.
 */
public class SysMsgExample {

    public static void main(String[] args) {
        // Each missing argument falls back to its default, so running with no arguments uses a
        // local database.
        String url = args.length > 0 ? args[0] : "jdbc:mariadb://localhost:3306/cyvelix";
        String user = args.length > 1 ? args[1] : "cyvelix";
        String password = args.length > 2 ? args[2] : "cyvelix";

        SysMsgImp sysMsg = new SysMsgImp();
        // Given before any other call on sysMsg.
        sysMsg.setSysMsgDataSource(new DriverManagerDataSource(url, user, password), url);
        System.out.println("initSysMsgDB: " + sysMsg.initSysMsgDB());

        sysMsg.setCreateNeuralNetObj0("example-net", ServiceCyveLix.compress("[0.25, -1.5, 3.0]"));
        System.out.println("weight: " + sysMsg.getNeuralNetObjWeight0("example-net").getWeight());

        sysMsg.deleteComDataObjByName("example");
        // Stores one row with compressed true and one with false, both under the name example and
        // ref example-ref.
        for (boolean compressed : new boolean[] { true, false }) {
            ComDataObj obj = new ComDataObj();
            obj.setData(compressed ? "stored compressed" : "stored as JSON with quotes swapped");
            obj.setUpdatedatel(System.currentTimeMillis());
            sysMsg.addComDataObject("example", "example-ref", 1, obj, compressed);
        }
        for (ComDataObj obj : sysMsg.getComDataObj("example", 0, false)) {
            System.out.println("comdata " + obj.getId() + ": " + obj.getData());
        }
    }
}
