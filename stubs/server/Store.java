// Part of the replacement for 易代送's server (which can't be had): its state, kept in memory, seeded
// from a plain data file, and the JSON it answers with.
package server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Store {
	private final Map<String, List<Map<String, Object>>> tables = new LinkedHashMap<String, List<Map<String, Object>>>();

	/** Reads the data file: "[table]", then a line of field names, then a line a row; fields split by "|". */
	public Store(String dataFile) throws IOException {
		String table = null;
		String[] fields = null;
		for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
			if (line.trim().isEmpty() || line.startsWith("#")) {
				continue;
			}
			if (line.startsWith("[")) {
				table = line.substring(1, line.indexOf(']'));
				fields = null;
				table(table);
			} else if (fields == null) {
				fields = line.split("\\|", -1);
			} else {
				String[] values = line.split("\\|", -1);
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				for (int i = 0; i < fields.length; i++) {
					row.put(fields[i].trim(), value(i < values.length ? values[i].trim() : ""));
				}
				table(table).add(row);
			}
		}
	}

	static Object value(String s) {
		if (s.equals("null")) {
			return null;
		} else if (s.matches("-?\\d{1,9}")) {
			return Integer.valueOf(s);
		} else if (s.matches("-?\\d+\\.\\d+")) {
			return Double.valueOf(s);
		}
		return s;
	}

	public List<Map<String, Object>> table(String name) {
		List<Map<String, Object>> rows = tables.get(name);
		if (rows == null) {
			rows = new ArrayList<Map<String, Object>>();
			tables.put(name, rows);
		}
		return rows;
	}

	/** The first row of the table whose field equals the value, compared as text; null if none. */
	public Map<String, Object> first(String table, String field, Object value) {
		for (Map<String, Object> row : table(table)) {
			if (String.valueOf(row.get(field)).equals(String.valueOf(value))) {
				return row;
			}
		}
		return null;
	}

	/** Adds the row with the next free id in idField. */
	public Map<String, Object> insert(String table, String idField, Map<String, Object> row) {
		int id = 0;
		for (Map<String, Object> r : table(table)) {
			id = Math.max(id, ((Number) r.get(idField)).intValue());
		}
		row.put(idField, id + 1);
		table(table).add(row);
		return row;
	}

	public static String json(Object o) {
		StringBuilder sb = new StringBuilder();
		write(sb, o);
		return sb.toString();
	}

	private static void write(StringBuilder sb, Object o) {
		if (o == null || o instanceof Number || o instanceof Boolean) {
			sb.append(o);
		} else if (o instanceof Map) {
			sb.append('{');
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				if (sb.charAt(sb.length() - 1) != '{') {
					sb.append(',');
				}
				write(sb, String.valueOf(e.getKey()));
				sb.append(':');
				write(sb, e.getValue());
			}
			sb.append('}');
		} else if (o instanceof Collection) {
			sb.append('[');
			for (Object item : (Collection<?>) o) {
				if (sb.charAt(sb.length() - 1) != '[') {
					sb.append(',');
				}
				write(sb, item);
			}
			sb.append(']');
		} else {
			sb.append('"');
			for (char c : o.toString().toCharArray()) {
				if (c == '"' || c == '\\') {
					sb.append('\\').append(c);
				} else if (c < 0x20) {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
			sb.append('"');
		}
	}
}
