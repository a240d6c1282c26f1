/*
 * Serializable wrapper holding a single list of PageMap entries, read and replaced through getBean
 * and setBean.
 */
package com.dratetix.gaixuntong.im.bean;

import java.io.Serializable;
import java.util.List;

public class ReBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<PageMap> List;

    public void setBean(List<PageMap> list) {
        List = list;
    }

    public List<PageMap> getBean() {
        return List;
    }
}
