package com.ralrelix.frontepub;

import java.util.List;

/**
 * Fixes List<Pagination> as the superclass type argument, which Java keeps for reflection despite
 * erasure.
 */
class PaginationListToken extends i0.a_2<List<Pagination>> {
    public PaginationListToken() {
    }
}
