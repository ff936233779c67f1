/*
 * Immutable holder for one greeting string, set once at construction and read back unchanged.
 */
package com.example.sample;

public class Greeting {
    private final String text;

    public Greeting(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
