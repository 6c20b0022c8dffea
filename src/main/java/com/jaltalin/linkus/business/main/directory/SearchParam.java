package com.jaltalin.linkus.business.main.directory;

/**
 * One contact search request: the keyword and the page of the result wanted, with the page's
 * size. The dial-pad filters take it as their constraint and count the page down as they go; a
 * remote search asks the PBX for that page.
 */
public class SearchParam {
    private int page;
    private final int pageSize;
    private final String keyword;

    public SearchParam(int page, int pageSize, String keyword) {
        this.page = page;
        this.pageSize = pageSize;
        this.keyword = keyword;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getPageSize() {
        return pageSize;
    }

    public String getKeyword() {
        return keyword;
    }

    @Override
    public String toString() {
        return "SearchParam{page=" + page + ", pageSize=" + pageSize + ", keyword='" + keyword + "'}";
    }
}
