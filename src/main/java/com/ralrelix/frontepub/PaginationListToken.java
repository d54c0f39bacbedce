/*
 * Captures the generic type List of Pagination for Gson, whose type tokens keep generic types.
 */
package com.ralrelix.frontepub;

import java.util.List;

class PaginationListToken extends com.google.gson.reflect.TypeToken<List<Pagination>> {
    public PaginationListToken() {
    }
}
