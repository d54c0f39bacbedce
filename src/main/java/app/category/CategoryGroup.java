/*
 * Holds one post category together with a raw, untyped list of its sub-categories.
 */
package app.category;

import com.ralrelix.domain.PostCategory;

import java.util.List;

public final class CategoryGroup {
    public PostCategory category;
    public List subCategories;
}
