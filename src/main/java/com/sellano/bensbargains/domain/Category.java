package com.sellano.bensbargains.domain;

import com.orm.SugarRecord;
import com.orm.dsl.Ignore;

import java.io.Serializable;
import java.util.List;

/**
 * A category kept in the Sugar table. The server id is categoryId, as id belongs to SugarRecord.
 * Subcategories are not stored.
 */
public class Category extends SugarRecord implements Serializable {
    private Long categoryId;
    private String name;

    @Ignore
    private List<Category> subCategories;

    public Category() {}

    public Long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(Long categoryId) {
        this.categoryId = categoryId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Category> getSubCategories() {
        return subCategories;
    }

    public void setSubCategories(List<Category> subCategories) {
        this.subCategories = subCategories;
    }
}
