/*
 * Base class for response parsers: parseData turns a subclass's boolean parse result into
 * NetConstant's success or failure code, and null input counts as failure.
 */
package com.dratetix.gaixuntong.im.network;

/**
 * 返回数据的基类
 *
 */
public abstract class BaseResultData {

    public BaseResultData() {
    }

    /**
     * For example, null input returns -1 without calling parseXml, and a parseXml that returns
     * true gives 1.
     */
    public int parseData(String dataInput, int tag) {
        int result = NetConstant.REQUEST_FAIL;
        if (null != dataInput) {
            boolean ret = parseXml(dataInput, tag);
            if (ret) {
                result = NetConstant.REQUEST_SUCCESS;
            }
        }
        return result;
    }

    public abstract boolean parseXml(String json, int tag);
}
