/*
 * Stores one search keyword as a row of the SearchItem table, the value kept in its keyword
 * column.
 */
package im.dayi.app.student.model;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import im.dayi.app.student.base.model.BaseActiveModel;

/**
 * A keyword from the teacher search history, stored through ActiveAndroid.
 */
@Table(name = "SearchItem")
public class SearchItem extends BaseActiveModel {

    private static final long serialVersionUID = 1L;

    @Column(name = "keyword")
    private String keyword;

    /**
     * No-argument constructor for ActiveAndroid to create the rows it loads; keyword stays null
     * until the column is read.
     */
    public SearchItem() {
        super();
    }

    public SearchItem(String keyword) {
        super();
        this.keyword = keyword;
    }

    public String getKeyword() {
        return keyword;
    }
}
