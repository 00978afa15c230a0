/*
 * Plain bean for one hot search word: an id and the word in antistop, each stored and returned
 * unchanged by its setter and getter.
 */
package com.obvivio.guangnyu.entity;

/**
 * A hot search word.
 */
public class Search {

    private Integer id;
    private String antistop;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getAntistop() {
        return antistop;
    }

    public void setAntistop(String antistop) {
        this.antistop = antistop;
    }
}
