package com.calrezo.dzxc.asix.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * The card sets of the album styles. Entry i (1-based) of a set stands for the picture
 * {@code <name><i>.jpg} in the app's image folder.
 */
public class CardModel {
    private final String name;

    public CardModel(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    private static List<CardModel> set(String name, int size) {
        List<CardModel> list = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            list.add(new CardModel(name));
        }
        return list;
    }

    public static List<CardModel> getData() {
        return set("travel", 8);
    }

    public static List<CardModel> getData2() {
        return set("baby", 9);
    }

    public static List<CardModel> getData3() {
        return set("love", 9);
    }

    public static List<CardModel> getData4() {
        return set("family", 9);
    }
}
