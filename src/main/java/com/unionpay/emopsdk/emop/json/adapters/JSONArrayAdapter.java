/*
 * Passes org.json JSONArray values through unchanged in both directions, so a target of that type
 * keeps its raw JSON.
 */
package com.unionpay.emopsdk.emop.json.adapters;

import com.unionpay.emopsdk.emop.json.JsonContext;
import com.unionpay.emopsdk.emop.json.JsonValue;
import com.unionpay.emopsdk.emop.json.MappingException;
import com.unionpay.emopsdk.emop.json.TypeAdapter;
import com.unionpay.emopsdk.emop.json.TypeInfo;

import org.json.JSONArray;

public class JSONArrayAdapter extends TypeAdapter {

	public JSONArrayAdapter() {
		super(JSONArray.class);
	}

	@Override
	public JsonValue serialize(JsonContext ctx, Object object) throws MappingException {
		// Any object that is not a JSONArray gives null.
		if ((null != object) && (object instanceof JSONArray)) {
			return JsonValue.of((JSONArray) object);
		}

		return null;
	}

	@Override
	public Object deserialize(JsonContext ctx, TypeInfo info) throws MappingException {
		if (info == null) {
			return null;
		}

		// A value that is not a JSON array gives null rather than an error.
		return info.getJSONArray();
	}
}
