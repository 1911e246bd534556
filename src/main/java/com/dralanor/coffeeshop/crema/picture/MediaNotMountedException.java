/*
 * Checked exception whose message is the given state text prefixed with "state=".
 */
package com.dralanor.coffeeshop.crema.picture;

public class MediaNotMountedException extends Exception
{
    public MediaNotMountedException(String state)
    {
        super("state=" + state);
    }
}
