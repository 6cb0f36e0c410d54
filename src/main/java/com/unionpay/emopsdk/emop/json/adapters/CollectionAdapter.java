/*
 * Converts collections to JSON arrays and back. Writing skips items that produce no JSON value.
 * Reading creates the target collection and fills it in JSON order. The item class comes from the
 * field's generic type when one is available; otherwise each item is typed from its own JSON
 * value.
 */
package com.unionpay.emopsdk.emop.json.adapters;

import com.unionpay.emopsdk.emop.json.JsonContext;
import com.unionpay.emopsdk.emop.json.JsonValue;
import com.unionpay.emopsdk.emop.json.MappingException;
import com.unionpay.emopsdk.emop.json.TypeAdapter;
import com.unionpay.emopsdk.emop.json.TypeInfo;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;

public class CollectionAdapter extends TypeAdapter {
	public CollectionAdapter() {
		super(Collection.class);
	}

	@Override
	public JsonValue serialize(JsonContext ctx, Object object) throws MappingException {
		if (object == null) {
			return null;
		}

		Collection collection = (Collection) object;
		JSONArray out = new JSONArray();

		for (Object item : collection) {
			JsonValue v = ctx.writeValue(item);

			if (null != v) {
				Object o = v.getValue();

				// Null items, and items that write as null, are left out, so the array can be
				// shorter than the collection.
				if (null != o) {
					out.put(o);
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

		Collection collection;

		try {
			// An interface target such as List gets an ArrayList; a concrete class needs an
			// accessible no-argument constructor, and any failure is wrapped in MappingException.
			if (info.getType().isInterface()) {
				collection = new ArrayList();
			} else {
				collection = (Collection) info.getType().newInstance();
			}
		} catch (Exception ex) {
			throw new MappingException(ex);
		}

		Field field = info.getField();

		Class itemType = null;
		
		// Only a field declared like List<Foo> yields Foo; a wildcard or type-variable argument is
		// not a Class, so itemType stays null.
		if (null != field) {
			Type t = field.getGenericType();

			if (t instanceof ParameterizedType) {
				ParameterizedType pt = (ParameterizedType) t;
				Type[] types = pt.getActualTypeArguments();

				if ((null != types) && (types.length > 0)) {
					if (types[0] instanceof Class) {
						itemType = (Class) types[0];
					}
				}
			}
		}

		for (int i = 0; i < jsonArray.length(); i++) {
			JsonValue _v = JsonValue.elementAt(jsonArray, i);
			Object _item = (null == itemType) ? ctx.readValue(_v) : ctx.deserialize(TypeInfo.of(itemType, _v));

			collection.add(_item);
		}

		return collection;
	}
}
