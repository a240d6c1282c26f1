// Stands in for com.handmark.pulltorefresh.del.BaseEntity (a local addition to PullToRefresh, not
// published): the common base of the app's list entries, which use none of its members.
package com.handmark.pulltorefresh.del;

public class BaseEntity {
}
