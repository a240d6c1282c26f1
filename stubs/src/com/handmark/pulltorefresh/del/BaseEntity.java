// Stands in for com.handmark.pulltorefresh.del.BaseEntity (a local addition to PullToRefresh, not
// published): the base of list entries, holding the SlideView row an entry is shown in.
package com.handmark.pulltorefresh.del;

public class BaseEntity {

    /** The row showing this entry, so its slid-open buttons can be closed; not serialized. */
    public transient SlideView slideView;
}
