package com.quamemex.bustayo.util;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.orm.SugarRecord;

/**
 * Leaves out SugarRecord's own fields (its record id and table name), so the JSON "id" of a
 * place goes into cityId.
 */
public class RemoveUnnecessaryField implements ExclusionStrategy {

	@Override
	public boolean shouldSkipField(FieldAttributes f) {
		return f.getDeclaringClass() == SugarRecord.class;
	}

	@Override
	public boolean shouldSkipClass(Class<?> clazz) {
		return false;
	}
}
