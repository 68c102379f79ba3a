package com.cyvelix.stubs;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.NullNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * A stand-in for the Node.js document store that SysMsgDB reaches through ServiceCyveLixNodeNNREST
 * when CKey.SQL_DATABASE is CKey.NODEJS_DB, written for this project's tests and for trying that
 * branch by hand. It keeps each table in memory as a collection of JSON documents and answers
 * POST /{table}/{operation} (a path prefix before the table is ignored) with a JSON body:
 *
 *   insert   {"documents":[{..},..]}                        -> {"count":n,"ids":[..]}
 *            a document without an id gets the highest id + 1, a given id is kept; an id
 *            already taken refuses the whole batch
 *   find     {"filter":{..},"sort":{"field":1|-1},"limit":n} -> [documents]
 *   update   {"filter":{..},"set":{..}}                     -> {"count":n}  the fields set on each match
 *   delete   {"filter":{..}}                                -> {"count":n}
 *   distinct {"field":"name","filter":{..}}                 -> [values]
 *   reset    {}                                             -> {"count":n}  the collection emptied
 *
 * A filter maps fields to a value (equal) or to operators: "$gte", "$lte", "$lt" on numbers and
 * "$regex" on strings ("^x" for a prefix). A missing filter matches every document. Errors answer
 * 400 {"error":".."}. Binds on the loopback address only.
 *
 * By hand, from the project directory (port defaults to 8080):
 *   mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt
 *   java -cp target/test-classes:$(cat target/cp.txt) com.cyvelix.stubs.NodeDocumentStore 8089
 */
public class NodeDocumentStore {
	private static final ObjectMapper mapper = new ObjectMapper();
	private final Map<String, List<ObjectNode>> tables = new HashMap<>();
	private HttpServer server;

	public static void main(String[] args) throws IOException {
		int port = new NodeDocumentStore().start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("NodeDocumentStore listening on http://127.0.0.1:" + port);
	}

	/** Starts on the loopback address (port 0: a free one) and returns the bound port. */
	public int start(int port) throws IOException {
		// without it each answer waits ~40 ms for a delayed ACK; read when the JDK server first loads
		System.setProperty("sun.net.httpserver.nodelay", "true");
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		if (server != null)
			server.stop(0);
		server = null;
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		JsonNode answer;
		try {
			String[] path = exchange.getRequestURI().getPath().split("/");
			if (!"POST".equals(exchange.getRequestMethod()) || path.length < 3)
				throw new IllegalArgumentException("use POST /{table}/{operation}");
			JsonNode body = mapper.readTree(exchange.getRequestBody());
			List<ObjectNode> docs = tables.computeIfAbsent(path[path.length - 2], t -> new ArrayList<>());
			answer = answer(docs, path[path.length - 1], body != null && body.isObject() ? body : mapper.createObjectNode());
		} catch (IOException | RuntimeException e) {
			status = 400;
			answer = mapper.createObjectNode().put("error", String.valueOf(e.getMessage()));
		}
		byte[] bytes = mapper.writeValueAsBytes(answer);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	private static JsonNode answer(List<ObjectNode> docs, String op, JsonNode body) {
		JsonNode filter = body.path("filter");
		switch (op) {
		case "insert":
			return insert(docs, body.path("documents"));
		case "find": {
			Stream<ObjectNode> found = docs.stream().filter(d -> matches(d, filter));
			for (Map.Entry<String, JsonNode> sort : body.path("sort").properties()) {
				Comparator<ObjectNode> order = (a, b) -> compare(a.path(sort.getKey()), b.path(sort.getKey()));
				found = found.sorted(sort.getValue().asInt() < 0 ? order.reversed() : order);
				break; // one sort field
			}
			if (body.path("limit").asInt() > 0)
				found = found.limit(body.path("limit").asInt());
			ArrayNode out = mapper.createArrayNode();
			found.forEach(out::add);
			return out;
		}
		case "update": {
			if (!body.path("set").isObject())
				throw new IllegalArgumentException("update needs \"set\":{..}");
			List<ObjectNode> hit = docs.stream().filter(d -> matches(d, filter)).toList();
			hit.forEach(d -> d.setAll((ObjectNode) body.get("set")));
			return count(hit.size());
		}
		case "delete": {
			int before = docs.size();
			docs.removeIf(d -> matches(d, filter));
			return count(before - docs.size());
		}
		case "distinct": {
			String field = body.path("field").asText();
			ArrayNode out = mapper.createArrayNode();
			Set<String> seen = new HashSet<>();
			for (ObjectNode d : docs)
				if (matches(d, filter) && d.hasNonNull(field) && seen.add(d.get(field).toString()))
					out.add(d.get(field));
			return out;
		}
		case "reset": {
			int before = docs.size();
			docs.clear();
			return count(before);
		}
		default:
			throw new IllegalArgumentException("unknown operation " + op);
		}
	}

	private static JsonNode insert(List<ObjectNode> docs, JsonNode batch) {
		if (!batch.isArray())
			throw new IllegalArgumentException("insert needs \"documents\":[..]");
		Set<String> taken = new HashSet<>();
		long next = 1;
		for (ObjectNode d : docs) {
			taken.add(d.path("id").asText());
			next = Math.max(next, d.path("id").asLong() + 1);
		}
		List<ObjectNode> added = new ArrayList<>();
		ArrayNode ids = mapper.createArrayNode();
		for (JsonNode doc : batch) {
			if (!doc.isObject())
				throw new IllegalArgumentException("not a document: " + doc);
			ObjectNode copy = ((ObjectNode) doc).deepCopy();
			if (!copy.hasNonNull("id"))
				copy.put("id", next);
			if (!taken.add(copy.get("id").asText()))
				throw new IllegalArgumentException("id " + copy.get("id") + " is taken");
			next = Math.max(next, copy.get("id").asLong() + 1);
			added.add(copy);
			ids.add(copy.get("id"));
		}
		docs.addAll(added);
		ObjectNode answer = count(added.size());
		answer.set("ids", ids);
		return answer;
	}

	private static boolean matches(ObjectNode doc, JsonNode filter) {
		for (Map.Entry<String, JsonNode> cond : filter.properties()) {
			JsonNode value = Objects.requireNonNullElse(doc.get(cond.getKey()), NullNode.instance);
			if (!cond.getValue().isObject()) {
				if (!(value.isNumber() && cond.getValue().isNumber() ? compare(value, cond.getValue()) == 0
						: value.equals(cond.getValue())))
					return false;
				continue;
			}
			for (Map.Entry<String, JsonNode> op : cond.getValue().properties())
				if (!test(op.getKey(), value, op.getValue()))
					return false;
		}
		return true;
	}

	private static boolean test(String op, JsonNode value, JsonNode arg) {
		boolean numbers = value.isNumber() && arg.isNumber();
		switch (op) {
		case "$regex":
			return value.isTextual() && Pattern.compile(arg.asText()).matcher(value.asText()).find();
		case "$gte":
			return numbers && compare(value, arg) >= 0;
		case "$lte":
			return numbers && compare(value, arg) <= 0;
		case "$lt":
			return numbers && compare(value, arg) < 0;
		default:
			throw new IllegalArgumentException("unknown operator " + op);
		}
	}

	private static int compare(JsonNode a, JsonNode b) {
		if (a.isNumber() && b.isNumber())
			return a.decimalValue().compareTo(b.decimalValue());
		return a.asText().compareTo(b.asText());
	}

	private static ObjectNode count(int n) {
		return mapper.createObjectNode().put("count", n);
	}
}
