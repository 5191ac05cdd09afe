/*
 * Starts the app through the splash screen and checks that Home opens titled "Home", with four
 * categories and a first page of 15 tracks beginning with Martian Greeting.
 */
package com.sylevel.aliensounds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sylevel.aliensounds.fragment.HomeFragment;

import org.junit.Test;

public class StartTest extends AppTestBase {
    @Test
    public void splashOpensHomeWithCategoriesAndFirstPage() {
        start();
        assertTrue(screen() instanceof HomeFragment);
        assertEquals("Home", MainActivity.toolbar_title.getText().toString());
        assertEquals(4, list(R.id.categories).getAdapter().getItemCount());
        assertEquals(15, list(R.id.recyclerView).getAdapter().getItemCount());
        assertEquals("Martian Greeting", text(row(list(R.id.recyclerView), 0), R.id.musictitle));
    }
}
