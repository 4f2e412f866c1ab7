package de.mibetix.cal.das.beans;

import net.taldatec.restapi.helpers.PaginatedQuery;
import net.taldatec.transaction.FilterDefinition;

/**
 * A paginated query on a CRS table, bound by gson from the request body: the tenant, the simple
 * bean class name of the table (scope) and an optional row filter.
 */
public class CrsPaginatedQuery extends PaginatedQuery {

    private Integer clientNo;

    private String scope;

    private FilterDefinition filter;

    public Integer getClientNo() {
        return clientNo;
    }

    public String getScope() {
        return scope;
    }

    public FilterDefinition getFilter() {
        return filter;
    }

}
