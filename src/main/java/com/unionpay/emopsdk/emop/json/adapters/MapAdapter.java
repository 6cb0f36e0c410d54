/*
 * Converts maps to JSON objects and back. Writing turns each key into a string with toString() and
 * writes each value through the context. Reading creates the target map and fills it key by key.
 * Values are typed from the map class's generic superclass when it names a value class, and
 * otherwise from the shape of each JSON value.
 */
package com.unionpay.emopsdk.emop.json.adapters;

import com.unionpay.emopsdk.emop.json.JsonContext;
import com.unionpay.emopsdk.emop.json.JsonValue;
import com.unionpay.emopsdk.emop.json.MappingException;
import com.unionpay.emopsdk.emop.json.TypeAdapter;
import com.unionpay.emopsdk.emop.json.TypeInfo;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapAdapter extends TypeAdapter {
	public MapAdapter() {
		super(Map.class);
	}

	@Override
	public JsonValue serialize(JsonContext ctx, Object object) throws MappingException {
		if (object == null) {
			return null;
		}

		JSONObject out = new JSONObject();
		Map map = (Map) object;
		Set<Map.Entry> es = map.entrySet();

		// A failing entry is printed and skipped, so the rest of the map is still written.
		for (Map.Entry entry : es) {
			Object value;

			try {
				value = entry.getValue();

				JsonValue json_value = ctx.writeValue(value);

				if (null != json_value) {
					try {
						// putOpt leaves out a null value, so entries that write as null are
						// dropped; the key is the original key's toString(), so the key 7 becomes
						// "7".
						out.putOpt(entry.getKey().toString(), json_value.getValue());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} catch (MappingException ex) {
				ex.printStackTrace();
			}
		}

		return JsonValue.of(out);
	}

	@Override
	public Object deserialize(JsonContext ctx, TypeInfo info) throws MappingException {
		JSONObject jsonObject = info.getJSONObject();
		
		if (jsonObject == null) {
			return null;
		}

		Map map;

		try {
			Class type = info.getType();

			// An interface target gets a HashMap; a concrete class needs an accessible no-argument
			// constructor.
			if (type.isInterface()) {
				map = new HashMap();
			} else {
				map = (Map) info.getType().newInstance();
			}
		} catch (Exception ex) {
			throw new MappingException(ex);
		}
		
		Class valueType = null;
		// Only a subclass such as Foo extends HashMap<String, Bar> gives Bar; HashMap itself has
		// AbstractMap<K,V> as its superclass, whose arguments are type variables, so valueType
		// stays null.
		Type t = info.getGenericSuperclass();
		
		if (t instanceof ParameterizedType) {
			ParameterizedType pt = (ParameterizedType) info.getGenericSuperclass();
			Type[] types = pt.getActualTypeArguments();
			
			if ((null != types) && (types.length > 1)) {
				if (types[1] instanceof Class) {
					valueType = (Class) types[1];
				}
			}
			
			// Object as the value class carries no information, so it is treated the same as
			// having no value class.
			if (Object.class == valueType) {
				valueType = null;
			}
		}

		Iterator<String> iter = jsonObject.keys();
		
		while (iter.hasNext()) {
			String key = iter.next();
			Object _item;
			
			if (null == valueType) {
				Object o = jsonObject.opt(key);
				if (null == o) {
					continue;
				}
				
				// 未指定值类型时，按JSON值的类型决定映射类型，其它值原样放入
				Class itemType;

				// For {"a":1,"b":[2]}, the Integer 1 is put as is and [2] is read through the
				// Collection adapter; a nested object goes to whatever adapter is registered for
				// Object.class.
				if (o instanceof JSONArray) {
					itemType = Collection.class;
				} else if (o instanceof JSONObject) {
					itemType = Object.class;
				} else {
					map.put(key, o);
					continue;
				}
				
				_item = ctx.deserialize(TypeInfo.of(itemType, JsonValue.fieldOf(jsonObject, key)));
			} else {
				_item = ctx.deserialize(TypeInfo.of(valueType, JsonValue.fieldOf(jsonObject, key)));
			}

			// A value that converts to null is not put, so its key is absent from the result
			// rather than mapped to null.
			if (null == _item) {
				continue;
			}
			
			map.put(key, _item);
		}

		return map;
	}
}
