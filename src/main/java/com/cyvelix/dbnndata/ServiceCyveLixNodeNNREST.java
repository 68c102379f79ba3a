/*
 * Each public method gives post a Callable that builds its JSON body; post sends the body and
 * parses the answer. count turns an answer into a number, and read maps an array answer through
 * bean or a field reader. The body is built inside post's try block, so a bad command string or
 * document makes the call give false, 0 or null. filter and value turn SysMsgDB's comma commands
 * into filter objects and read the fields in NUMERIC as numbers.
 */
package com.cyvelix.dbnndata;

import com.cyvelix.util.StringTag;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.lib.nn.model.AFneuralNet;
import com.lib.nn.model.AFneuralNetData;
import com.lib.stock.model.AFcomData;
import com.lib.stock.model.AFcpData;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.function.Function;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Client of the document store SysMsgDB uses when CKey.SQL_DATABASE is CKey.NODEJS_DB. The store
 * keeps each table as a collection of JSON documents; every call is a POST of a JSON body to
 * {url}/{table}/{operation}:
 *
 *   insert   {"documents":[{..},..]}                        -> {"count":n,"ids":[..]}
 *   find     {"filter":{..},"sort":{"field":1|-1},"limit":n} -> [documents]
 *   update   {"filter":{..},"set":{..}}                     -> {"count":n}
 *   delete   {"filter":{..}}                                -> {"count":n}
 *   distinct {"field":"name"}                               -> [values]
 *   reset    {}                                             -> {"count":n}
 *
 * A filter holds equalities {"name":"x","type":3}, ranges {"id":{"$gte":1,"$lte":9}} or
 * {"updatedatel":{"$lt":t}} and name prefixes {"name":{"$regex":"^x"}}; it is made from SysMsgDB's
 * command strings ("field,value[,field,value]", "field,$gte,v,field,$lte,v", "field,$lt,v",
 * "name: {$regex: '^x'}"). No method throws: failures give false, 0 or null.
 */
public class ServiceCyveLixNodeNNREST {
	protected static Logger logger = Logger.getLogger("ServiceCyveLixNodeNNREST");

	/**
	 * Unknown fields are ignored, so documents may carry more fields than the target classes.
	 */
	private static final ObjectMapper mapper = new ObjectMapper()
			.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
	/**
	 * One client is shared by all calls. Connecting may take up to 10 s, and each request up to 60
	 * s.
	 */
	private static final HttpClient client = HttpClient.newBuilder()
			.connectTimeout(Duration.ofSeconds(10)).build();
	// fields held as numbers in the documents
	private static final Set<String> NUMERIC = Set.of("id", "status", "type", "updatedatel");
	/**
	 * Only these tokens after a field start a range; any other second token is read as a value.
	 */
	private static final Set<String> RANGE = Set.of("$gte", "$lte", "$lt");
	/**
	 * Must match the whole command. Group 1 is the field, and group 2 is everything between the
	 * outer single quotes, used as the pattern unchanged.
	 */
	private static final Pattern REGEX_CMD = Pattern
			.compile("\\s*(\\w+)\\s*:\\s*\\{\\s*\\$regex\\s*:\\s*'(.*)'\\s*\\}\\s*");

	public boolean restDB_REST(String table, String url) {
		// True whenever the store answers 200 with parseable JSON, whatever the count.
		return post(url, table, "reset", () -> mapper.createObjectNode()) != null;
	}

	public int insertObjectCmd_REST(String table, String json, String url) {
		// 1 only when the store reports exactly one inserted document.
		return insert(table, Collections.singletonList(json), url) == 1 ? 1 : 0;
	}

	public int updateSQLInfoArrayList_REST(String table, ArrayList list, String url) {
		if (list == null)
			return 0;
		// Works on a copy, leaving the caller's list untouched. Null and blank entries are
		// dropped; the rest must be Strings holding JSON objects.
		ArrayList<Object> docs = new ArrayList<>(list);
		docs.removeIf(doc -> doc == null || doc.toString().trim().isEmpty());
		// 1 only when the reported count equals the number of documents kept.
		return insert(table, docs, url) == docs.size() ? 1 : 0;
	}

	public int updateCmd_REST(String table, String cmd, String json, String url) {
		return count(post(url, table, "update", () -> {
			// The json is parsed inside the Callable, so a bad command or document ends as 0.
			ObjectNode body = query(filter(cmd, ""), null, 0, 0);
			body.set("set", document(json));
			return body;
		}));
	}

	public int deleteCmd_REST(String table, String cmd, String url) {
		return deleteCmdParm2_REST(table, cmd, "", url);
	}

	public int deleteCmdParm2_REST(String table, String cmd, String cmd2, String url) {
		// Returns the reported count of removed documents, or 0 on any failure.
		return count(post(url, table, "delete", () -> query(filter(cmd, cmd2), null, 0, 0)));
	}

	public AFneuralNet getNeuralNetObjWeightCmd_REST(String table, String cmd, String url) {
		// as the JDBC branch: exactly one match, else null
		ArrayList<AFneuralNet> list = read(url, table, "find", bean(AFneuralNet.class),
				() -> query(filter(cmd, ""), null, 0, 2));
		// A limit of 2 is enough to reveal a second match, which makes the result null.
		return list != null && list.size() == 1 ? list.get(0) : null;
	}

	public ArrayList<AFneuralNet> getNNByCmd_REST(String table, String cmd, String cmd2, String url) {
		// Ascending by id, with no limit.
		return read(url, table, "find", bean(AFneuralNet.class), () -> query(filter(cmd, cmd2), "id", 1, 0));
	}

	public ArrayList<AFneuralNetData> getNNdataByCmd_REST(String table, String cmd, String cmd2, String url) {
		return read(url, table, "find", bean(AFneuralNetData.class), () -> query(filter(cmd, cmd2), "id", 1, 0));
	}

	public ArrayList<AFcomData> getComDataObjCmd_REST(String table, String cmd, int length, String url) {
		// Newest first by updatedatel; a length of 0 or less sends no limit.
		return read(url, table, "find", bean(AFcomData.class),
				() -> query(filter(cmd, ""), "updatedatel", -1, length));
	}

	public ArrayList<AFcpData> getCpDataObjCmd_REST(String table, String cmd, int length, String url) {
		return read(url, table, "find", bean(AFcpData.class),
				() -> query(filter(cmd, ""), "updatedatel", -1, length));
	}

	public ArrayList<AFcomData> getComdataByCmd_REST(String table, String cmd, String cmd2, String url) {
		return read(url, table, "find", bean(AFcomData.class), () -> query(filter(cmd, cmd2), "id", 1, 0));
	}

	public ArrayList<AFcpData> getCpdataByCmd_REST(String table, String cmd, String cmd2, String url) {
		return read(url, table, "find", bean(AFcpData.class), () -> query(filter(cmd, cmd2), "id", 1, 0));
	}

	public ArrayList<AFneuralNetData> getAllStWildcardNameList_REST(String table, String cmd, int length, String url) {
		// the weight is read as data, as the SQL branch selects it
		return read(url, table, "find", doc -> bean(AFneuralNetData.class).apply(((ObjectNode) doc).set("data", doc.get("weight"))),
				() -> query(filter(cmd, ""), "updatedatel", -1, length));
	}

	public ArrayList<String> getAllUniqueNameList_REST(String table, String field, String url) {
		// The field's values across the table, each as text.
		return read(url, table, "distinct", JsonNode::asText, () -> mapper.createObjectNode().put("field", field));
	}

	public String getAllUniqueNameList(String table, String name, String url) {
		// the name itself when a document has it, else null
		ArrayList<String> names = read(url, table, "find", doc -> doc.path("name").asText(),
				() -> query(mapper.createObjectNode().put("name", name), null, 0, 1));
		return names == null || names.isEmpty() ? null : names.get(0);
	}

	public ArrayList getAllIdNNSQL(String table, String field, String url) {
		// ids as strings, as the JDBC branch reads them, in the order of that field
		return read(url, table, "find", doc -> doc.path("id").asText(),
				() -> query(mapper.createObjectNode(), field, 1, 0));
	}

	// Helpers ---------------------------------------

	private int insert(String table, List<?> docs, String url) {
		// Each element is cast to String and must parse as a JSON object; otherwise the whole
		// insert gives 0.
		return count(post(url, table, "insert", () -> {
			ObjectNode body = mapper.createObjectNode();
			ArrayNode array = body.putArray("documents");
			for (Object doc : docs)
				array.add(document((String) doc));
			return body;
		}));
	}

	private static int count(JsonNode answer) {
		// A failed call or an answer without count gives 0.
		return answer == null ? 0 : answer.path("count").asInt();
	}

	private static ObjectNode document(String json) throws Exception {
		JsonNode doc = mapper.readTree(json);
		// Only JSON objects pass; arrays and scalars throw.
		if (doc == null || !doc.isObject())
			throw new IllegalArgumentException("not a JSON document: " + json);
		return (ObjectNode) doc;
	}

	private static ObjectNode query(ObjectNode filter, String sortField, int order, int limit) {
		ObjectNode body = mapper.createObjectNode();
		body.set("filter", filter);
		if (sortField != null)
			body.putObject("sort").put(sortField, order);
		// A limit of 0 or less leaves the key out.
		if (limit > 0)
			body.put("limit", limit);
		return body;
	}

	/** One filter from SysMsgDB's command strings; either may be "" and both are combined. */
	private static ObjectNode filter(String cmd, String cmd2) {
		// Both strings feed one object, so an equality in cmd2 replaces one on the same field in
		// cmd, while range operators on one field merge. For example,
		// "type,3,updatedatel,$gte,100,updatedatel,$lte,200" gives
		// {"type":3,"updatedatel":{"$gte":100,"$lte":200}}.
		ObjectNode filter = mapper.createObjectNode();
		for (String part : new String[] { cmd, cmd2 }) {
			if (part == null || part.isEmpty())
				continue;
			Matcher regex = REGEX_CMD.matcher(part);
			if (regex.matches()) {
				filter.putObject(regex.group(1)).put("$regex", regex.group(2));
				continue;
			}
			// The -1 keeps trailing empty tokens, so "name," gives the name "" rather than an
			// error; a lone "name" throws.
			String[] t = part.split(",", -1);
			for (int i = 0; i < t.length;) {
				String field = t[i].trim();
				// A range needs three tokens: field, operator and value.
				boolean range = i + 2 < t.length && RANGE.contains(t[i + 1].trim());
				if (field.isEmpty() || (!range && i + 1 >= t.length))
					throw new IllegalArgumentException("bad command: " + part);
				if (range) {
					// Reuses the operator object already made for this field so $gte and $lte end
					// up together. An equality already stored on the field is replaced by a new
					// object.
					JsonNode ops = filter.get(field);
					if (ops == null || !ops.isObject())
						ops = filter.putObject(field);
					((ObjectNode) ops).set(t[i + 1].trim(), value(field, t[i + 2]));
					i += 3;
				} else {
					filter.set(field, value(field, t[i + 1]));
					i += 2;
				}
			}
		}
		return filter;
	}

	private static JsonNode value(String field, String text) {
		// ("id","12") gives the number 12, while ("id","x") falls back to the text "x". Numbers
		// are trimmed, but text values keep their spaces.
		if (NUMERIC.contains(field)) {
			try {
				return mapper.getNodeFactory().numberNode(Long.parseLong(text.trim()));
			} catch (NumberFormatException e) {
			}
		}
		return mapper.getNodeFactory().textNode(text);
	}

	/** A document as the RowMappers map a row: '#' back to quotes in data, the display date from updatedatel. */
	private static <T> Function<JsonNode, T> bean(Class<T> type) {
		return doc -> {
			// The deep copy leaves the answer tree unchanged.
			ObjectNode row = ((ObjectNode) doc).deepCopy();
			JsonNode data = row.get("data");
			if (data != null && data.isTextual())
				row.put("data", StringTag.replaceAll("#", "\"", data.asText()));
			// A document without updatedatel gets 0 here.
			row.put("updatedatedisplay", row.path("updatedatel").asLong());
			return mapper.convertValue(row, type);
		};
	}

	private <T> ArrayList<T> read(String url, String table, String op, Function<JsonNode, T> map,
			Callable<ObjectNode> body) {
		JsonNode answer = post(url, table, op, body);
		// Null for a failed call or a non-array answer; an empty array gives an empty list.
		if (answer == null || !answer.isArray())
			return null;
		ArrayList<T> list = new ArrayList<>();
		// If any one document fails to map, the whole list is discarded.
		try {
			for (JsonNode doc : answer)
				list.add(map.apply(doc));
		} catch (RuntimeException e) {
			logger.info("> " + op + " " + table + " mapping exception " + e.getMessage());
			return null;
		}
		return list;
	}

	/** POSTs the body to {url}/{table}/{op}; the answer, or null on any failure. */
	private JsonNode post(String url, String table, String op, Callable<ObjectNode> body) {
		try {
			String base = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
			HttpRequest request = HttpRequest.newBuilder(URI.create(base + "/" + table + "/" + op))
					.timeout(Duration.ofSeconds(60))
					.header("Content-Type", "application/json")
					.POST(HttpRequest.BodyPublishers.ofString(mapper.writeValueAsString(body.call())))
					.build();
			HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString());
			// Only 200 counts as success; any other status is logged with the body.
			if (response.statusCode() != 200) {
				logger.info("> " + op + " " + table + " status " + response.statusCode() + " "
						+ response.body());
				return null;
			}
			return mapper.readTree(response.body());
		} catch (Exception e) {
			// Restores the interrupt flag so the calling thread still sees the interruption.
			if (e instanceof InterruptedException)
				Thread.currentThread().interrupt();
			logger.info("> " + op + " " + table + " exception " + e);
			return null;
		}
	}
}
