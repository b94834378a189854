/*
 * Holds one category's id, name, example texts and ticked state for the categories list. The
 * constructor and setters store values as given, and the example list is kept by reference, so
 * changes made through getCatgExample show up in the same list the caller passed.
 */
package com.milara.fragment.categories;

import java.util.List;

/**
 * A category row of the categories list, with its examples and whether the user ticked it.
 */
public class Category {

    private int categoryId;
    private String catgName;
    private List<String> catgExample;
    private boolean isChecked;

    public Category(int categoryId, String catgName, List<String> catgExample, boolean isChecked) {
        this.categoryId = categoryId;
        this.catgName = catgName;
        this.catgExample = catgExample;
        this.isChecked = isChecked;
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

    public List<String> getCatgExample() {
        return catgExample;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setIsChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }
}
