/*
 * Stand-in for the Cocos2d-x engine's Java-to-script bridge, which can't be had here: not the real
 * engine. There is no script engine; each script it is given is printed on a line of its own, so
 * a run (and the tests) can read what the game script would receive.
 */
package org.cocos2dx.lib;

public class Cocos2dxJavascriptJavaBridge {

    public static void evalString(String script) {
        System.out.println(script);
    }
}
