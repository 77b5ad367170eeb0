/*
 * getList returns the very list that setList received, not a copy, and it is null until set.
 */
package com.weixin.tool.entitys;

import java.util.List;

/**
 * A list of names or paths, stored as JSON {"list": [...]}.
 */
public class Groupnameentity {
    private List<String> list;

    public List<String> getList() {
        return list;
    }

    public void setList(List<String> list) {
        this.list = list;
    }
}
