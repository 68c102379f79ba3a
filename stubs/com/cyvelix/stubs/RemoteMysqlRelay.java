package com.cyvelix.stubs;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the remote MySQL relay that ServiceRemoteDBnndata talks to, written for this
 * project's tests and for trying the relay branch (CKey.REMOTE_MYSQL_DB) by hand. It runs what it
 * is sent on the JDBC URL it is given, on the loopback address only:
 *   POST /query    body: one SQL query            answer: JSON array of rows, column label to value
 *   POST /execute  body: JSON array of statements answer: JSON number, the rows they changed
 * The statements of one /execute run in one transaction (MySQL commits DDL at once). A
 * SQLException answers HTTP 500 with its message.
 * By hand: java -cp CLASSPATH com.cyvelix.stubs.RemoteMysqlRelay PORT JDBC_URL [USER PASSWORD]
 */
public class RemoteMysqlRelay {
	private static final ObjectMapper mapper = new ObjectMapper();
	private final String jdbcUrl;
	private final String user;
	private final String password;
	private HttpServer server;

	/** user and password may be null when the JDBC URL carries them. */
	public RemoteMysqlRelay(String jdbcUrl, String user, String password) {
		this.jdbcUrl = jdbcUrl;
		this.user = user;
		this.password = password;
	}

	public static void main(String[] args) throws IOException {
		if (args.length != 2 && args.length != 4) {
			System.err.println("usage: RemoteMysqlRelay PORT JDBC_URL [USER PASSWORD]");
			System.exit(2);
		}
		RemoteMysqlRelay relay = new RemoteMysqlRelay(args[1], args.length == 4 ? args[2] : null,
				args.length == 4 ? args[3] : null);
		System.out.println("relay at http://127.0.0.1:" + relay.start(Integer.parseInt(args[0])));
	}

	/** Listens on the loopback address; port 0 takes a free port. Returns the bound port. */
	public int start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/query", exchange -> answer(exchange, true));
		server.createContext("/execute", exchange -> answer(exchange, false));
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		if (server != null)
			server.stop(0);
	}

	private void answer(HttpExchange exchange, boolean query) throws IOException {
		int status = 200;
		String answer;
		try (Connection connection = user == null ? DriverManager.getConnection(jdbcUrl)
				: DriverManager.getConnection(jdbcUrl, user, password);
				Statement statement = connection.createStatement()) {
			if (!"POST".equals(exchange.getRequestMethod()))
				throw new IllegalArgumentException("POST only");
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			answer = mapper.writeValueAsString(query ? rows(statement, body)
					: execute(connection, statement, mapper.readValue(body, String[].class)));
		} catch (SQLException e) {
			status = 500;
			answer = String.valueOf(e.getMessage());
		} catch (IOException | RuntimeException e) {
			status = 400;
			answer = String.valueOf(e.getMessage());
		}
		byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type",
				status == 200 ? "application/json" : "text/plain; charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static List<Map<String, Object>> rows(Statement statement, String sql) throws SQLException {
		List<Map<String, Object>> rows = new ArrayList<>();
		try (ResultSet rs = statement.executeQuery(sql)) {
			ResultSetMetaData meta = rs.getMetaData();
			while (rs.next()) {
				Map<String, Object> row = new LinkedHashMap<>();
				for (int i = 1; i <= meta.getColumnCount(); i++) {
					Object value = rs.getObject(i);
					if (value != null && !(value instanceof Number || value instanceof String
							|| value instanceof Boolean))
						value = rs.getString(i);
					row.put(meta.getColumnLabel(i), value);
				}
				rows.add(row);
			}
		}
		return rows;
	}

	private static long execute(Connection connection, Statement statement, String[] sqls) throws SQLException {
		long count = 0;
		connection.setAutoCommit(false);
		try {
			for (String sql : sqls) {
				statement.execute(sql);
				count += Math.max(0, statement.getUpdateCount());
			}
			connection.commit();
		} catch (SQLException e) {
			connection.rollback();
			throw e;
		}
		return count;
	}
}
