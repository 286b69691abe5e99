/*
 * Analytics key and server passed when the analytics bridge initialises.
 */
package org.cocos2dx.javascript;

public class GameConstants {
    public static final String thinking_key = "thinking-app-key";
    public static final String thinking_server_url = "https://thinking.example.com";
}
