/*
 * Builds a Greeting, turns it into JSON with Gson and prints it.
 */
package com.example.sample;

import com.google.gson.Gson;

public class MainActivity {
    public static void main(String[] args) {
        // Gson serializes fields directly, so this prints {"text":"hello"}.
        System.out.println(new Gson().toJson(new Greeting("hello")));
    }
}
