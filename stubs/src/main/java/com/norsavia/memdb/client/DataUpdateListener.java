/*
 * Stand-in for the real-time database client: told of changed tag values.
 */
package com.norsavia.memdb.client;

import com.norsavia.common.Data;

public interface DataUpdateListener {
    void dataUpdated(String groupName, String[] tagNames, Data[] values) throws Exception;
}
