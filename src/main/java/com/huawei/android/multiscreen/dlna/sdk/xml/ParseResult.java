/*
 * Bundles the output of a SAX parse. Statement i of getSqls takes the arguments at index i of
 * getValues, so the two lists must be the same length; both are stored as given.
 */
package com.huawei.android.multiscreen.dlna.sdk.xml;

import java.util.List;

/**
 * SAX解析结果: the SQL statements with their arguments, paired by index, and the bits of the
 * tables they touch.
 */
public class ParseResult {

    private List<String> sqls;

    private List<String[]> values;

    private byte event;

    public ParseResult(List<String> sqls, List<String[]> values, byte event) {
        this.sqls = sqls;
        this.values = values;
        this.event = event;
    }

    public List<String> getSqls() {
        return sqls;
    }

    public List<String[]> getValues() {
        return values;
    }
}
