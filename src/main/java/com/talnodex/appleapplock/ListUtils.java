/*
 * Returns a new empty ArrayList whose element type the caller infers.
 */
package com.talnodex.appleapplock;

import java.util.ArrayList;

public class ListUtils {
    static public <E> ArrayList<E> newList() {
        return new ArrayList<E>();
    }
}
