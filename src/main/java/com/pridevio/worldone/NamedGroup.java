/*
 * Holds a named, two-level tree: a group has a list of sections, and each section has a list of
 * title/value items. The lists are stored as given and returned by the getters without copying, so
 * callers share them with the instance.
 */
package com.pridevio.worldone;

import java.util.ArrayList;

public class NamedGroup
{
    private String name;
    private ArrayList<Section> sections;

    public NamedGroup(String name, ArrayList<Section> sections) {
        this.name = name;
        this.sections = sections;
    }

    public static class Section {
        private String name;
        private ArrayList<Item> items;

        public Section(String name, ArrayList<Item> items) {
            this.name = name;
            this.items = items;
        }

        public String getName() {
            return name;
        }

        public static class Item {
            private String title;
            private String value;

            public Item(String title, String value) {
                this.title = title;
                this.value = value;
            }

            public String getTitle() {
                return title;
            }
        }

        public ArrayList<Item> getItems() {
            return items;
        }
    }

    public ArrayList<Section> getSections() {
        return sections;
    }

    public String getName() {
        return name;
    }
}
