/*
 * Stores and reads neural-net weight rows (neuralnet, neuralnet1) and general data rows (comdata,
 * and cpdata for reads). Each call picks one of three routes: a REST service through remoteREST
 * when ServiceCyveLix.SysIsNodeJSDB() is true, a remote MySQL relay through remoteDB when
 * SysCheckCallRemoteMysql() is true, or the local JdbcTemplate otherwise. Public methods build SQL
 * text or JSON strings and pass them to processUpdateDB, processExecuteDB or a family of query
 * helpers, which retry failed local statements with growing sleeps. The JdbcTemplate, DataSource
 * and remoteURL are static, so setDataSource must run before any database call, and its values are
 * shared by every instance. initSysMsgDB treats the dummysysmsg1 table as a marker: if counting it
 * fails, all tables are dropped and rebuilt with PostgreSQL or MySQL syntax.
 */
package com.cyvelix.dbnndata;

import com.cyvelix.service.ServiceCyveLix;
import com.cyvelix.util.CKey;
import com.cyvelix.util.StringTag;
import com.cyvelix.util.TimeConvertion;
import com.lib.nn.model.AFneuralNet;
import com.lib.nn.model.AFneuralNetData;
import com.lib.nn.model.ComDataObj;
import com.lib.stock.model.AFcomData;
import com.lib.stock.model.AFcpData;

import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.logging.Logger;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

public class SysMsgDB {
	protected static Logger logger = Logger.getLogger("SysMsgDB");
	/**
	 * Static, so one template serves every instance. It is set only through setJdbcTemplate or
	 * setDataSource; until then it is null and every local query fails.
	 */
	private static JdbcTemplate jdbcTemplate;
	private static DataSource dataSource;
	/**
	 * Base address passed with every remoteREST and remoteDB call. It starts empty and is replaced
	 * by setDataSource.
	 */
	public static String remoteURL = "";
	/**
	 * Each instance owns its own REST and remote-MySQL client objects, and they receive remoteURL
	 * on every call rather than holding it.
	 */
	private ServiceRemoteDBnndata remoteDB = new ServiceRemoteDBnndata();
	private ServiceCyveLixNodeNNREST remoteREST = new ServiceCyveLixNodeNNREST();

	/**
	 * Table names used for REST calls. The SQL strings in this class spell the same names
	 * literally, so renaming a table means editing both.
	 */
	public static String NNTable = "neuralnet";
	public static String NN_1Table = "neuralnet1";
	public static String ComdataTable = "comdata";

	public SysMsgDB() {
	}

	public DataSource getDataSource() {
		return dataSource;
	}

	/**
	 * Every local query and update fetches the template through this getter, so the configured
	 * pauses are paid on each statement. DELAY_RESTORE gives two AFSleep calls, otherwise
	 * DELAY_SQL gives one, otherwise none. The retry loops below call it again on each attempt, so
	 * a retry pays the pause again.
	 */
	public JdbcTemplate getJdbcTemplate() {
		if (CKey.DELAY_RESTORE) {
			ServiceCyveLix.AFSleep();
			ServiceCyveLix.AFSleep();
		} else if (CKey.DELAY_SQL) {
			ServiceCyveLix.AFSleep();
		}
		return jdbcTemplate;
	}

	/**
	 * Writes the static field through this, so the new template replaces the one seen by every
	 * instance.
	 */
	public void setJdbcTemplate(JdbcTemplate jdbcTemplate) {
		this.jdbcTemplate = jdbcTemplate;
	}

	/**
	 * Must be called before any local or remote access. It builds a fresh JdbcTemplate over the
	 * given DataSource and records URL as the shared remoteURL used by the REST and remote MySQL
	 * routes.
	 */
	public void setDataSource(DataSource dataSource, String URL) {
		setJdbcTemplate(new JdbcTemplate(dataSource));
		this.remoteURL = URL;
		this.dataSource = dataSource;
	}

	/**
	 * Under REST, resets comdata, neuralnet1 and neuralnet in that order and returns only the
	 * result of the last reset. Under SQL it only drops the dummysysmsg1 marker, so the next
	 * initSysMsgDB sees a failed count and rebuilds every table. Any exception is logged and
	 * reported as false.
	 */
	public boolean restSysMsgDB() {
		boolean status = true;

		try {
			if (ServiceCyveLix.SysIsNodeJSDB()) {
				remoteREST.restDB_REST(ComdataTable, remoteURL);
				remoteREST.restDB_REST(NN_1Table, remoteURL);
				return remoteREST.restDB_REST(NNTable, remoteURL);
			} else
				processExecuteDB("drop table if exists dummysysmsg1");

		} catch (Exception e) {
			logger.info("> restSysMsgDB Table exception " + e.getMessage());
			status = false;
		}
		return status;

	}

	/**
	 * Under SQL this drops the marker so that initSysMsgDB must drop and rebuild every table, then
	 * drops the marker again. All table data is therefore gone, and the next initSysMsgDB call
	 * will rebuild once more. A result of -1 from the rebuild returns false before the second
	 * drop. The REST path matches restSysMsgDB.
	 */
	public boolean cleanSysMsgDB() {

		try {
			if (ServiceCyveLix.SysIsNodeJSDB()) {
				remoteREST.restDB_REST(ComdataTable, remoteURL);
				remoteREST.restDB_REST(NN_1Table, remoteURL);
				return remoteREST.restDB_REST(NNTable, remoteURL);
			} else {
				processExecuteDB("drop table if exists dummysysmsg1");
				int result = initSysMsgDB();
				if (result == -1)
					return false;

				processExecuteDB("drop table if exists dummysysmsg1");
			}
		} catch (Exception e) {
			logger.info("> cleanSysMsgDB Table exception " + e.getMessage());
			return false;
		}
		return true;

	}

	/**
	 * Returns the marker-table DDL for the active SQL dialect, or an empty string under REST,
	 * where no DDL applies. The PostgreSQL form has a plain int key with no sequence; in this
	 * class the marker is only counted, never written.
	 */
	public static String createDummySysMsgtable() {
		if (ServiceCyveLix.SysIsNodeJSDB())
			return "";
		String sqlCMD = "";
		if (ServiceCyveLix.SysIsPGSQLDB()) {
			sqlCMD = "create table dummysysmsg1 (id int not null primary key)";
		} else {
			sqlCMD = "create table dummysysmsg1 "
					+ "(id int(10) not null auto_increment,"
					+ " primary key (id))";
		}
		return sqlCMD;
	}

	/**
	 * Returns 1 when nothing needs doing (REST, or the marker table can be counted, even with zero
	 * rows). Returns 0 after dropping and recreating all four tables, and -1 if the rebuild
	 * throws. Example: on a fresh database, counting dummysysmsg1 throws, total becomes -1, and
	 * control reaches the rebuild.
	 */
	public int initSysMsgDB() {
		logger.info(">>>>> initSysMsgDB Table creation URL:" + remoteURL);
		if (ServiceCyveLix.SysIsNodeJSDB())
			return 1;
		int total = 0;

		try {
			boolean initDBflag = false;
			if (initDBflag)
				processExecuteDB("drop table if exists dummysysmsg1");

			// The count works as an existence probe: any exception, a missing table included,
			// sends control to the rebuild. getCountRowsInTable runs one query with no retry loop,
			// so a missing table is detected at once.
			total = getCountRowsInTable(getJdbcTemplate(),
					"dummysysmsg1");

		} catch (Exception e) {
			logger.info("> initSysMsgDB Table exception ");
			total = -1;
		}
		// A successful count of 0 or more means the tables are taken as present; their columns are
		// not checked.
		if (total >= 0)
			return 1;

		try {
			// Drops run first so that any tables already present are removed before being created
			// again. "if exists" lets each drop succeed when the table is absent.
			ArrayList dropTableList = new ArrayList();
			dropTableList.add("drop table if exists dummysysmsg1");
			dropTableList.add("drop table if exists neuralnet");
			dropTableList.add("drop table if exists neuralnet1");
			dropTableList.add("drop table if exists comdata");
			ExecuteSQLArrayList(dropTableList);

			ArrayList createTableList = new ArrayList();
			// PostgreSQL statements run in small batches, with the list cleared after each. The
			// list is therefore empty when the shared ExecuteSQLArrayList call below runs, and
			// that call returns true without doing anything. Each sequence must exist before the
			// table whose id default calls NEXTVAL on it.
			if (ServiceCyveLix.SysIsPGSQLDB()) {
				createTableList
						.add("create table dummysysmsg1 (id int not null primary key)");
				ExecuteSQLArrayList(createTableList);
				createTableList.clear();
				
				createTableList.add("CREATE SEQUENCE nnIdSeq");
				createTableList
						.add("create table neuralnet (id int not null primary key DEFAULT NEXTVAL('nnIdSeq'), "
								+ "name varchar(255) not null unique, refname varchar(255) not null, status int not null, type int not null, "
								+ "weight text, "
								+ "updatedatedisplay date, updatedatel bigint not null)");
				// OWNED BY ties the sequence to the id column, so in PostgreSQL dropping the table
				// also drops the sequence. The delete*Table methods rely on this when they create
				// the same sequence again right after dropping the table.
				createTableList
				         .add("ALTER SEQUENCE nnIdSeq OWNED BY neuralnet.id");
				ExecuteSQLArrayList(createTableList);
				createTableList.clear();
				
				createTableList.add("CREATE SEQUENCE nn1IdSeq");
				createTableList
						.add("create table neuralnet1 (id int not null primary key DEFAULT NEXTVAL('nn1IdSeq'), "
								+ "name varchar(255) not null unique, refname varchar(255) not null, status int not null, type int not null, "
								+ "weight text, "
								+ "updatedatedisplay date, updatedatel bigint not null)");
				createTableList
				         .add("ALTER SEQUENCE nn1IdSeq OWNED BY neuralnet1.id");
				ExecuteSQLArrayList(createTableList);
				createTableList.clear();
				
				createTableList.add("CREATE SEQUENCE comdIdSeq");
				// Unlike the two neural-net tables, comdata has no unique constraint on name. Many
				// rows may share a name and are told apart by id and updatedatel.
				createTableList
						.add("create table comdata (id int not null primary key DEFAULT NEXTVAL('comdIdSeq'), "
								+ "name varchar(255) not null, refname varchar(255) not null, status int not null, type int not null, "
								+ "data text, "
								+ "updatedatedisplay date, updatedatel bigint not null)");
				createTableList
				         .add("ALTER SEQUENCE comdIdSeq OWNED BY comdata.id");
				ExecuteSQLArrayList(createTableList);
				createTableList.clear();
				
			} else {
				// The MySQL branch only queues the four CREATE statements; they all run in the
				// ExecuteSQLArrayList call after the if/else, with auto_increment supplying ids.
				createTableList
						.add("create table dummysysmsg1 (id int(10) not null auto_increment,"
								+ " primary key (id))");
				createTableList
						.add("create table neuralnet (id int(10) not null auto_increment, "
								+ "name varchar(255) not null unique, refname varchar(255) not null, status int(10) not null, type int(10) not null, "
								+ "weight text, "
								+ "updatedatedisplay date, updatedatel bigint(20) not null, "
								+ "primary key (id))");

				createTableList
						.add("create table neuralnet1 (id int(10) not null auto_increment, "
								+ "name varchar(255) not null unique, refname varchar(255) not null, status int(10) not null, type int(10) not null, "
								+ "weight text, "
								+ "updatedatedisplay date, updatedatel bigint(20) not null, "
								+ "primary key (id))");
				createTableList
						.add("create table comdata (id int(10) not null auto_increment,"
								+ " name varchar(255) not null, refname varchar(255) not null, status int(10) not null, type int(10) not null, "
								+ "data text, "
								+ "updatedatedisplay date, updatedatel bigint(20) not null, "
								+ "primary key (id))");
			}
			
			// ExecuteSQLArrayList catches its own exception and returns false. A failed create is
			// therefore only logged here, and the method still returns 0 unless the comdata count
			// below throws.
			boolean resultCreate = ExecuteSQLArrayList(createTableList);
			logger.info("> initSysMsgDB Done - result " + resultCreate);
			total = getCountRowsInTable(getJdbcTemplate(), "comdata");

		} catch (Exception e) {
			logger.info("> initSysMsgDB Table exception " + e.getMessage());
			return -1;
		}
		return 0;
	}

	/**
	 * Empties neuralnet by dropping it and recreating it with the same DDL as initSysMsgDB.
	 * Returns 1 on success and 0 if any step throws. Under REST the reset result is ignored and 1
	 * is returned.
	 */
	public int deleteNeuralNet0Table() {
		try {
			if (ServiceCyveLix.SysIsNodeJSDB()) {
				remoteREST.restDB_REST(NNTable, remoteURL);
				return 1;
			} else {
				// The drop must come first: in PostgreSQL it also removes the owned nnIdSeq, which
				// lets the CREATE SEQUENCE below succeed.
				processExecuteDB("drop table if exists neuralnet");
				if (ServiceCyveLix.SysIsPGSQLDB()) {
					processExecuteDB("CREATE SEQUENCE nnIdSeq");
					processExecuteDB("create table neuralnet (id int not null primary key DEFAULT NEXTVAL('nnIdSeq'), "
							+ "name varchar(255) not null unique, refname varchar(255) not null, status int not null, type int not null, "
							+ "weight text, "
							+ "updatedatedisplay date, updatedatel bigint not null)");
					processExecuteDB("ALTER SEQUENCE nnIdSeq OWNED BY neuralnet.id");
				} else
					processExecuteDB("create table neuralnet (id int(10) not null auto_increment,"
							+ " name varchar(255) not null unique, refname varchar(255) not null,status int(10) not null, type int(10) not null, "
							+ "weight text, "
							+ "updatedatedisplay date, updatedatel bigint(20) not null, primary key (id))");
			}
		} catch (Exception e) {
			return 0;

		}
		return 1;
	}
	
	/**
	 * Same drop-and-recreate as deleteNeuralNet0Table, for neuralnet1 and its nn1IdSeq sequence.
	 */
	public int deleteNeuralNet1Table() {
		try {
			if (ServiceCyveLix.SysIsNodeJSDB()) {
				remoteREST.restDB_REST(NN_1Table, remoteURL);
				return 1;
			} else {
				processExecuteDB("drop table if exists neuralnet1");
				if (ServiceCyveLix.SysIsPGSQLDB()) {
					processExecuteDB("CREATE SEQUENCE nn1IdSeq");
					processExecuteDB("create table neuralnet1 (id int not null primary key DEFAULT NEXTVAL('nn1IdSeq'), "
							+ "name varchar(255) not null unique, refname varchar(255) not null, status int not null, type int not null, "
							+ "weight text, "
							+ "updatedatedisplay date, updatedatel bigint not null)");
					processExecuteDB("ALTER SEQUENCE nn1IdSeq OWNED BY neuralnet1.id");
				} else
					processExecuteDB("create table neuralnet1 (id int(10) not null auto_increment,"
							+ " name varchar(255) not null unique, refname varchar(255) not null,status int(10) not null, type int(10) not null, "
							+ "weight text, "
							+ "updatedatedisplay date, updatedatel bigint(20) not null, primary key (id))");
			}
		} catch (Exception e) {
			return 0;

		}
		return 1;
	}



	/**
	 * Sets refname on the neuralnet row with the given name. The REST route sends a one-field JSON
	 * patch with a "name,<value>" selector; the SQL route builds an UPDATE with the values inside
	 * single quotes. Returns the route's count, 1 when a local update ran without throwing, or 0
	 * after logging an exception.
	 */
	public int updateNeuralNetRef0(String name, String refname){
		try {
			if (ServiceCyveLix.SysIsNodeJSDB()) {
				String insertStr = "{\"refname\":" + "\"" + refname + "\"" + "}";
				return remoteREST.updateCmd_REST(NNTable, "name," + name, insertStr,
															remoteURL);
			} else {
				String sqlCMD = "update neuralnet set refname='" + refname + "'";
				sqlCMD = sqlCMD + " where name='" + name + "'";
				return processUpdateDB(sqlCMD);
			}				
		} catch (Exception e) {
			logger.info("> updateNeuralNetRef0 exception " + name + " - "
					+ e.getMessage());
			return 0;
		}
	}

	/**
	 * Same as updateNeuralNetRef0, against neuralnet1.
	 */
	public int updateNeuralNetRef1(String name, String refname){
		try {
			if (ServiceCyveLix.SysIsNodeJSDB()) {
				String insertStr = "{\"refname\":" + "\"" + refname + "\"" + "}";
				return remoteREST.updateCmd_REST(NN_1Table, "name," + name, insertStr,
															remoteURL);
			} else {
				String sqlCMD = "update neuralnet1 set refname='" + refname + "'";
				sqlCMD = sqlCMD + " where name='" + name + "'";
				return processUpdateDB(sqlCMD);
			}				
		} catch (Exception e) {
			logger.info("> updateNeuralNetRef1 exception " + name + " - "
					+ e.getMessage());
			return 0;
		}
	}

	/**
	 * Sets status and type together by name on neuralnet, leaving weight, refname and timestamps
	 * unchanged. Example: status 2, type 1 and name "x" give the JSON {"status":2,"type":1}, or
	 * the SQL update neuralnet set status=2, type=1 where name='x'.
	 */
	public int updateNeuralNetStatus0(String name, int status, int type) {
		try {
			if (ServiceCyveLix.SysIsNodeJSDB()) {
				String insertStr = "{\"status\":" + status + ",\"type\":" + type
						+ "}";
				return remoteREST.updateCmd_REST(NNTable, "name," + name, insertStr,
															remoteURL);
			} else {
				String sqlCMD = "update neuralnet set status=" + status
						+ ", type=" + type;
				sqlCMD = sqlCMD + " where name='" + name + "'";
				return processUpdateDB(sqlCMD);
			}				
		} catch (Exception e) {
			logger.info("> updateNeuralNetStatus exception " + name + " - "
					+ e.getMessage());
			return 0;
		}
	}
	
	/**
	 * neuralnet1 counterpart of updateNeuralNetStatus0; its log text is the same.
	 */
	public int updateNeuralNetStatus1(String name, int status, int type) {
		try {
			if (ServiceCyveLix.SysIsNodeJSDB()) {
				String insertStr = "{\"status\":" + status + ",\"type\":" + type
						+ "}";
				return remoteREST.updateCmd_REST(NN_1Table, "name," + name, insertStr,
															remoteURL);
			} else {
				String sqlCMD = "update neuralnet1 set status=" + status
						+ ", type=" + type;
				sqlCMD = sqlCMD + " where name='" + name + "'";
				return processUpdateDB(sqlCMD);
			}				
		} catch (Exception e) {
			logger.info("> updateNeuralNetStatus exception " + name + " - "
					+ e.getMessage());
			return 0;
		}
	}

	/**
	 * Returns statement text rather than running it, so callers can collect several into a list
	 * for updateSQLArrayList. Under REST it returns an empty string. Rows are matched by id only.
	 */
	public static String deleteNeuralNetSQL(String table, AFneuralNet newN) {
		if (ServiceCyveLix.SysIsNodeJSDB())
			return "";
		return "delete from " + table + " where id=" + newN.getId();
	}

	/**
	 * Builds an insert that carries the object's own id, so the row keeps that id instead of
	 * taking a new one from the sequence or auto increment. It first overwrites updatedatedisplay
	 * on the passed object with the date from updatedatel, so the argument is changed as a side
	 * effect. Under REST the same fields come back as a JSON object string.
	 */
	public static String insertNeuralNetSQL(String table, AFneuralNet newN) {
		newN.setUpdatedatedisplay(new Date(newN.getUpdatedatel()));
		if (ServiceCyveLix.SysIsNodeJSDB()) {
			return "{\"name\":" + "\"" + newN.getName() + "\"" + ","
					+ "\"refname\":" + "\"" + newN.getRefname() + "\"" + ","
					+ "\"status\":" + newN.getStatus() + "," 
					+ "\"type\":" + newN.getType() + ","
					+ "\"weight\":" + "\"" + newN.getWeight() + "\"" + ","
					+ "\"updatedatedisplay\":" + "\""
					+ newN.getUpdatedatedisplay() + "\"" + "," 
					+ "\"updatedatel\":" + newN.getUpdatedatel() + "," 
					+ "\"id\":" + newN.getId()+ "}";
		}
		return "insert into " + table
				+ " (name, refname, status, type, weight, updatedatedisplay, updatedatel, id) "
				+ "VALUES ('" + newN.getName() + "','" + newN.getRefname()
				+ "'," + newN.getStatus() + "," + newN.getType()
				+ ",'" + newN.getWeight()
				+ "','" + newN.getUpdatedatedisplay() + "',"
				+ newN.getUpdatedatel() + "," + newN.getId() + ")";
	}

	/**
	 * Rewrites every column of the row with the given id, after setting updatedatedisplay from
	 * updatedatel on the passed object. There is no REST form, so the same SQL text is returned
	 * under every backend.
	 */
	public static String updateNeuralNetSQL(String table, AFneuralNet newC) {
		newC.setUpdatedatedisplay(new Date(newC.getUpdatedatel()));
		return "update " + table + " set name='" + newC.getName()
				+ "',refname='" + newC.getRefname() 
				+ "',status=" + newC.getStatus() 
				+ ",type=" + newC.getType() 
				+ ",weight='" + newC.getWeight()
				+ "',updatedatedisplay='" + newC.getUpdatedatedisplay()
				+ "',updatedatel=" + newC.getUpdatedatel() 
				+ " where id=" + newC.getId();
	}

	/**
	 * Deletes neuralnet rows with this name; name is unique, so that is at most one. Returns the
	 * REST or remote count, 1 when the local statement ran even if no row matched, or 0 after an
	 * exception.
	 */
	public int deleteNeuralNet0Rel(String name) {
		try {
			if (ServiceCyveLix.SysIsNodeJSDB()) {
				return remoteREST.deleteCmd_REST(NNTable, "name," + name, remoteURL);

			} else {
				String deleteSQL = "delete from neuralnet where name='" + name
						+ "'";
				return processUpdateDB(deleteSQL);
			}
		} catch (Exception e) {
			logger.info("> deleteNeuralNet1 exception " + e.getMessage());
			return 0;
		}
	}
	
	/**
	 * Same delete-by-name, against neuralnet1.
	 */
	public int deleteNeuralNet1(String name) {
		try {
			if (ServiceCyveLix.SysIsNodeJSDB()) {
				return remoteREST.deleteCmd_REST(NN_1Table, "name," + name, remoteURL);

			} else {
				String deleteSQL = "delete from neuralnet1 where name='" + name
						+ "'";
				return processUpdateDB(deleteSQL);
			}
		} catch (Exception e) {
			logger.info("> deleteNeuralNet1 exception " + e.getMessage());
			return 0;
		}
	}

	/**
	 * Runs the same statement as deleteNeuralNet0Rel; the two differ only in log text.
	 */
	public int deleteNeuralNet0(String name) {
		try {
			if (ServiceCyveLix.SysIsNodeJSDB()) {
				return remoteREST.deleteCmd_REST(NNTable, "name," + name, remoteURL);

			} else {
				String deleteSQL = "delete from neuralnet where name='" + name
						+ "'";
				return processUpdateDB(deleteSQL);
			}
		} catch (Exception e) {
			logger.info("> deleteNeuralNet exception " + e.getMessage());
			return 0;
		}
	}

	/**
	 * Inserts a new neuralnet row with an empty refname and status and type both 0; the id comes
	 * from the table's sequence or auto increment. Both timestamp columns come from one
	 * TimeConvertion.getDefaultCalendar() value, so updatedatedisplay is always the date of
	 * updatedatel.
	 */
	private int insertNeuralNetObject0(String name, String weight) {
		try {
			Calendar dateDefault = TimeConvertion.getDefaultCalendar();
			if (ServiceCyveLix.SysIsNodeJSDB()) {
				String insertStr = "{\"name\":" + "\"" + name + "\"" + ","
						+ "\"refname\":" + "\"" + "" + "\"" + "," 
						+ "\"status\":" + 0 + "," 
						+ "\"type\":" + 0 + "," 
						+ "\"weight\":" + "\""
						+ weight + "\"" + "," + "\"updatedatedisplay\":" + "\""
						+ new Date(dateDefault.getTimeInMillis()) + "\""
						+ "," + "\"updatedatel\":"
						+ dateDefault.getTimeInMillis() + "}";
				return remoteREST.insertObjectCmd_REST(NNTable, insertStr, remoteURL);

			} else {
				String sqlCMD = "insert into neuralnet "
						+ "(name, refname, status, type, weight, updatedatedisplay, updatedatel)"
						+ " VALUES ('"
						+ name
						+ "','"
						+ ""
						+ "',"
						+ 0
						+ ","
						+ 0
						+ ",'"
						+ weight
						+ "','"
						+ new Date(dateDefault.getTimeInMillis())
						+ "',"
						+ dateDefault.getTimeInMillis() + ")";

				return processUpdateDB(sqlCMD);
			}
		} catch (Exception e) {
			logger.info("> insertNeuralNetObject exception " + name + " - "
					+ e.getMessage());
			return 0;
		}
	}

	/**
	 * Same as insertNeuralNetObject0, but stores refName instead of an empty refname.
	 */
	private int insertNeuralNetObjectRef0(String name, String weight, String refName) {
		try {
			Calendar dateDefault = TimeConvertion.getDefaultCalendar();
			if (ServiceCyveLix.SysIsNodeJSDB()) {
				String insertStr = "{\"name\":" + "\"" + name + "\"" + ","
						+ "\"refname\":" + "\"" + refName + "\"" + "," 
						+ "\"status\":" + 0 + "," 
						+ "\"type\":" + 0 + "," 
						+ "\"weight\":" + "\""
						+ weight + "\"" + "," + "\"updatedatedisplay\":" + "\""
						+ new Date(dateDefault.getTimeInMillis()) + "\""
						+ "," + "\"updatedatel\":"
						+ dateDefault.getTimeInMillis() + "}";
				return remoteREST.insertObjectCmd_REST(NNTable, insertStr, remoteURL);

			} else {
				String sqlCMD = "insert into neuralnet "
						+ "(name, refname, status, type, weight, updatedatedisplay, updatedatel)"
						+ " VALUES ('"
						+ name
						+ "','"
						+ refName
						+ "',"
						+ 0
						+ ","
						+ 0
						+ ",'"
						+ weight
						+ "','"
						+ new Date(dateDefault.getTimeInMillis())
						+ "',"
						+ dateDefault.getTimeInMillis() + ")";

				return processUpdateDB(sqlCMD);
			}
		} catch (Exception e) {
			logger.info("> insertNeuralNetObject exception " + name + " - "
					+ e.getMessage());
			return 0;
		}
	}

	/**
	 * neuralnet1 version of insertNeuralNetObject0, with an empty refname and status and type 0.
	 */
	private int insertNeuralNetObject1(String name, String weight) {
		try {
			Calendar dateDefault = TimeConvertion.getDefaultCalendar();
			if (ServiceCyveLix.SysIsNodeJSDB()) {
				String insertStr = "{\"name\":" + "\"" + name + "\"" + ","
						+ "\"refname\":" + "\"" + "" + "\"" + "," 
						+ "\"status\":" + 0 + "," 
						+ "\"type\":" + 0 + "," 
						+ "\"weight\":" + "\""
						+ weight + "\"" + "," + "\"updatedatedisplay\":" + "\""
						+ new Date(dateDefault.getTimeInMillis()) + "\""
						+ "," + "\"updatedatel\":"
						+ dateDefault.getTimeInMillis() + "}";
				return remoteREST.insertObjectCmd_REST(NN_1Table, insertStr, remoteURL);

			} else {
				String sqlCMD = "insert into neuralnet1 "
				+ "(name, refname, status, type, weight, updatedatedisplay, updatedatel)"
				+ " VALUES ('"
				+ name
				+ "','"
				+ ""
				+ "',"
				+ 0
				+ ","
				+ 0
				+ ",'"
				+ weight
				+ "','"
				+ new Date(dateDefault.getTimeInMillis())
				+ "',"
				+ dateDefault.getTimeInMillis() + ")";

				return processUpdateDB(sqlCMD);
			}
		} catch (Exception e) {
			logger.info("> insertNeuralNetObject exception " + name + " - "
					+ e.getMessage());
			return 0;
		}
	}

	/**
	 * Upserts by name. A null weight becomes an empty string and the weight is trimmed, then
	 * getNeuralNetName0 decides the path. A missing name goes to insertNeuralNetObject0,
	 * timestamped from the default calendar. An existing name has its weight and both timestamps
	 * replaced from the current calendar, while type and refname stay as they were. Example:
	 * weight " 0.1,0.2 " is stored as "0.1,0.2".
	 */
	public int setCreateNeuralNetObj0(String name, String weight) {
		try {
			if (weight == null)
				weight = "";
			weight = weight.trim();
			
			String nameSt = getNeuralNetName0(name);

			Calendar dateDefault = TimeConvertion.getCurrentCalendar();

			// null from getNeuralNetName0 means no single matching row was found, or the lookup
			// failed after its retries; both cases lead to an insert.
			if (nameSt == null) {
				return insertNeuralNetObject0(name, weight);
			} else {
				if (ServiceCyveLix.SysIsNodeJSDB()) {
					String insertStr = "{" + "\"weight\":" + "\"" + weight
							+ "\"" + "," + "\"updatedatedisplay\":" + "\""
							+ new Date(dateDefault.getTimeInMillis()) + "\"" + ","
							+ "\"updatedatel\":" + dateDefault.getTimeInMillis()
							+ "}";

					return remoteREST.updateCmd_REST(NNTable, "name," + name, insertStr,
																remoteURL);
				} else {
					String sqlCMD = "update neuralnet set weight='"
							+ weight + "'";
					// status is not changed for this update
					sqlCMD = sqlCMD
							+ ",updatedatedisplay='"
							+ new Date(dateDefault.getTimeInMillis())
							+ "', updatedatel="
							+ dateDefault.getTimeInMillis();
					sqlCMD = sqlCMD + " where name='" + name + "'";

					return processUpdateDB(sqlCMD);
				}
				
			}
		} catch (Exception ex) {
			logger.info("> setCreateNeuralNetObj0 exception " + ex.getMessage());
			return 0;
		}
	}
	
	/**
	 * Same upsert as setCreateNeuralNetObj0, but also writes refName, both when inserting through
	 * insertNeuralNetObjectRef0 and when updating an existing row.
	 */
	public int setCreateNeuralNetObRefj0(String name, String weight, String refName) {
		try {
			if (weight == null)
				weight = "";
			weight = weight.trim();
			
			String nameSt = getNeuralNetName0(name);

			Calendar dateDefault = TimeConvertion.getCurrentCalendar();

			if (nameSt == null) {
				return insertNeuralNetObjectRef0(name, weight, refName);
			} else {
				if (ServiceCyveLix.SysIsNodeJSDB()) {
					String insertStr = "{" + "\"weight\":" + "\"" + weight
							+ "\"" + "," + "\"refname\":" + "\"" + refName + "\"" + "," + "\"updatedatedisplay\":" + "\""
							+ new Date(dateDefault.getTimeInMillis()) + "\"" + ","
							+ "\"updatedatel\":" + dateDefault.getTimeInMillis()
							+ "}";

					return remoteREST.updateCmd_REST(NNTable, "name," + name, insertStr,
																remoteURL);
				} else {
					String sqlCMD = "update neuralnet set weight='"
							+ weight + "'" + ",refname='" + refName + "'";
					// status is not changed for this update
					sqlCMD = sqlCMD
							+ ",updatedatedisplay='"
							+ new Date(dateDefault.getTimeInMillis())
							+ "', updatedatel="
							+ dateDefault.getTimeInMillis();
					sqlCMD = sqlCMD + " where name='" + name + "'";

					return processUpdateDB(sqlCMD);
				}
				
			}
		} catch (Exception ex) {
			logger.info("> setCreateNeuralNetObj0 exception " + ex.getMessage());
			return 0;
		}
	}

	/**
	 * Upsert for neuralnet1. It returns 0 at once under REST, so nothing is written there. On the
	 * SQL update path it also resets type to 0 and leaves status unchanged; a new row is created
	 * by insertNeuralNetObject1 with status and type 0.
	 */
	public int setCreateNeuralNetObj1(String name, String weight) {
		try {
			if (ServiceCyveLix.SysIsNodeJSDB())
				return 0;
			if (weight == null)
				weight = "";
			weight = weight.trim();
			String nameSt = getNeuralNetName1(name);

			Calendar dateDefault = TimeConvertion.getCurrentCalendar();

			if (nameSt == null) {
				return insertNeuralNetObject1(name, weight);
			} else {
				if (ServiceCyveLix.SysIsNodeJSDB()) {
					String insertStr = "{" + "\"weight\":" + "\"" + weight
							+ "\"" + "," + "\"type\":"
							+ "\"" + 0 + "," + "\"updatedatedisplay\":" + "\""
							+ new Date(dateDefault.getTimeInMillis()) + "\"" + ","
							+ "\"updatedatel\":" + dateDefault.getTimeInMillis()
							+ "}";

					return remoteREST.updateCmd_REST(NN_1Table, "name," + name, insertStr,
																remoteURL);
				} else {
					String sqlCMD = "update neuralnet1 set weight='"
							+ weight + "'";
					sqlCMD = sqlCMD + ",type=0";
					sqlCMD = sqlCMD
							+ ",updatedatedisplay='"
							+ new Date(dateDefault.getTimeInMillis())
							+ "', updatedatel="
							+ dateDefault.getTimeInMillis();
					sqlCMD = sqlCMD + " where name='" + name + "'";

					return processUpdateDB(sqlCMD);
				}
				
			}
		} catch (Exception ex) {
			logger.info("> setCreateNeuralNetObj1 exception " + ex.getMessage());
			return 0;
		}
	}

	/**
	 * Searches neuralnet by name. The REST filter anchors the text to the start of the name with a
	 * regex beginning with ^, while the SQL LIKE '%name%' matches it anywhere, so the two routes
	 * can return different rows for the same input. SQL results are newest first by updatedatel,
	 * and ServiceCyveLix.getSQLLengh adjusts the query for length. weight is also selected as data
	 * because getAllNeuralNetDataSQL reads a column named data.
	 */
	public ArrayList<AFneuralNetData> getAllStWildcardSearchList_REST(String name, int length) {
		if (ServiceCyveLix.SysIsNodeJSDB()) {					
			return remoteREST.getAllStWildcardNameList_REST(NNTable, "name: {$regex: " + "'^" + name + "'" + "}", length, remoteURL);
		} else {			
			String sql = "select *, weight as data from neuralnet where name like" + " '%"
					+ name + "%' order by updatedatel desc";
			sql = ServiceCyveLix.getSQLLengh(sql, length);
			return getAllNeuralNetDataSQL(sql);
		}		
	}

	/**
	 * Lists the distinct names in neuralnet, or null if the query fails.
	 */
	public ArrayList<String> getAllNeuralNetUniqueNameList() {
		if (ServiceCyveLix.SysIsNodeJSDB())
			return remoteREST.getAllUniqueNameList_REST(NNTable, "name", remoteURL);
		String sqlCMD = "select DISTINCT name as name from neuralnet";
		return getAllNameSQL(sqlCMD);
	}

	/**
	 * Returns the name when exactly one neuralnet row matches, else null. Since name is unique,
	 * null means a missing row or a failed query (getAllNameNNSQL returns null after its retries).
	 * The REST route returns whatever remoteREST.getAllUniqueNameList gives.
	 */
	public String getNeuralNetName0(String name) {
		if (ServiceCyveLix.SysIsNodeJSDB())
			return remoteREST.getAllUniqueNameList(NNTable, name, remoteURL);
		String sql = "select name as name from neuralnet where name='" + name
				+ "'";

		ArrayList entries = getAllNameNNSQL(sql);
		if (entries != null && entries.size() == 1) {
			return (String) entries.get(0);
		}
		return null;
	}
	
	/**
	 * neuralnet1 version of getNeuralNetName0.
	 */
	public String getNeuralNetName1(String name) {
		if (ServiceCyveLix.SysIsNodeJSDB())
			return remoteREST.getAllUniqueNameList(NN_1Table, name, remoteURL);
		String sql = "select name as name from neuralnet1 where name='" + name
				+ "'";

		ArrayList entries = getAllNameNNSQL(sql);
		if (entries != null && entries.size() == 1) {
			return (String) entries.get(0);
		}
		return null;
	}

	/**
	 * Fetches rows of any neural-net table by id. first is placed unquoted into the SQL, so it
	 * must be numeric text; REST uses an "id,<first>" selector. Returns null if the SQL read
	 * fails.
	 */
	public ArrayList<AFneuralNet> getAllNNDBArrayById(String tableName, String first) {
		if (ServiceCyveLix.SysIsNodeJSDB())
			return remoteREST.getNNByCmd_REST(tableName, "id," + first, "", remoteURL);
		String sql = "select * from " + tableName + " where id = " + first;
		return getAllNeuralNetDBSQL(sql);
	}
	
	/**
	 * Reads an inclusive id range in ascending id order. REST receives the range as a second
	 * argument of comma-separated field, operator and value groups: "id,$gte,first,id,$lte,last".
	 * Example: first "10" and last "19" give where id >= 10 and id <= 19, up to ten rows.
	 */
	public ArrayList<AFneuralNet> getAllNNDBArrayByIdRange(String tableName, String first, String last) {
		if (ServiceCyveLix.SysIsNodeJSDB())
			return remoteREST.getNNByCmd_REST(tableName, "",
					"id" + "," + "$gte" + "," + first + "," + "id" + ","
							+ "$lte" + "," + last, remoteURL);
		else {
			String sql = "select * from " + tableName + " where id >= " + first + " and id <= " + last + " order by id asc";
			return getAllNeuralNetDBSQL(sql);
		}
	}

	/**
	 * Turns any exception from getAllNeuralNetSQL into null. That helper already retries and
	 * returns null itself, so callers must treat null as failure.
	 */
	private ArrayList<AFneuralNet> getAllNeuralNetDBSQL(String sql) {
		try {
			return getAllNeuralNetSQL(sql);
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Reads by id through the AFneuralNetData mapper, which needs a column named data; a table
	 * with that column, such as comdata, maps directly.
	 */
	public ArrayList<AFneuralNetData> getAllSysMsgDBArrayById(String tableName, String first) {
		if (ServiceCyveLix.SysIsNodeJSDB())
			return remoteREST.getNNdataByCmd_REST(tableName, "id," + first, "", remoteURL);
		String sql = "select * from " + tableName + " where id = " + first;
		return getAllNeuralNetDataSQL(sql);
	}

	/**
	 * Maps rows to AFneuralNetData and turns every # in data back into a double quote, undoing the
	 * swap done on write by insertComDataSQL and updateComDataSQL. Unlike the other read helpers
	 * it has no retry loop: one local failure logs and returns null. The remote MySQL route
	 * returns whatever remoteDB gives, or null on exception.
	 */
	private ArrayList getAllNeuralNetDataSQL(String sql) {
		if (ServiceCyveLix.SysCheckCallRemoteMysql()) {
			try {
				return remoteDB.getAllNeuralNetDataSqlRemoteDB_RemoteMysql(sql,
																	remoteURL);
			} catch (Exception e) {
				return null;
			}
		}

		try {
			return (ArrayList) getJdbcTemplate().query(sql, new RowMapper() {
				public AFneuralNetData mapRow(ResultSet rs, int rowNum)
						throws SQLException {
					AFneuralNetData nn = new AFneuralNetData();
					nn.setId(rs.getInt("id"));
					nn.setName(rs.getString("name"));
					nn.setRefname(rs.getString("refname"));
					nn.setStatus(rs.getInt("status"));
					nn.setType(rs.getInt("type"));
					String stData = rs.getString("data");
					stData = StringTag.replaceAll("#", "\"", stData);
					nn.setData(stData);
					nn.setUpdatedatel(rs.getLong("updatedatel"));
					// updatedatedisplay is rebuilt from updatedatel rather than read from the date
					// column, so the two always agree in the returned object.
					nn.setUpdatedatedisplay(new Date(nn.getUpdatedatel()));
					return nn;
				}
			});
		} catch (Exception e) {
			logger.info("> getAllNeuralNetDataSQL exception " + e.getMessage());
			return null;
		}
	}
	
	/**
	 * Reads an inclusive id range, ascending, through the data mapper; it uses the same REST range
	 * format as getAllNNDBArrayByIdRange.
	 */
	public ArrayList<AFneuralNetData> getAllNNdataDBArrayByIdRange(String tableName, String first, String last) {
		if (ServiceCyveLix.SysIsNodeJSDB())
			return remoteREST.getNNdataByCmd_REST(tableName, "",
					"id" + "," + "$gte" + "," + first + "," + "id" + ","
							+ "$lte" + "," + last, remoteURL);
		else {
			String sql = "select * from " + tableName + " where id >= " + first + " and id <= " + last + " order by id asc";
			return getAllNeuralNetDataSQL(sql);
		}
	}

	/**
	 * Deletes all comdata rows with this name. Names in comdata are not unique, so this may remove
	 * many rows.
	 */
	public int deleteComData(String name) {
		try {
			if (ServiceCyveLix.SysIsNodeJSDB()) {
				return remoteREST.deleteCmd_REST(ComdataTable, "name," + name,
																remoteURL);

			} else {
				String deleteSQL = "delete from comdata where name='" + name
						+ "'";
				return processUpdateDB(deleteSQL);
			}
		} catch (Exception e) {
			logger.info("> deleteComData exception " + e.getMessage());
			return 0;
		}
	}

	/**
	 * Deletes only the rows with this name that are older than updatedatel, keeping newer ones.
	 * Example: with rows at 100, 200 and 300 and updatedatel 250, the rows at 100 and 200 are
	 * removed. REST gets the extra condition as "updatedatel,$lt,<value>".
	 */
	public int deleteComDataByUpdatedatel(String name, long updatedatel) {
		try {
			if (ServiceCyveLix.SysIsNodeJSDB()) {
				return remoteREST.deleteCmdParm2_REST(ComdataTable, "name," + name,
																	"updatedatel" + "," + "$lt" + "," + updatedatel,
														remoteURL);

			} else {
				String deleteSQL = "delete from comdata where name='" + name
						+ "'";
				deleteSQL = deleteSQL + " and updatedatel < " + updatedatel;
				return processUpdateDB(deleteSQL);
			}
		} catch (Exception e) {
			logger.info("> deleteComDataByUpdatedatel exception "
					+ e.getMessage());
			return 0;
		}
	}

	/**
	 * Runs the same statement as deleteComData.
	 */
	public int deleteComDataObjByName(String name) {
		try {
			if (ServiceCyveLix.SysIsNodeJSDB()) {
				return remoteREST.deleteCmd_REST(ComdataTable, "name," + name,
																remoteURL);

			} else {
				String deleteSQL = "delete from comdata where name='" + name
						+ "'";
				return processUpdateDB(deleteSQL);
			}
		} catch (Exception e) {
			logger.info("> deleteComDataObjByName exception " + e.getMessage());
			return 0;
		}
	}

	/**
	 * Only the SQL path sits inside the try, so an exception from the REST call reaches the caller
	 * instead of becoming 0.
	 */
	public int deleteComDataObjById(int id) {
		if (ServiceCyveLix.SysIsNodeJSDB()) {
			return remoteREST.deleteCmd_REST(ComdataTable, "id," + id,
																remoteURL);

		} else {
			String deleteSQL = "delete from comdata where id=" + id;
			try {
				return processUpdateDB(deleteSQL);
			} catch (Exception e) {
				logger.info("> deleteComDataObjById exception " + e.getMessage());
				return 0;
			}
		}
	}

	/**
	 * Empties comdata by dropping and recreating it, as deleteNeuralNet0Table does for neuralnet.
	 * In PostgreSQL the drop also removes the owned comdIdSeq, so the sequence can be created
	 * again.
	 */
	public int deleteComDataTable() {
		try {
			if (ServiceCyveLix.SysIsNodeJSDB()) {
				remoteREST.restDB_REST(ComdataTable, remoteURL);
				return 1;
			} else {
				processExecuteDB("drop table if exists comdata");
				if (ServiceCyveLix.SysIsPGSQLDB()) {
					processExecuteDB("CREATE SEQUENCE comdIdSeq");
					processExecuteDB("create table comdata (id int not null primary key DEFAULT NEXTVAL('comdIdSeq'), "
							+ "name varchar(255) not null, refname varchar(255) not null, status int not null, type int not null, "
							+ "data text, "
							+ "updatedatedisplay date, updatedatel bigint not null)");
					processExecuteDB("ALTER SEQUENCE comdIdSeq OWNED BY comdata.id");
				} else
					processExecuteDB("create table comdata "
							+ "(id int(10) not null auto_increment,"
							+ " name varchar(255) not null, "
							+ "refname varchar(255) not null, status int(10) not null, type int(10) not null, "
							+ "data text, "
							+ "updatedatedisplay date, updatedatel bigint(20) not null, "
							+ "primary key (id))");
			}
		} catch (Exception e) {
			return 0;
		}

		return 1;
	}

	/**
	 * Returns the rows for a name, newest first; getSQLLengh applies length on SQL, and REST
	 * receives length directly. Returns null once the read helper's retries are used up.
	 */
	public ArrayList<AFcomData> getComDataObj(String name, int length) {
		if (ServiceCyveLix.SysIsNodeJSDB())
			return remoteREST.getComDataObjCmd_REST(ComdataTable, "name," + name,
																length, remoteURL);

		String sql = "select * from comdata where name='" + name
				+ "' order by updatedatel desc";
		sql = ServiceCyveLix.getSQLLengh(sql, length);
		return getAllComDataSQL(sql);
	}
	
	/**
	 * Same as getComDataObj, but keyed on refname.
	 */
	public ArrayList<AFcomData> getComDataObjByRef(String ref, int length) {
		if (ServiceCyveLix.SysIsNodeJSDB())
			return remoteREST.getComDataObjCmd_REST(ComdataTable, "refname," + ref,
																length, remoteURL);

		String sql = "select * from comdata where refname='" + ref
				+ "' order by updatedatel desc";
		sql = ServiceCyveLix.getSQLLengh(sql, length);
		return getAllComDataSQL(sql);
	}
	
	/**
	 * Filters on name and type. REST gets "name,<name>,type,<type>" with length 0, and the SQL has
	 * no length limit.
	 */
	public ArrayList<AFcomData> getComDataObjByNameType(String name, int type) {
		if (ServiceCyveLix.SysIsNodeJSDB())
			return remoteREST.getComDataObjCmd_REST(ComdataTable, "name,"
					+ name
					+ "," + "type" + "," + type, 0, remoteURL);

		String sql = "select * from comdata where name='" + name
				+ "' and type=" + type + " order by updatedatel desc";
		return getAllComDataSQL(sql);
	}

	/**
	 * REST is passed length 1. The SQL compares id with a quoted value and orders the result
	 * newest first.
	 */
	public ArrayList<AFcomData> getComDataObjById(int id) {
		if (ServiceCyveLix.SysIsNodeJSDB())
			return remoteREST.getComDataObjCmd_REST(ComdataTable, "id," + id,
																1, remoteURL);

		String sql = "select * from comdata where id='" + id
				+ "' order by updatedatel desc";
		return getAllComDataSQL(sql);
	}
	
	/**
	 * Matches both name and refname, newest first; REST gets the two pairs joined into one
	 * selector string.
	 */
	public ArrayList<AFcomData> getComDataObjByNameRef(String name, String refname) {
		if (ServiceCyveLix.SysIsNodeJSDB())
			return remoteREST.getComDataObjCmd_REST(ComdataTable, "name," + name + ","
																+ "refname" + "," + refname,
																0, remoteURL);

		String sql = "select * from comdata where name='" + name
				+ "' and refname='" + refname
				+ "' order by updatedatel desc";
		return getAllComDataSQL(sql);
	}
	
	/**
	 * Returns all rows for a refname, newest first, with no length limit.
	 */
	public ArrayList<AFcomData> getComDataObjByRefN(String refname) {
		if (ServiceCyveLix.SysIsNodeJSDB())
			return remoteREST.getComDataObjCmd_REST(ComdataTable, "refname" + "," + refname,
																0, remoteURL);

		String sql = "select * from comdata where refname='" + refname
				+ "' order by updatedatel desc";
		return getAllComDataSQL(sql);
	}

	/**
	 * Lists the distinct comdata names, or null if the query fails.
	 */
	public ArrayList<String> getAllComDataUniqueNameList() {		
		if (ServiceCyveLix.SysIsNodeJSDB())
			return remoteREST.getAllUniqueNameList_REST(ComdataTable, "name", remoteURL);
		String sqlCMD = "select DISTINCT name as name from comdata";
		return getAllNameSQL(sqlCMD);
	}

	/**
	 * Makes a single attempt: a local failure logs and returns null. getAllNameNNSQL uses the same
	 * mapper but retries.
	 */
	private ArrayList getAllNameSQL(String sql) {
		if (ServiceCyveLix.SysCheckCallRemoteMysql()) {
			try {
				return remoteDB.getAllNameSqlRemoteDB_RemoteMysql(sql,
																	remoteURL);
			} catch (Exception e) {
				return null;
			}
		}

		try {
			return (ArrayList) getJdbcTemplate().query(sql, new RowMapper() {
				public String mapRow(ResultSet rs, int rowNum)
						throws SQLException {
					return rs.getString("name");
				}
			});
		} catch (Exception e) {
			logger.info("> getAllNameSQL exception " + e.getMessage());
			return null;
		}
	}

	/**
	 * Builds delete-by-id text for a ComDataObj, for batching through updateSQLArrayList; empty
	 * under REST.
	 */
	public static String deleteComDataObjSQL(String table, ComDataObj newN) {
		if (ServiceCyveLix.SysIsNodeJSDB())
			return "";
		return "delete from " + table + " where id=" + newN.getId();
	}
	
	public static String deleteComDataSQL(String table, AFcomData newN) {
		if (ServiceCyveLix.SysIsNodeJSDB())
			return "";
		return "delete from " + table + " where id=" + newN.getId();
	}

	/**
	 * Swaps every double quote in data for # before embedding it, so the JSON string value carries
	 * no raw double quotes; the readers swap them back. Example: data {"a":1} is stored as
	 * {#a#:1}. Like insertNeuralNetSQL, it inserts the explicit id and sets updatedatedisplay on
	 * the passed object from updatedatel.
	 */
	public static String insertComDataSQL(String table, AFcomData newN) {
		String dataSt = newN.getData();
		dataSt = StringTag.replaceAll("\"","#",dataSt);
		newN.setUpdatedatedisplay(new Date(newN.getUpdatedatel()));
		if (ServiceCyveLix.SysIsNodeJSDB()) {
			return "{\"name\":" + "\"" + newN.getName() + "\"" + ","
					+ "\"refname\":" + "\"" + newN.getRefname() + "\"" + "," 
					+ "\"status\":" + newN.getStatus() + ","
					+ "\"type\":" + newN.getType() + ","
					+ "\"data\":" + "\""
					+ dataSt + "\"" + ","
					+ "\"updatedatedisplay\":" + "\""
					+ newN.getUpdatedatedisplay() + "\"" + "," 
					+ "\"updatedatel\":" + newN.getUpdatedatel() + "," 
					+ "\"id\":" + newN.getId()
					+ "}";
		}
		return "insert into " + table
				+ " (name, refname, status, type, data, updatedatedisplay, updatedatel, id) "
				+ "VALUES ('" + newN.getName() + "','" + newN.getRefname() + "'," + newN.getStatus() + ","
				+ newN.getType() + ",'"
				+ dataSt + "','"
				+ newN.getUpdatedatedisplay() + "'," + newN.getUpdatedatel()
				+ "," + newN.getId() + ")";
	}
	
	/**
	 * Applies the same # swap as insertComDataSQL and rewrites all columns of the row with the
	 * object's id. It returns SQL under every backend.
	 */
	public static String updateComDataSQL(String table, AFcomData newC) {
		String dataSt = newC.getData();
		dataSt = StringTag.replaceAll("\"","#",dataSt);
		newC.setUpdatedatedisplay(new Date(newC.getUpdatedatel()));
		return "update " + table + " set name='" + newC.getName()
				+ "',refname='" + newC.getRefname() + "',status=" + newC.getStatus()
				+ ",type=" + newC.getType() + ",data='" + dataSt
				+ "',updatedatedisplay='" + newC.getUpdatedatedisplay()
				+ "',updatedatel=" + newC.getUpdatedatel() + " where id="
				+ newC.getId();
	}

	/**
	 * Inserts a comdata row with a new id, deriving updatedatedisplay from updatedatel. Unlike
	 * insertComDataSQL, data is embedded as given without the quote-to-# swap, while the readers
	 * still turn any # into a double quote.
	 */
	public int insertComDataObject(String name, String refname, int status, int type, String data, long updatedatel) {
		try {
			if (ServiceCyveLix.SysIsNodeJSDB()) {
				String insertStr = "{\"name\":" + "\"" + name + "\"" + ","
						+ "\"refname\":" + "\"" + refname + "\"" + "," 
						+ "\"status\":" + status + "," 
						+ "\"type\":" + type + "," 
						+ "\"data\":" + "\""
						+ data + "\"" + "," + "\"updatedatedisplay\":" + "\""
						+ new Date(updatedatel) + "\""
						+ "," + "\"updatedatel\":" + updatedatel + "}";

				return remoteREST.insertObjectCmd_REST(ComdataTable, insertStr,
																remoteURL);

			} else {
				String sqlCMD = "insert into comdata "
						+ "(name, refname, status, type, data, updatedatedisplay, updatedatel)"
						+ " VALUES ('" + name + "','" + refname
						+ "'," + status + "," + type + ",'" + data
						+ "','" + new Date(updatedatel) + "'," + updatedatel
						+ ")";

				return processUpdateDB(sqlCMD);
			}
		} catch (Exception e) {
			logger.info("> insertComDataObject exception " + name + " - "
					+ e.getMessage());
			return 0;
		}
	}

	
	/**
	 * Changes only the status of one comdata row, by id.
	 */
	public int updateComDataStatusById(int id, int status) {
		try {
			if (ServiceCyveLix.SysIsNodeJSDB()) {
				String insertStr = "{\"status\":" + status + "}";
				return remoteREST.updateCmd_REST(ComdataTable, "id," + id, insertStr,
																remoteURL);
			} else {
				String sqlCMD = "update comdata set status=" + status + " where id =" + id;
				return processUpdateDB(sqlCMD);
			}				
		} catch (Exception e) {
			logger.info("> updateComDataStatusById exception " + id + " - "
					+ e.getMessage());
			return 0;
		}
	}
	
	/**
	 * Replaces data by id as given, with no quote-to-# swap, and leaves the timestamps unchanged.
	 */
	public int updateComDataById(int id, String data) {
		try {
			if (ServiceCyveLix.SysIsNodeJSDB()) {
				String insertStr = "{\"data\":" + "\"" + data + "\"" + "}";
				return remoteREST.updateCmd_REST(ComdataTable, "id," + id, insertStr,
																remoteURL);
			} else {
				String sqlCMD = "update comdata set data='" + data + "' where id =" + id;
				return processUpdateDB(sqlCMD);
			}				
		} catch (Exception e) {
			logger.info("> updateComDataById exception " + id + " - "
					+ e.getMessage());
			return 0;
		}
	}
	
	/**
	 * Changes only the refname of one comdata row, by id.
	 */
	public int updateComDataRefNameById(int id, String refname) {
		try {
			if (ServiceCyveLix.SysIsNodeJSDB()) {
				String insertStr = "{\"refname\":" + "\"" + refname + "\"" + "}";
				return remoteREST.updateCmd_REST(ComdataTable, "id," + id, insertStr,
																remoteURL);
			} else {
				String sqlCMD = "update comdata set refname='" + refname + "' where id =" + id;
				return processUpdateDB(sqlCMD);
			}				
		} catch (Exception e) {
			logger.info("> updateComDataRefNameById exception " + id + " - "
					+ e.getMessage());
			return 0;
		}
	}

	
	/**
	 * The SQL route reads the cpdata table, which initSysMsgDB does not create. The REST route
	 * queries ComdataTable with a name and type selector and length 0.
	 */
	public ArrayList<AFcpData> getCpDataObjByNameType(String name, int type) {
		if (ServiceCyveLix.SysIsNodeJSDB())
			return remoteREST.getCpDataObjCmd_REST(ComdataTable, "name," + name + ","
																+ "type" + "," + type,
																0, remoteURL);

		String sql = "select * from cpdata where name='" + name
				+ "' and type=" + type + " order by updatedatel desc";
		return getAllCpDataSQL(sql);
	}
	 
	/**
	 * REST is passed length 1. The SQL matches id as a quoted value in cpdata, newest first.
	 */
	public ArrayList<AFcpData> getCpDataObjById(int id) {
		if (ServiceCyveLix.SysIsNodeJSDB())
			return remoteREST.getCpDataObjCmd_REST(ComdataTable, "id," + id,
																1, remoteURL);

		String sql = "select * from cpdata where id='" + id
				+ "' order by updatedatel desc";
		return getAllCpDataSQL(sql);
	}
	
	/**
	 * Matches name and refname in cpdata, newest first. REST gets both pairs in one selector.
	 */
	public ArrayList<AFcpData> getCpDataObjByNameRef(String name, String refname) {
		if (ServiceCyveLix.SysIsNodeJSDB())
			return remoteREST.getCpDataObjCmd_REST(ComdataTable, "name," + name + ","
																+ "refname" + "," + refname,
																0, remoteURL);

		String sql = "select * from cpdata where name='" + name
				+ "' and refname='" + refname
				+ "' order by updatedatel desc";
		return getAllCpDataSQL(sql);
	}
	
	/**
	 * Uses remoteDB when remote MySQL is on. Otherwise it tries getAllNeuralNetSQLProcess up to
	 * seven times, calling AFSleep1Sec with 5*(ic+1) after each failure (5, 10, ... 35, 140 in
	 * all). An eighth attempt follows, and its failure is logged and returns null. Exceptions
	 * inside the loop are dropped without logging their message.
	 */
	private ArrayList getAllNeuralNetSQL(String sql) {
		if (ServiceCyveLix.SysCheckCallRemoteMysql()) {
			try {
				return remoteDB.getAllNeuralNetSqlRemoteDB_RemoteMysql(sql,
																	remoteURL);
			} catch (Exception e) {
				return null;
			}
		}

		for (int ic = 0; ic < 7; ic++) {
			try {
				return getAllNeuralNetSQLProcess(sql);
			} catch (Exception e) {
			}
			ServiceCyveLix.AFSleep1Sec(5 * (ic + 1));
			logger.info("getAllNeuralNetSQL Rety " + (ic + 1));
		}

		try {
			return getAllNeuralNetSQLProcess(sql);
		} catch (Exception e) {
			logger.info("> getAllNeuralNetSQL exception " + e.getMessage());
			return null;
		}
	}

	/**
	 * Makes one query attempt. Exceptions propagate so the retry loop in getAllNeuralNetSQL can
	 * catch them. Maps neural-net rows, including the weight column.
	 */
	private ArrayList getAllNeuralNetSQLProcess(String sql) throws Exception {
			
			return (ArrayList) getJdbcTemplate().query(sql, new RowMapper() {
						public AFneuralNet mapRow(ResultSet rs, int rowNum)
								throws SQLException {
							AFneuralNet nn = new AFneuralNet();
							nn.setId(rs.getInt("id"));
							nn.setName(rs.getString("name"));
							nn.setRefname(rs.getString("refname"));					
							nn.setStatus(rs.getInt("status"));
							nn.setType(rs.getInt("type"));
							nn.setWeight(rs.getString("weight"));
							nn.setUpdatedatel(rs.getLong("updatedatel"));
							nn.setUpdatedatedisplay(new Date(nn.getUpdatedatel()));
							return nn;
						}
					});
		}

	/**
	 * Returns the neuralnet row for name only when exactly one row comes back; a missing row or a
	 * failed read gives null.
	 */
	public AFneuralNet getNeuralNetObjWeight0(String name) {
		if (ServiceCyveLix.SysIsNodeJSDB())
			return remoteREST.getNeuralNetObjWeightCmd_REST(NNTable, "name," + name,
																	remoteURL);

		String sql = "select * from neuralnet where name='"
				+ name + "'";

		ArrayList entries = getAllNeuralNetSQL(sql);
		if (entries != null && entries.size() == 1) {
			return (AFneuralNet) entries.get(0);
		}
		return null;
	}
	
	/**
	 * neuralnet1 version of getNeuralNetObjWeight0.
	 */
	public AFneuralNet getNeuralNetObjWeight1(String name) {
		if (ServiceCyveLix.SysIsNodeJSDB())
			return remoteREST.getNeuralNetObjWeightCmd_REST(NN_1Table, "name," + name,
																	remoteURL);

		String sql = "select * from neuralnet1 where name='"
				+ name + "'";

		ArrayList entries = getAllNeuralNetSQL(sql);
		if (entries != null && entries.size() == 1) {
			return (AFneuralNet) entries.get(0);
		}
		return null;
	}

	/**
	 * Runs the statements in order and stops at the first one that throws, returning false.
	 * Statements before it stay applied, since nothing here wraps them in a transaction. Each runs
	 * through processExecuteDB, so each local statement gets the execute retry loop.
	 */
	private boolean ExecuteSQLArrayList(ArrayList SQLTran) {
		String SQL = "";
		try {
			for (int i = 0; i < SQLTran.size(); i++) {
				SQL = (String) SQLTran.get(i);
				logger.info("> ExecuteSQLArrayList " + SQL);
				processExecuteDB(SQL);
			}
		} catch (Exception e) {
			logger.info("> ExecuteSQLArrayList exception " + e.getMessage());
			return false;
		}
		return true;
	}

	/**
	 * Runs a batch of prepared statements, such as those from insertNeuralNetSQL or
	 * insertComDataSQL, on the active route. Under REST the table and list are sent together.
	 * Locally each statement goes through the update retry loop; the first one that still fails
	 * stops the batch and returns 0, and earlier statements are kept.
	 */
	public int updateSQLArrayList(String table, ArrayList SQLTran) {
		if (ServiceCyveLix.SysIsNodeJSDB())
			return remoteREST.updateSQLInfoArrayList_REST(table, SQLTran, remoteURL);

		// Remote MySQL receives the whole list in one call, so the local per-statement retries and
		// pauses do not apply. A relay result of 0 maps to 0, anything else to 1.
		if (ServiceCyveLix.SysCheckCallRemoteMysql()) {
			int ret = remoteDB.getExecuteRemoteListDB_Mysql(SQLTran, remoteURL);
			if (ret == 0)
				return 0;
			return 1;
		}
		try {
			for (int i = 0; i < SQLTran.size(); i++) {
				String SQL = (String) SQLTran.get(i);
				updategetJdbcTemplateDB(SQL);
				// Pauses after the statements at indexes 0, 100, 200 and so on. A batch of 250
				// statements pauses three times, on top of the pauses in getJdbcTemplate.
				if (i % 100 == 0) {
					ServiceCyveLix.AFSleep();
				}
			}
		} catch (Exception e) {
			logger.info("> UpdateSQLlList exception " + e.getMessage());
			return 0;

		}
		return 1;
	}
	// General Comdata area ---------------------------------------

	private ArrayList getAllComDataSQL(String sql) {
		// Uses the same routing and eight-attempt retry pattern as getAllNeuralNetSQL, mapping
		// rows to AFcomData. The final failure log includes the SQL text.
		if (ServiceCyveLix.SysCheckCallRemoteMysql()) {
			try {
				return remoteDB.getAllComDataSqlRemoteDB_RemoteMysql(sql,
																	remoteURL);
			} catch (Exception e) {
				return null;
			}
		}

		for (int ic = 0; ic < 7; ic++) {
			try {
				return getAllComDataSQLProcess(sql);
			} catch (Exception e) {
			}
			ServiceCyveLix.AFSleep1Sec(5 * (ic + 1));
			logger.info("getAllComDataSQL Rety " + (ic + 1));
		}

		try {
			return getAllComDataSQLProcess(sql);
		} catch (Exception e) {
			logger.info("> getAllComDataSQL exception " + sql
					+ " - " + e.getMessage());
			return null;
		}
	}

	/**
	 * Makes one attempt. The RowMapper turns # back into double quotes in data and rebuilds
	 * updatedatedisplay from updatedatel.
	 */
	private ArrayList getAllComDataSQLProcess(String sql) {
		return (ArrayList) getJdbcTemplate().query(sql, new RowMapper() {
			public AFcomData mapRow(ResultSet rs, int rowNum)
					throws SQLException {
				AFcomData comData = new AFcomData();
				comData.setId(rs.getInt("id"));
				comData.setName(rs.getString("name"));
				comData.setRefname(rs.getString("refname"));
				comData.setStatus(rs.getInt("status"));
				comData.setType(rs.getInt("type"));
				String stData = rs.getString("data");
				stData = StringTag.replaceAll("#", "\"", stData);
				comData.setData(stData);
				comData.setUpdatedatel(rs.getLong("updatedatel"));
				comData.setUpdatedatedisplay(new Date(comData.getUpdatedatel()));
				return comData;
			}
		});
	}
	
	/**
	 * Uses the same routing and eight-attempt retry pattern, for AFcpData rows.
	 */
	private ArrayList getAllCpDataSQL(String sql) {
		if (ServiceCyveLix.SysCheckCallRemoteMysql()) {
			try {
				return remoteDB.getAllCpDataSqlRemoteDB_RemoteMysql(sql,
																	remoteURL);
			} catch (Exception e) {
				return null;
			}
		}

		for (int ic = 0; ic < 7; ic++) {
			try {
				return getAllCpDataSQLProcess(sql);
			} catch (Exception e) {
			}
			ServiceCyveLix.AFSleep1Sec(5 * (ic + 1));
			logger.info("getAllCpDataSQL Rety " + (ic + 1));
		}

		try {
			return getAllCpDataSQLProcess(sql);
		} catch (Exception e) {
			logger.info("> getAllCpDataSQL exception " + sql
					+ " - " + e.getMessage());
			return null;
		}
	}

	/**
	 * Uses the same mapping as getAllComDataSQLProcess, into AFcpData, including the #-to-quote
	 * swap on data.
	 */
	private ArrayList getAllCpDataSQLProcess(String sql) {
		return (ArrayList) getJdbcTemplate().query(sql, new RowMapper() {
			public AFcpData mapRow(ResultSet rs, int rowNum)
					throws SQLException {
				AFcpData cpData = new AFcpData();
				cpData.setId(rs.getInt("id"));
				cpData.setName(rs.getString("name"));
				cpData.setRefname(rs.getString("refname"));
				cpData.setStatus(rs.getInt("status"));
				cpData.setType(rs.getInt("type"));
				String stData = rs.getString("data");
				stData = StringTag.replaceAll("#", "\"", stData);
				cpData.setData(stData);
				cpData.setUpdatedatel(rs.getLong("updatedatel"));
				cpData.setUpdatedatedisplay(new Date(cpData.getUpdatedatel()));
				return cpData;
			}
		});
	}
	
	/**
	 * Reads by id from any table through the AFcpData mapper, which needs a data column.
	 */
	public ArrayList<AFcpData> getAllCpdataDBArrayById(String tableName, String first) {
		if (ServiceCyveLix.SysIsNodeJSDB())
			return remoteREST.getCpdataByCmd_REST(tableName, "id," + first, "", remoteURL);
		String sql = "select * from " + tableName + " where id = " + first;
		return getAllCpDataSQL(sql);
	}
	
	/**
	 * Reads an inclusive id range, ascending, through the AFcpData mapper. REST uses the same
	 * range selector as the other range reads.
	 */
	public ArrayList<AFcpData> getAllCpdataDBArrayByIdRange(String tableName, String first, String last) {
		if (ServiceCyveLix.SysIsNodeJSDB())
			return remoteREST.getCpdataByCmd_REST(tableName, "",
					"id" + "," + "$gte" + "," + first + "," + "id" + ","
							+ "$lte" + "," + last, remoteURL);
		else {
			String sql = "select * from " + tableName + " where id >= " + first + " and id <= " + last + " order by id asc";
			return getAllCpDataSQL(sql);
		}
	}
	
	/**
	 * Reads by id from any table through the AFcomData mapper.
	 */
	public ArrayList<AFcomData> getAllComdataDBArrayById(String tableName, String first) {
		if (ServiceCyveLix.SysIsNodeJSDB())
			return remoteREST.getComdataByCmd_REST(tableName, "id," + first, "", remoteURL);
		String sql = "select * from " + tableName + " where id = " + first;
		return getAllComDataSQL(sql);
	}
	
	/**
	 * Reads an inclusive id range, ascending, through the AFcomData mapper.
	 */
	public ArrayList<AFcomData> getAllComdataDBArrayByIdRange(String tableName, String first, String last) {
		if (ServiceCyveLix.SysIsNodeJSDB())
			return remoteREST.getComdataByCmd_REST(tableName, "",
					"id" + "," + "$gte" + "," + first + "," + "id" + ","
							+ "$lte" + "," + last, remoteURL);
		else {
			String sql = "select * from " + tableName + " where id >= " + first + " and id <= " + last + " order by id asc";
			return getAllComDataSQL(sql);
		}
	}

	/**
	 * Name lookup with the eight-attempt retry pattern. getNeuralNetName0 and getNeuralNetName1
	 * get null from it only after all attempts fail or the remote call throws.
	 */
	private ArrayList getAllNameNNSQL(String sql) {
		if (ServiceCyveLix.SysCheckCallRemoteMysql()) {
			try {
				return remoteDB.getAllNameSqlRemoteDB_RemoteMysql(sql,
																	remoteURL);
			} catch (Exception e) {
				return null;
			}
		}

		for (int ic = 0; ic < 7; ic++) {
			try {
				return getAllNameNNSQLProcess(sql);
			} catch (Exception e) {
			}
			ServiceCyveLix.AFSleep1Sec(5 * (ic + 1));
			logger.info("getAllNameNNSQL Rety " + (ic + 1));
		}

		try {
			return getAllNameNNSQLProcess(sql);
		} catch (Exception e) {
			logger.info("> getAllNameNNSQL exception " + e.getMessage());
			return null;
		}
	}

	private ArrayList getAllNameNNSQLProcess(String sql) throws Exception {
		return (ArrayList) getJdbcTemplate().query(sql, new RowMapper() {
			public String mapRow(ResultSet rs, int rowNum) throws SQLException {
				return rs.getString("name");
			}
		});
	}
	
	/**
	 * Returns every id in table as strings, in ascending order of the column named by id; id is a
	 * column name here, not a value. Example: table "neuralnet" and id "id" give select id from
	 * neuralnet order by id asc. Uses the same retry pattern as the other reads.
	 */
	public ArrayList getAllIdNNSQL(String table, String id) {
		if (ServiceCyveLix.SysIsNodeJSDB())
			return remoteREST.getAllIdNNSQL(table, id, remoteURL);

		String sql = "select id from "+ table + " order by "+ id + " asc";
		if (ServiceCyveLix.SysCheckCallRemoteMysql()) {
			try {
				return remoteDB.getAllIdSqlRemoteDB_RemoteMysql(sql,
																	remoteURL);
			} catch (Exception e) {
				return null;
			}
		}

		for (int ic = 0; ic < 7; ic++) {
			try {
				return getAllIdNNSQLProcess(sql);
			} catch (Exception e) {
			}
			ServiceCyveLix.AFSleep1Sec(5 * (ic + 1));
			logger.info("getAllIdNNSQL Rety " + (ic + 1));
		}

		try {
			return getAllIdNNSQLProcess(sql);
		} catch (Exception e) {
			logger.info("> getAllIdNNSQL exception " + e.getMessage());
			return null;
		}
	}

	/**
	 * Reads the id column with getString, so numeric ids arrive as text.
	 */
	public ArrayList getAllIdNNSQLProcess(String sql) throws Exception {
		return (ArrayList) getJdbcTemplate().query(sql, new RowMapper() {
			public String mapRow(ResultSet rs, int rowNum) throws SQLException {
				return rs.getString("id");
			}
		});
	}

	// General support ---------------------------------------

	private int getCountRowsInTable(JdbcTemplate jdbcTemplate, String tableName)
			throws Exception {
		// Counts rows with a single query and no retry, letting exceptions through so initSysMsgDB
		// can treat a missing table as failure. The passed template was already fetched through
		// getJdbcTemplate, so its pauses have been paid. A null count becomes 0.
		if (ServiceCyveLix.SysCheckCallRemoteMysql()) {
			return remoteDB.getCountRowsRemoteDB_RemoteMysql(tableName, remoteURL);
		}
		Integer result = jdbcTemplate.queryForObject(
				"select count(0) from " + tableName, Integer.class);
		return (result != null ? result.intValue() : 0);
	}

	/**
	 * Runs a data-changing statement. Remote MySQL returns the relay's result; the local route
	 * returns 1 once updategetJdbcTemplateDB succeeds, whether or not any row changed. Exceptions
	 * pass to the caller.
	 */
	private int processUpdateDB(String sqlCMD) throws Exception {
		if (ServiceCyveLix.SysCheckCallRemoteMysql()) {
			return remoteDB.postExecuteRemoteDB_RemoteMysql(sqlCMD, remoteURL);
		} else {
			updategetJdbcTemplateDB(sqlCMD);
			return 1;
		}
	}

	/**
	 * Works like processUpdateDB but uses JdbcTemplate.execute, used here for DDL and drops, and
	 * discards the remote result.
	 */
	private void processExecuteDB(String sqlCMD) throws Exception {
		if (ServiceCyveLix.SysCheckCallRemoteMysql()) {
			remoteDB.postExecuteRemoteDB_RemoteMysql(sqlCMD, remoteURL);
			return;
		} else {
			execureJdbcTemplateDB(sqlCMD);
			return;
		}
	}

	/**
	 * Tries update seven times with AFSleep1Sec(5*(ic+1)) between attempts, then once more outside
	 * the loop so the last exception reaches the caller. Statements containing SELECT COUNT(0) or
	 * create table dummy skip the waits: the first failure breaks out and the final attempt runs
	 * at once, two tries in all.
	 */
	public void updategetJdbcTemplateDB(String sqlCMD) throws Exception {
		for (int ic = 0; ic < 7; ic++) {
			try {
				getJdbcTemplate().update(sqlCMD);
				return;
			} catch (Exception ex) {
				// The text is upper-cased for the count test and lower-cased for the create test,
				// so both matches ignore case; "select count(0)" and "CREATE TABLE DUMMYSYSMSG1"
				// both match.
				if (sqlCMD.toUpperCase()
						.indexOf("SELECT COUNT(0)") != -1
						|| sqlCMD.toLowerCase().indexOf(
								"create table dummy") != -1) {
					break;
				}
				ServiceCyveLix.AFSleep1Sec(5 * (ic + 1));
				logger.info("updategetJdbcTemplateDB Rety " + (ic + 1));
			} // end of try-catch

		}// end of for- loop
		// Reached only after the loop fails or breaks; the exception from this call is the one the
		// caller sees.
		getJdbcTemplate().update(sqlCMD);
		return;
	}

	/**
	 * Uses the same retry pattern as updategetJdbcTemplateDB, but with execute, for statements
	 * such as DROP, CREATE and ALTER. The same two kinds of statement fail fast, so creating
	 * dummysysmsg1 when it already exists errors after two tries rather than eight.
	 */
	public void execureJdbcTemplateDB(String sqlCMD) throws Exception {
		for (int ic = 0; ic < 7; ic++) {
			try {
				getJdbcTemplate().execute(sqlCMD);
				return;
			} catch (Exception ex) {
				if (sqlCMD.toUpperCase()
						.indexOf("SELECT COUNT(0)") != -1
						|| sqlCMD.toLowerCase().indexOf(
								"create table dummy") != -1) {
					break;
				}
				ServiceCyveLix.AFSleep1Sec(5 * (ic + 1));
				logger.info("execureJdbcTemplateDB Rety " + (ic + 1));
			} // end of try-catch

		}// end of for- loop
		getJdbcTemplate().execute(sqlCMD);
		return;
	}

}
