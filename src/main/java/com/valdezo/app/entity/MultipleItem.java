/*
 * Wraps one news article with the row type and grid span that a multi-type list adapter reads. All
 * three values are final and fixed once the object is built.
 */
package com.valdezo.app.entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.valdezo.app.bean.NewsBean;

/** One news row for BaseMultiItemQuickAdapter: its row type, grid span and article. */
public class MultipleItem implements MultiItemEntity {

    private final int itemType;
    private final int spanSize;
    private final NewsBean object;

    /**
     * Stores the article reference as given, without a null check or copy.
     */
    public MultipleItem(int itemType, int spanSize, NewsBean object) {
        this.itemType = itemType;
        this.spanSize = spanSize;
        this.object = object;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public int getSpanSize() {
        return spanSize;
    }

    public NewsBean getObject() {
        return object;
    }
}
