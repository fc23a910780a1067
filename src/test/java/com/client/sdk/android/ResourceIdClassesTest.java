/*
 * Checks that the resource-id classes of library packages form a single R class per package.
 * Nested types such as string, anim and dimen must have that R as their enclosing class. A
 * drawable id must keep its value, and the styleable arrays must be gathered into one nested
 * class.
 */
package com.client.sdk.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/** Each package's resource-id pieces stand in one class. */
public class ResourceIdClassesTest {

    @Test
    public void piecesAreMergedIntoOneClassPerPackage() throws Exception {
        // getEnclosingClass is the same R for every nested type only if the types were compiled as
        // members of one class.
        assertSame(android.support.v4.R.class, android.support.v4.R.string.class.getEnclosingClass());
        assertSame(android.support.v4.R.class, android.support.v4.R.anim.class.getEnclosingClass());
        assertEquals(0x7f020162, android.support.v4.R.drawable.xggprogressdialoganimation);
        // the two styleable parts of gms are one nested class
        assertEquals(21, com.google.android.gms.R.styleable.Toolbar.length);
        // A second styleable array, checked by length next to Toolbar, must sit in the same nested
        // class.
        assertEquals(27, com.google.android.gms.R.styleable.ActionBar.length);
        assertSame(com.google.android.gms.R.class, com.google.android.gms.R.dimen.class.getEnclosingClass());
    }
}
