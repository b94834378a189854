/*
 * A Gson bean for a category, plus a constructor that converts the client-side Category into this
 * wire form. Identity is the id alone, so equals and hashCode agree. Collections therefore treat
 * entries with the same id but different names as duplicates.
 */
package com.milara.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.milara.fragment.categories.Category;

import java.util.List;

/**
 * Category as the server sends it; the examples are one text joined with '|'. Two categories are
 * equal when their ids are.
 */
public class CategoryMain {

    @SerializedName("categoryId")
    @Expose
    private int categoryId;

    @SerializedName("catgName")
    @Expose
    private String catgName;

    @SerializedName("catgExample")
    @Expose
    private String catgExample;

    public CategoryMain() {
    }

    /**
     * Joins the example list with '|' between items. ["a", "b", "c"] gives "a|b|c", an empty list
     * gives an empty string, and a null list leaves catgExample null.
     */
    public CategoryMain(Category category) {
        this.categoryId = category.getCategoryId();
        this.catgName = category.getCatgName();
        List<String> examples = category.getCatgExample();
        if (examples != null) {
            StringBuilder joined = new StringBuilder();
            for (String example : examples) {
                // The separator goes before every item but the first, so the result has no leading
                // or trailing '|'.
                if (joined.length() > 0) {
                    joined.append('|');
                }
                joined.append(example);
            }
            this.catgExample = joined.toString();
        }
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getCatgName() {
        return catgName;
    }

    public void setCatgName(String catgName) {
        this.catgName = catgName;
    }

    public String getCatgExample() {
        return catgExample;
    }

    public void setCatgExample(String catgExample) {
        this.catgExample = catgExample;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CategoryMain && ((CategoryMain) o).categoryId == categoryId;
    }

    @Override
    public int hashCode() {
        return categoryId;
    }

    @Override
    public String toString() {
        // The examples are not included in this text.
        return "CategoryMain [categoryId=" + categoryId + ", catgName=" + catgName + "]";
    }
}
