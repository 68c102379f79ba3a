/*
 * The public getters send SQL to the relay's /query path through post. query turns the answer into
 * rows keyed by lower-case label, and getColumn turns those into Strings or getRows into beans.
 * Updates go to /execute through execute. Every failure throws, except in
 * getExecuteRemoteListDB_Mysql, which gives 0.
 */
package com.cyvelix.dbnndata;

import com.cyvelix.util.StringTag;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lib.nn.model.AFneuralNet;
import com.lib.nn.model.AFneuralNetData;
import com.lib.stock.model.AFcomData;
import com.lib.stock.model.AFcpData;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Logger;

/**
 * Client of the relay that runs SQL on a remote MySQL for this process; SysMsgDB uses it when
 * CKey.SQL_DATABASE is CKey.REMOTE_MYSQL_DB, with the URL given to setDataSource.
 * POST {url}/query with the SQL as the body answers a JSON array of rows (column label to value).
 * POST {url}/execute with a JSON array of statements answers the number of rows they changed.
 * A statement the database refuses answers an HTTP error, thrown here as an Exception carrying
 * the status and the relay's message.
 */
public class ServiceRemoteDBnndata {
	protected static Logger logger = Logger.getLogger("ServiceRemoteDBnndata");

	/**
	 * HTTP/1.1 is fixed for every request. Connecting may take up to 10 s, and each request up to
	 * 2 minutes.
	 */
	private static final HttpClient client = HttpClient.newBuilder()
			.version(HttpClient.Version.HTTP_1_1)
			.connectTimeout(Duration.ofSeconds(10)).build();
	/**
	 * Row columns the bean lacks are ignored by convertValue.
	 */
	private static final ObjectMapper mapper = new ObjectMapper()
			.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	public ArrayList getAllNeuralNetSqlRemoteDB_RemoteMysql(String sql, String url) throws Exception {
		return getRows(sql, url, AFneuralNet.class, "weight");
	}

	public ArrayList getAllNeuralNetDataSqlRemoteDB_RemoteMysql(String sql, String url) throws Exception {
		return getRows(sql, url, AFneuralNetData.class, "data");
	}

	public ArrayList getAllComDataSqlRemoteDB_RemoteMysql(String sql, String url) throws Exception {
		return getRows(sql, url, AFcomData.class, "data");
	}

	public ArrayList getAllCpDataSqlRemoteDB_RemoteMysql(String sql, String url) throws Exception {
		return getRows(sql, url, AFcpData.class, "data");
	}

	public ArrayList getAllNameSqlRemoteDB_RemoteMysql(String sql, String url) throws Exception {
		return getColumn(sql, url, "name");
	}

	public ArrayList getAllIdSqlRemoteDB_RemoteMysql(String sql, String url) throws Exception {
		return getColumn(sql, url, "id");
	}

	/** Throws when the table is missing, as the JDBC count does. */
	public int getCountRowsRemoteDB_RemoteMysql(String table, String url) throws Exception {
		List<Map<String, Object>> rows = query("select count(0) from " + table, url);
		// Takes the first value of the first row whatever its label; the LinkedHashMap built in
		// query keeps that order.
		return ((Number) rows.get(0).values().iterator().next()).intValue();
	}

	/** The rows changed, or 1 for a statement that changes none; a refused statement throws. */
	public int postExecuteRemoteDB_RemoteMysql(String sql, String url) throws Exception {
		// The single statement goes out as a one-element JSON array.
		return execute(List.of(sql), url);
	}

	/** As postExecuteRemoteDB_RemoteMysql for the whole list, but 0 when any statement failed. */
	public int getExecuteRemoteListDB_Mysql(ArrayList list, String url) {
		try {
			return execute(list, url);
		} catch (Exception e) {
			logger.info("> getExecuteRemoteListDB_Mysql exception " + e.getMessage());
			return 0;
		}
	}

	private int execute(List list, String url) throws Exception {
		String answer = post(url, "/execute", mapper.writeValueAsString(list), "application/json");
		int count = mapper.readValue(answer, Integer.class);
		// A count of 0, as DDL returns, becomes 1, so 0 comes only from a failure in the list
		// variant.
		return count > 0 ? count : 1;
	}

	/** The rows of the query, keyed by lower-case column label as JDBC looks labels up. */
	private List<Map<String, Object>> query(String sql, String url) throws Exception {
		String answer = post(url, "/query", sql, "text/plain; charset=UTF-8");
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> row : mapper.readValue(answer, new TypeReference<List<Map<String, Object>>>() {})) {
			Map<String, Object> lower = new LinkedHashMap<>();
			// Labels that differ only in case collapse into one key, and the later one wins.
			row.forEach((label, value) -> lower.put(label.toLowerCase(), value));
			rows.add(lower);
		}
		return rows;
	}

	private ArrayList<String> getColumn(String sql, String url, String column) throws Exception {
		ArrayList<String> values = new ArrayList<>();
		// An empty result gives an empty list without checking the column.
		for (Map<String, Object> row : query(sql, url)) {
			if (!row.containsKey(column))
				throw new Exception("no column " + column + " in " + sql);
			// null stays null, and other values become their text, so 42 gives "42".
			values.add(Objects.toString(row.get(column), null));
		}
		return values;
	}

	/**
	 * Maps each row as SysMsgDB's RowMappers do: every column the bean reads must be there, '#' in
	 * data turns back into quotes, and updatedatedisplay is the date of updatedatel.
	 */
	private <T> ArrayList<T> getRows(String sql, String url, Class<T> type, String text) throws Exception {
		ArrayList<T> beans = new ArrayList<>();
		for (Map<String, Object> row : query(sql, url)) {
			// text is "weight" for neural nets and "data" for the others.
			for (String column : new String[] { "id", "name", "refname", "status", "type", text, "updatedatel" }) {
				if (!row.containsKey(column))
					throw new Exception("no column " + column + " in " + sql);
			}
			// Only data has '#' turned back into quotes; weight stays as the relay sent it.
			if (text.equals("data"))
				row.put("data", StringTag.replaceAll("#", "\"", Objects.toString(row.get("data"), null)));
			// The raw value is copied, and convertValue turns it into the bean's type.
			row.put("updatedatedisplay", row.get("updatedatel"));
			beans.add(mapper.convertValue(row, type));
		}
		return beans;
	}

	private String post(String url, String path, String body, String contentType) throws Exception {
		HttpRequest request = HttpRequest.newBuilder(URI.create(url.replaceAll("/+$", "") + path))
				.timeout(Duration.ofMinutes(2))
				.header("Content-Type", contentType)
				.POST(HttpRequest.BodyPublishers.ofString(body, StandardCharsets.UTF_8))
				.build();
		HttpResponse<String> response = client.send(request,
				HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
		// Any status other than 200, including other 2xx codes, is thrown with the relay's body.
		if (response.statusCode() != 200) {
			String message = "relay " + path + " answered " + response.statusCode() + ": " + response.body();
			logger.info("> " + message);
			throw new Exception(message);
		}
		return response.body();
	}
}
