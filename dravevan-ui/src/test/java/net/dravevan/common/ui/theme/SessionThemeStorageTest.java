/*
 * Shows that a ThemeController whose account storage holds no theme falls back to its default in
 * each session, picks up a theme saved in the current session, and keeps sessions apart.
 */
package net.dravevan.common.ui.theme;

import com.vaadin.server.VaadinSession;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class SessionThemeStorageTest {

    @After
    public void tearDown() {
        // Clears the thread-local current session so it doesn't reach other tests.
        VaadinSession.setCurrent(null);
    }

    @Test
    public void themeAppliedInSessionIsUsedForItsNextUi() {
        ThemeStorage noAccountTheme = new ThemeStorage() {
            @Override
            public String getTheme() {
                return null;
            }

            @Override
            public void saveTheme(String theme) {
            }
        };
        // Prefix "dravevan" and LIGHT give "dravevan-light", as the assertions below expect.
        ThemeController controller = new ThemeController("dravevan", Themes.LIGHT, noAccountTheme, new SessionThemeStorage());

        VaadinSession.setCurrent(lockedSession());
        assertEquals("dravevan-light", controller.getServletInitTheme());

        new SessionThemeStorage().saveTheme(controller.buildThemeName(Themes.DARK));
        assertEquals("dravevan-dark", controller.getServletInitTheme());

        // another session keeps its own theme
        VaadinSession.setCurrent(lockedSession());
        assertEquals("dravevan-light", controller.getServletInitTheme());
    }

    private static VaadinSession lockedSession() {
        // Reports the lock as held, so the session's attribute access works without locking it.
        return new VaadinSession(null) {
            @Override
            public boolean hasLock() {
                return true;
            }
        };
    }
}
