package net.taldatec.transaction;

import java.io.Serializable;

/**
 * Filter of a paginated table view. It holds no condition: CacheTable.getFilterWhereSql gives
 * "1=1" for it and binds nothing.
 */
public class FilterDefinition implements Serializable {
	private static final long serialVersionUID = 1L;
}
