package com.calrezo.dzxc.asix.entity;

import java.io.Serializable;

/**
 * An article whose HTML is kept in a file; only its title travels with it.
 */
public class ArticleModel implements Serializable {
    public String title;
}
