/*
 * Turns JSON text or a Map into typed objects and turns objects back into JSON text. The
 * constructor fills one registry that maps classes to TypeAdapters. A later adapter that claims
 * the same class replaces an earlier one, so registration order matters. Each conversion picks an
 * adapter by lookupKey and gives it a new JsonContext over this mapper, so nested values go back
 * through the same registry. Failures are printed and wrapped in MappingException.
 */
package com.unionpay.emopsdk.emop.json;

import com.unionpay.emopsdk.emop.json.adapters.ArrayAdapter;
import com.unionpay.emopsdk.emop.json.adapters.CollectionAdapter;
import com.unionpay.emopsdk.emop.json.adapters.EnumAdapter;
import com.unionpay.emopsdk.emop.json.adapters.JSONArrayAdapter;
import com.unionpay.emopsdk.emop.json.adapters.JSONObjectAdapter;
import com.unionpay.emopsdk.emop.json.adapters.MapAdapter;
import com.unionpay.emopsdk.emop.json.adapters.ObjectAdapter;
import com.unionpay.emopsdk.emop.json.adapters.PrimitiveAdapters;
import com.unionpay.emopsdk.emop.json.adapters.StringAdapter;
import com.unionpay.emopsdk.emop.json.adapters.VoidAdapter;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonMapper {
	/**
	 * Keyed both by exact classes and by key classes such as Array.class, Map.class or Enum.class;
	 * every JsonContext built on this mapper reads it through getAdapter.
	 */
	private final HashMap<Class, TypeAdapter> adapters = new HashMap<Class, TypeAdapter>();

	public JsonMapper() {
		this.registerAdapters(PrimitiveAdapters.ADAPTERS);
		this.registerAdapter(new StringAdapter());
		this.registerAdapter(new MapAdapter());
		this.registerAdapter(new CollectionAdapter());
		this.registerAdapter(new ArrayAdapter());
		this.registerAdapter(new ObjectAdapter());
		this.registerAdapter(new VoidAdapter());
		this.registerAdapter(new EnumAdapter());
		this.registerAdapter(new JSONObjectAdapter());
		this.registerAdapter(new JSONArrayAdapter());
	}

	/**
	 * The adapter is chosen from the requested type rather than from the JSON value; for
	 * String[].class the key is Array.class. Any exception, including runtime ones, comes out
	 * wrapped in MappingException.
	 */
	private <T> T fromJsonValue(JsonValue jv, Class<T> type) throws MappingException {
		if (null == jv) {
			return null;
		}

		Class keyType = this.lookupKey(type);
		TypeAdapter adapter = this.adapters.get(keyType);

		try {
			JsonContext ctx = new JsonContext(this);
			TypeInfo info = TypeInfo.of(type, jv);

			return (T) adapter.deserialize(ctx, info);
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new MappingException(ex);
		}
	}

	/**
	 * Each class the adapter supports is mapped to it, overwriting any earlier adapter for that
	 * class.
	 */
	private void registerAdapter(TypeAdapter adapter) {
		Class[] types = adapter.getSupportedTypes();

		for (Class type : types) {
			this.adapters.put(type, adapter);
		}
	}

	private void registerAdapters(TypeAdapter[] list) {
		for (TypeAdapter adapter : list) {
			Class[] types = adapter.getSupportedTypes();

			for (Class type : types) {
				this.adapters.put(type, adapter);
			}
		}
	}

	private Class lookupKey(Class type) {
		// Tests run in order: array, Collection, Map, Void, Enum, then Object. HashSet gives
		// Collection.class and a plain bean gives Object.class. Unlike JsonContext.resolveKey, it
		// tests Collection rather than List and also checks Void.
		return type.isArray() ? Array.class : Collection.class.isAssignableFrom(type) ? Collection.class
				: Map.class.isAssignableFrom(type) ? Map.class : Void.class.isAssignableFrom(type) ? Void.class
						: Enum.class.isAssignableFrom(type) ? Enum.class : Object.class;
	}

	/**
	 * The text is toString() of the JSON value the adapter returns, so a JSONObject gives its JSON
	 * text; an adapter result of null gives null.
	 */
	private String serializeToString(Object obj) throws MappingException {
		if (null == obj) {
			return null;
		}

		Class keyType = this.lookupKey(obj.getClass());
		TypeAdapter adapter = this.adapters.get(keyType);

		try {
			JsonValue jv = adapter.serialize(new JsonContext(this), obj);

			if (null == jv) {
				return null;
			} else {
				Object value = jv.getValue();

				return value.toString();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new MappingException(ex);
		}
	}

	/**
	 * The target type decides how the text is parsed. Array and Collection types expect JSON array
	 * text. JSONObject and JSONArray are returned as parsed, with no adapter involved. Every other
	 * type needs JSON object text. Malformed text raises a JSONException, which becomes a
	 * MappingException.
	 */
	public <T> T fromJson(String json, Class<T> type) throws MappingException {
		JsonValue jv = null;

		if (null == json) {
			return null;
		}

		try {
			if (type.isArray()) {
				JSONArray array = new JSONArray(json);

				jv = JsonValue.of(array);
			} else if (Collection.class.isAssignableFrom(type)) {
				JSONArray array = new JSONArray(json);

				jv = JsonValue.of(array);
			} else if (JSONObject.class == type) {
				return (T) new JSONObject(json);
			} else if (JSONArray.class == type) {
				return (T) new JSONArray(json);
			} else {
				JSONObject object = new JSONObject(json);

				jv = JsonValue.of(object);
			}

			return this.fromJsonValue(jv, type);
		} catch (JSONException ex) {
			ex.printStackTrace();
			throw new MappingException(ex);
		}
	}

	/**
	 * The map is wrapped in a JSONObject first, so it then follows the same object path as
	 * fromJson.
	 */
	public <T> T fromMap(Map map, Class<T> type) throws MappingException {
		if (null == map) {
			return null;
		}

		JSONObject jo = new JSONObject(map);

		try {
			JsonValue jv = JsonValue.of(jo);

			return this.fromJsonValue(jv, type);
		} catch (MappingException ex) {
			ex.printStackTrace();
			throw new MappingException(ex);
		}
	}

	public TypeAdapter getAdapter(Class type) {
		return adapters.get(type);
	}

	public JSONObject toJsonObject(Object obj) {
		return null;
	}

	/**
	 * A Map skips the adapters and is written directly by JSONObject. Other objects go through
	 * serializeToString, where a mapping failure is printed and null is returned instead of an
	 * exception.
	 */
	public String toJson(Object obj) {
		if (obj instanceof Map) {
			return new JSONObject((Map) obj).toString();
		} else {
			try {
				return this.serializeToString(obj);
			} catch (MappingException ex) {
				ex.printStackTrace();
			}
		}

		return null;
	}
}
