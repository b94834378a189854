/*
 * A generic Gson bean. T is erased, so callers must pass a full type, such as a TypeToken of
 * WebResponseWrapper<ListResponse<X>>; otherwise the list items become Gson's default maps rather
 * than X.
 */
package com.milara.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of a list answer; lastPage tells that nothing follows it.
 */
public class ListResponse<T> {

    @SerializedName("list")
    @Expose
    private List<T> list;

    @SerializedName("lastPage")
    @Expose
    private boolean lastPage;

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list;
    }

    public boolean isLastPage() {
        return lastPage;
    }

    public void setLastPage(boolean lastPage) {
        this.lastPage = lastPage;
    }
}
