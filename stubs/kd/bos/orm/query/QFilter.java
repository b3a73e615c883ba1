// Stand-in for the host platform: a filter of "=" or "in" conditions joined by "and".
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {
	private final String property;
	private final String cp;
	private final Object value;
	private final List<QFilter> ands = new ArrayList<>();

	public QFilter(String property, String cp, Object value) {
		this.property = property;
		this.cp = cp;
		this.value = value;
	}

	public QFilter and(QFilter filter) {
		ands.add(filter);
		return this;
	}

	public boolean match(DynamicObject row) {
		Object actual = row.get(property);
		boolean matched;
		if ("in".equalsIgnoreCase(cp)) {
			Collection<?> values = value instanceof Collection ? (Collection<?>) value
					: Arrays.asList((Object[]) value);
			matched = values.stream().anyMatch(v -> same(actual, v));
		} else {
			// Any operator other than "in" is compared as equality in this stub, unlike the
			// platform's QFilter, which also supports comparisons such as ">" and "like".
			matched = same(actual, value);
		}
		return matched && ands.stream().allMatch(f -> f.match(row));
	}

	private static boolean same(Object a, Object b) {
		if (a instanceof Number && b instanceof Number) {
			return ((Number) a).longValue() == ((Number) b).longValue();
		}
		return Objects.equals(a, b);
	}
}
