/*
 * Writes an enum constant as its name. A ValueHolder constant is written as its held value
 * instead, passed to the adapter for that value's class. Reading scans the target enum's constants
 * for one whose text matches.
 */
package com.unionpay.emopsdk.emop.json.adapters;

import com.unionpay.emopsdk.emop.json.JsonContext;
import com.unionpay.emopsdk.emop.json.JsonValue;
import com.unionpay.emopsdk.emop.json.MappingException;
import com.unionpay.emopsdk.emop.json.TypeAdapter;
import com.unionpay.emopsdk.emop.json.TypeInfo;
import com.unionpay.emopsdk.emop.json.ValueHolder;

public class EnumAdapter extends TypeAdapter {

	public EnumAdapter() {
		super(Enum.class);
	}
	
	@Override
	public JsonValue serialize(JsonContext ctx, Object object) throws MappingException {
		if (object == null) {
			return null;
		}

		Enum e = (Enum) object;

		// A holder whose value is null writes nothing at all, not even its name.
		if (e instanceof ValueHolder) {
			Object value = ((ValueHolder) e).getValue();

			if (null != value) {
				Class vc = value.getClass();
				TypeAdapter adapter = ctx.findAdapter(vc);

				return adapter.serialize(ctx, value);
			}

			return null;
		}
		
		return JsonValue.of(e.name());
	}

	@Override
	public Object deserialize(JsonContext ctx, TypeInfo info) throws MappingException {
		// Matching compares text: a holder's value, or else the constant's name(). A value of
		// 1 matches both JSON 1 and "1" because both read as "1". Unknown text gives null, not an
		// error.
		String str = info.getString();

		if (str == null) {
			return null;
		}

		Class valueType = info.getType();
		// getEnumConstants returns null when the target class is not an enum, and the result is
		// then null.
		Object[] list = valueType.getEnumConstants();

		// 至少有一个元素
		if ((null != list) && (list.length > 0)) {
			for (Object e : list) {
				Object v;
				
				if (e instanceof ValueHolder) {
					v = ((ValueHolder) e).getValue();
				} else {
					v = ((Enum) e).name();
				}

				// The first matching constant in declaration order wins, so if two holders have
				// equal text, the one declared first is returned.
				if ((null == v) || (!str.equals(v.toString()))) {
					continue;
				}
				
				return e;
			}
		}

		return null;

	}

}
