/*
 * Keeps billing rows in one SQL table through a JdbcTemplate that every instance shares, so
 * setDataSource must run before any other call, and the last call sets it for all instances.
 * initBillingDB builds the schema for PostgreSQL or for the other dialect. It treats the
 * dummybilling1 table as a marker that the schema exists, and restBillingDB and cleanBillingDB
 * drop that marker to force a rebuild. Reads go through queryBillingSQL and writes through
 * updateBillingSQL; both log a failure and turn it into null or 0 instead of throwing.
 */
package com.cyvelix.dbbilling;

import com.cyvelix.service.ServiceCyveLix;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lib.billing.model.BillingObj;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.logging.Logger;

import javax.sql.DataSource;

import org.springframework.jdbc.core.ArgumentPreparedStatementSetter;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.jdbc.support.KeyHolder;

public class BillingDB {
	protected static Logger logger = Logger.getLogger("BillingDB");
	/**
	 * Static, so it is shared by every instance. It is null until setDataSource runs, and any call
	 * made before that fails inside its try block and gives false, 0, -1 or null.
	 */
	private static JdbcTemplate jdbcTemplate;
	/**
	 * Only written to the log by initBillingDB; no connection is made with it.
	 */
	public static String remoteURL = "";

	private static final String DROP_DUMMY = "drop table if exists dummybilling1";
	private static final String SELECT_BILLING = "select * from billing where ";
	private static final String NEWEST_FIRST = " order by updatedatel desc";

	/**
	 * Reads columns by name, so every query handed to it must return these labels. payment and
	 * balance are read as float, updatedatedisplay as a date and updatedatel as a long.
	 */
	private static final RowMapper<BillingObj> billingMapper = new RowMapper<BillingObj>() {
		public BillingObj mapRow(ResultSet rs, int rowNum) throws SQLException {
			BillingObj billObj = new BillingObj();
			billObj.setId(rs.getInt("id"));
			billObj.setCustomerid(rs.getInt("customerid"));
			billObj.setAccountid(rs.getInt("accountid"));
			billObj.setName(rs.getString("name"));
			billObj.setType(rs.getInt("type"));
			billObj.setStatus(rs.getInt("status"));
			billObj.setSubstatus(rs.getInt("substatus"));
			billObj.setPayment(rs.getFloat("payment"));
			billObj.setBalance(rs.getFloat("balance"));
			billObj.setData(rs.getString("data"));
			billObj.setUpdatedatedisplay(rs.getDate("updatedatedisplay"));
			billObj.setUpdatedatel(rs.getLong("updatedatel"));
			return billObj;
		}
	};

	public BillingDB() {
	}

	public void setDataSource(DataSource dataSource, String URL) {
		jdbcTemplate = new JdbcTemplate(dataSource);
		remoteURL = URL;
	}

	/**
	 * Drops only the marker table, so the next initBillingDB finds it missing and drops and
	 * recreates billing, losing all its rows.
	 */
	public boolean restBillingDB() {
		try {
			jdbcTemplate.execute(DROP_DUMMY);
		} catch (Exception e) {
			logger.info("> restBillingDB Table exception " + e.getMessage());
			return false;
		}
		return true;
	}

	public boolean cleanBillingDB() {
		try {
			// With the marker dropped, initBillingDB rebuilds both tables. The drop after it
			// removes the new marker again, so the following initBillingDB rebuilds once more.
			jdbcTemplate.execute(DROP_DUMMY);
			if (initBillingDB() == -1)
				return false;

			jdbcTemplate.execute(DROP_DUMMY);
		} catch (Exception e) {
			logger.info("> cleanBillingDB Table exception " + e.getMessage());
			return false;
		}
		return true;
	}

	/**
	 * Returns 1 when the marker table exists, 0 after building the schema and -1 when a statement
	 * failed.
	 */
	public int initBillingDB() {
		logger.info(">>>>> initBillingDB Table creation URL:" + remoteURL);
		try {
			// Any failure of this count, such as a missing table, counts as no schema and leads to
			// the rebuild below.
			jdbcTemplate.queryForObject("select count(0) from dummybilling1", Integer.class);
			return 1;
		} catch (Exception e) {
			logger.info("> initBillingDB no dummybilling1, creating the tables");
		}

		try {
			ArrayList<String> sqlList = new ArrayList<String>();
			// The statements run in list order and the old tables go first. If one fails partway,
			// the statements before it stay applied and the method returns -1.
			sqlList.add(DROP_DUMMY);
			sqlList.add("drop table if exists billing");
			if (ServiceCyveLix.SysIsPGSQLDB()) {
				sqlList.add("drop sequence if exists billingidseq");
				sqlList.add("create table dummybilling1 (id int not null primary key)");
				sqlList.add("create sequence billingidseq");
				sqlList.add("create table billing (id int not null primary key default nextval('billingidseq'), "
						+ "customerid int not null, accountid int not null, name varchar(255) not null, "
						+ "type int not null, status int not null, substatus int not null, "
						+ "payment real not null, balance real not null, data text, "
						+ "updatedatedisplay date, updatedatel bigint not null)");
				// On PostgreSQL, tying the sequence to billing.id makes the sequence go away when
				// billing is dropped.
				sqlList.add("alter sequence billingidseq owned by billing.id");
			} else {
				sqlList.add("create table dummybilling1 (id int(10) not null auto_increment,"
						+ " primary key (id))");
				sqlList.add("create table billing (id int(10) not null auto_increment, "
						+ "customerid int(10) not null, accountid int(10) not null, name varchar(255) not null, "
						+ "type int(10) not null, status int(10) not null, substatus int(10) not null, "
						+ "payment float not null, balance float not null, data text, "
						+ "updatedatedisplay date, updatedatel bigint(20) not null, "
						+ "primary key (id))");
			}
			for (String sql : sqlList) {
				logger.info("> initBillingDB " + sql);
				jdbcTemplate.execute(sql);
			}
			logger.info("> initBillingDB Done");
		} catch (Exception e) {
			logger.info("> initBillingDB Table exception " + e.getMessage());
			return -1;
		}
		return 0;
	}

	/**
	 * Sets the next generated id to one above the largest id: a largest id of 41 gives 42, and an
	 * empty table gives 1. Returns 1, or 0 on failure.
	 */
	public int resetSeqId() {
		try {
			if (ServiceCyveLix.SysIsPGSQLDB()) {
				// setval with false as its third argument makes the next nextval return this exact
				// value rather than one more.
				jdbcTemplate.queryForObject(
						"select setval('billingidseq', coalesce(max(id), 0) + 1, false) from billing", Long.class);
			} else {
				// DDL takes no parameters; the value is the number just read, not caller input.
				Long nextId = jdbcTemplate.queryForObject("select coalesce(max(id), 0) + 1 from billing", Long.class);
				jdbcTemplate.execute("alter table billing auto_increment = " + nextId.longValue());
			}
		} catch (Exception e) {
			logger.info("> resetSeqId exception " + e.getMessage());
			return 0;
		}
		return 1;
	}

	// Raw SQL for copying the table ---------------------------------------

	public ArrayList<String> getAllIdSQL(String sql) {
		// Runs the caller's SQL unchanged and reads its id column as text, so the SQL must select
		// a column labelled id. Gives null on failure and an empty list when nothing matches.
		return queryBillingSQL(sql, new RowMapper<String>() {
			public String mapRow(ResultSet rs, int rowNum) throws SQLException {
				return rs.getString("id");
			}
		}, 0);
	}

	public String getAllBillingDBSQL(String sql) {
		try {
			// Null means the query failed; an empty result becomes an empty JSON array.
			ArrayList<BillingObj> entries = queryBillingSQL(sql, billingMapper, 0);
			if (entries == null)
				return null;
			return new ObjectMapper().writeValueAsString(entries);
		} catch (Exception e) {
			logger.info("> getAllBillingDBSQL exception " + e.getMessage());
			return null;
		}
	}

	/**
	 * Runs each element, which must be a String, as an update in list order. Returns 0 at the
	 * first failing statement, with the earlier ones already sent, and 1 when all of them ran.
	 */
	public int updateSQLArrayList(ArrayList SQLTran) {
		try {
			for (int i = 0; i < SQLTran.size(); i++) {
				jdbcTemplate.update((String) SQLTran.get(i));
			}
		} catch (Exception e) {
			logger.info("> updateSQLArrayList exception " + e.getMessage());
			return 0;
		}
		return 1;
	}

	// Insert and updates ---------------------------------------

	public int insertAccountBillingData(BillingObj billObj) {
		// id is left out so the database assigns it.
		String sql = "insert into billing (customerid, accountid, name, type, status, substatus, "
				+ "payment, balance, data, updatedatedisplay, updatedatel) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
		try {
			// Values bind by position, so their order must match the column list above.
			ArgumentPreparedStatementSetter values = new ArgumentPreparedStatementSetter(new Object[] {
					billObj.getCustomerid(), billObj.getAccountid(), billObj.getName(), billObj.getType(),
					billObj.getStatus(), billObj.getSubstatus(), billObj.getPayment(), billObj.getBalance(),
					billObj.getData(), billObj.getUpdatedatedisplay(), billObj.getUpdatedatel() });
			KeyHolder keyHolder = new GeneratedKeyHolder();
			jdbcTemplate.update(con -> {
				// Naming id as the generated column lets keyHolder receive the new row's id.
				PreparedStatement ps = con.prepareStatement(sql, new String[] { "id" });
				values.setValues(ps);
				return ps;
			}, keyHolder);
			Number id = keyHolder.getKey();
			// The new id, or 0, which is also the result of a failed insert.
			return (id != null ? id.intValue() : 0);
		} catch (Exception e) {
			logger.info("> insertAccountBillingData exception " + e.getMessage());
			return 0;
		}
	}

	public int updateAccountBillingStatusPaymentData(BillingObj billObj) {
		// Touches only the row with this id. Returns the number of rows changed, which is also 0
		// on failure.
		return updateBillingSQL("update billing set payment = ?, balance = ?, status = ?, data = ? where id = ?",
				billObj.getPayment(), billObj.getBalance(), billObj.getStatus(), billObj.getData(), billObj.getId());
	}

	public int updateAccountBillingStatus(BillingObj billObj) {
		return updateBillingSQL("update billing set status = ?, substatus = ? where id = ?",
				billObj.getStatus(), billObj.getSubstatus(), billObj.getId());
	}

	// Reads, newest first ---------------------------------------

	public ArrayList<BillingObj> getBillingObjByAccountIDType(int accountID, int type, int length) {
		// Newest first by updatedatel. A length above 0 caps the number of rows; 0 or less returns
		// them all.
		return queryBillingSQL(SELECT_BILLING + "accountid = ? and type = ?" + NEWEST_FIRST, billingMapper,
				length, accountID, type);
	}

	public ArrayList<String> getUniqueBillingNameList(int subStatus) {
		// Each name appears once, in alphabetical order, taken from rows with this substatus.
		return queryBillingSQL("select distinct name from billing where substatus = ? order by name",
				new RowMapper<String>() {
					public String mapRow(ResultSet rs, int rowNum) throws SQLException {
						return rs.getString("name");
					}
				}, 0, subStatus);
	}

	public ArrayList<BillingObj> getBillingObjByNameOnly(String name, int length) {
		return queryBillingSQL(SELECT_BILLING + "name = ?" + NEWEST_FIRST, billingMapper, length, name);
	}

	public ArrayList<BillingObj> getBillingObjByName(int accountID, String name, int length) {
		return queryBillingSQL(SELECT_BILLING + "accountid = ? and name = ?" + NEWEST_FIRST, billingMapper,
				length, accountID, name);
	}

	public ArrayList<BillingObj> getBillingObjByBillingID(int billingID) {
		// id is the primary key, so the list holds at most one row.
		return queryBillingSQL(SELECT_BILLING + "id = ?" + NEWEST_FIRST, billingMapper, 0, billingID);
	}

	public ArrayList<BillingObj> getAccountingByNameType(String name, int type, long begin, long end, int length) {
		// Both ends of the time range are inclusive.
		return queryBillingSQL(SELECT_BILLING + "name = ? and type = ? and updatedatel >= ? and updatedatel <= ?"
				+ NEWEST_FIRST, billingMapper, length, name, type, begin, end);
	}

	public ArrayList<BillingObj> getAccountingByTypeTime(int type, long begin, long end, int length) {
		return queryBillingSQL(SELECT_BILLING + "type = ? and updatedatel >= ? and updatedatel <= ?" + NEWEST_FIRST,
				billingMapper, length, type, begin, end);
	}

	public ArrayList<BillingObj> getAccountingByTypeId(int type, int id) {
		return queryBillingSQL(SELECT_BILLING + "type = ? and id = ?" + NEWEST_FIRST, billingMapper, 0, type, id);
	}

	// Removes, each giving the number of rows removed ---------------------------------------

	public int removeCustBilling(int custID) {
		// Each remover returns the number of rows deleted, which is 0 both when nothing matched
		// and when the statement failed.
		return updateBillingSQL("delete from billing where customerid = ?", custID);
	}

	public int removeAccountBilling(int accountID) {
		return updateBillingSQL("delete from billing where accountid = ?", accountID);
	}

	public int removeAccountBillingByID(int accountID, int billID) {
		return updateBillingSQL("delete from billing where accountid = ? and id = ?", accountID, billID);
	}

	public int removeAccountBillingByNameType(String name, int type) {
		return updateBillingSQL("delete from billing where name = ? and type = ?", name, type);
	}

	public int removeAccountBillingByNameID(String name, int id) {
		return updateBillingSQL("delete from billing where name = ? and id = ?", name, id);
	}

	public int removeAccountBillingByTypeTime(int type, long begin, long end) {
		// begin and end are both inclusive.
		return updateBillingSQL("delete from billing where type = ? and updatedatel >= ? and updatedatel <= ?",
				type, begin, end);
	}

	public int removeAccountBillingByType(int type) {
		return updateBillingSQL("delete from billing where type = ?", type);
	}

	public int removeAccountingByTypeId(int type, int id) {
		return updateBillingSQL("delete from billing where type = ? and id = ?", type, id);
	}

	// General support ---------------------------------------

	private <T> ArrayList<T> queryBillingSQL(String sql, RowMapper<T> rowMapper, int length, Object... args) {
		// When length is positive, a bound limit is appended: length 5 with args (7, 2) runs "...
		// limit ?" with args (7, 2, 5). The array is copied first because it must grow by one
		// slot.
		try {
			if (length > 0) {
				sql = sql + " limit ?";
				args = Arrays.copyOf(args, args.length + 1);
				args[args.length - 1] = length;
			}
			// Returning null on failure lets callers tell a failed query from an empty result.
			return new ArrayList<T>(jdbcTemplate.query(sql, rowMapper, args));
		} catch (Exception e) {
			logger.info("> queryBillingSQL exception " + sql + " - " + e.getMessage());
			return null;
		}
	}

	private int updateBillingSQL(String sql, Object... args) {
		try {
			// Returns the number of rows affected.
			return jdbcTemplate.update(sql, args);
		} catch (Exception e) {
			logger.info("> updateBillingSQL exception " + sql + " - " + e.getMessage());
			return 0;
		}
	}

}
