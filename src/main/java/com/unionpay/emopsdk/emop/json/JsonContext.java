/*
 * Routes each read and write to a TypeAdapter taken from the JsonMapper it wraps, so an adapter
 * can hand nested items back through the same context and recurse. Lookup tries the exact class
 * first and then a broader key class from resolveKey. readValue picks the class from the runtime
 * JSON value, deserialize uses the class held in a TypeInfo, and writeValue uses the object's
 * runtime class.
 */
package com.unionpay.emopsdk.emop.json;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonContext {
	private final JsonMapper mapper;

	public JsonContext(JsonMapper mapper) {
		this.mapper = mapper;
	}

	/**
	 * A JSONObject becomes Map.class, a JSONArray Set.class and null Void.class; any other value,
	 * such as a String or Integer, keeps its own class.
	 */
	private Class typeOf(Object value) {
		Class type = null;

		if (null == value) {
			type = Void.class;
		} else if (value instanceof JSONObject) {
			type = Map.class;
		} else if (value instanceof JSONArray) {
			type = Set.class;
		} else {
			type = value.getClass();
		}

		return type;
	}

	/**
	 * The tests run in order, so an array class is caught before List; for ArrayList.class the
	 * array test fails and List matches, giving Collection.class, and a class that matches none of
	 * the tests falls back to Object.class.
	 */
	public Class resolveKey(Class type) {
		return type.isArray() ? Array.class : List.class.isAssignableFrom(type) ? Collection.class
				: Map.class.isAssignableFrom(type) ? Map.class : Enum.class.isAssignableFrom(type) ? Enum.class
						: Object.class;
	}

	public Object readValue(JsonValue jv) throws MappingException {
		Class type = this.typeOf(jv.getValue());
		TypeInfo info = TypeInfo.of(type, jv);
		TypeAdapter adapter = this.findAdapter(type);

		return adapter.deserialize(this, info);
	}

	public Object deserialize(TypeInfo info) throws MappingException {
		TypeAdapter adapter = this.findAdapter(info.getType());

		return adapter.deserialize(this, info);
	}

	@Deprecated
	public Object deserializeAs(TypeInfo info, Class keyType) throws MappingException {
		TypeAdapter adapter = this.findAdapter(keyType);

		return adapter.deserialize(this, info);
	}

	/**
	 * A null object gives null, not a JsonValue that holds null.
	 */
	public JsonValue writeValue(Object obj) throws MappingException {
		if (null != obj) {
			Class cls = obj.getClass();
			TypeAdapter adapter = this.findAdapter(cls);

			return adapter.serialize(this, obj);
		}

		return null;
	}

	/**
	 * The exact-class entry takes priority, so a class registered on its own, such as JSONObject,
	 * is not routed through its broader key class.
	 */
	public TypeAdapter findAdapter(Class type) {
		TypeAdapter adapter = this.mapper.getAdapter(type);

		if (null == adapter) {
			Class key = this.resolveKey(type);

			adapter = this.mapper.getAdapter(key);
		}

		return adapter;
	}
}
