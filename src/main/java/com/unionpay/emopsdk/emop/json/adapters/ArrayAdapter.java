/*
 * Converts Java arrays to and from JSON arrays element by element. Each element goes back through
 * the JsonContext, so nested values are handled by their own adapters.
 */
package com.unionpay.emopsdk.emop.json.adapters;

import com.unionpay.emopsdk.emop.json.JsonContext;
import com.unionpay.emopsdk.emop.json.JsonValue;
import com.unionpay.emopsdk.emop.json.MappingException;
import com.unionpay.emopsdk.emop.json.TypeAdapter;
import com.unionpay.emopsdk.emop.json.TypeInfo;

import java.lang.reflect.Array;

import org.json.JSONArray;
import org.json.JSONException;

public class ArrayAdapter extends TypeAdapter {
	public ArrayAdapter() {
		super(Array.class);
	}

	@Override
	public JsonValue serialize(JsonContext ctx, Object object) throws MappingException {
		if (object == null) {
			return null;
		}

		// Array.get boxes the items of primitive arrays such as int[].
		JSONArray out = new JSONArray();

		for (int i = 0; i < Array.getLength(object); i++) {
			Object item = Array.get(object, i);
			JsonValue v = ctx.writeValue(item);

			// An element that writes as null is skipped; a later put at a higher index pads the
			// gap with null, so the other elements keep their positions.
			if (null != v) {
				try {
					out.put(i, v.getValue());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		return JsonValue.of(out);
	}

	@Override
	public Object deserialize(JsonContext ctx, TypeInfo info) throws MappingException {
		JSONArray jsonArray = info.getJSONArray();

		if (jsonArray == null) {
			return null;
		}

		// getComponentType returns null when the target class is not an array; items are then read
		// into an Object[] and typed from their JSON values through readValue.
		Class componentType = info.getType().getComponentType();
		int len = jsonArray.length();
		Object array;

		if (componentType == null) {
			array = Array.newInstance(Object.class, len);
		} else {
			array = Array.newInstance(componentType, len);
		}

		for (int i = 0; i < jsonArray.length(); i++) {
			JsonValue _v = JsonValue.elementAt(jsonArray, i);
			// For a String[] target, each item is read as TypeInfo(String.class, item).
			Object _item = componentType == null ? ctx.readValue(_v) : ctx.deserialize(TypeInfo.of(componentType, _v));

			Array.set(array, i, _item);
		}

		return array;
	}
}
