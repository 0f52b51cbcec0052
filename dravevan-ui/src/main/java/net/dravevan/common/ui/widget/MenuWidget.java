/*
 * A side navigation menu: a title row, a toggle button, a column of entry buttons and a logout
 * menu that stays hidden until enableLogout is called. Each entry button either runs its own click
 * listener or navigates the stored navigator to its view path. As a ViewChangeListener, the menu
 * clears the "selected" style from every entry before a view change and, afterwards, marks the
 * entry registered for the new view name. Sub-view paths can point to an existing button so it
 * stays highlighted on related views.
 */
package net.dravevan.common.ui.widget;

import com.vaadin.navigator.ViewChangeListener;
import com.vaadin.server.FontAwesome;
import com.vaadin.server.ThemeResource;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Image;
import com.vaadin.ui.MenuBar;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import net.dravevan.common.ui.components.DisplayBindNavigator;

import org.vaadin.viritin.button.MButton;
import org.vaadin.viritin.label.MLabel;
import org.vaadin.viritin.layouts.MCssLayout;
import org.vaadin.viritin.layouts.MHorizontalLayout;

public class MenuWidget extends MCssLayout implements ViewChangeListener {

    private final MCssLayout menuItemsLayout;
    private final MCssLayout menuPart;
    private final HorizontalLayout top;
    /**
     * Keys are view paths, including sub-view paths, and several keys may share one button.
     * Putting a path again replaces its mapping, but the earlier button stays in the layout.
     */
    private Map<String, Button> entriesMap = new HashMap<>();
    private final MLabel title;
    private final MenuBar logoutMenu;
    /**
     * Must be set via setNavigator before an entry without its own click listener is clicked,
     * because its handler calls navigator.navigateTo.
     */
    private DisplayBindNavigator navigator;

    public MenuWidget() {
        setPrimaryStyleName("valo-menu");

        menuPart = new MCssLayout()
                .withStyleName("valo-menu-part")
                .add(top = new MHorizontalLayout()
                        .withDefaultComponentAlignment(Alignment.MIDDLE_LEFT)
                        .withStyleName("valo-menu-title")
                        .withSpacing(true)
                        .add(title = new MLabel().withStyleName("h1").withWidthUndefined()));

        menuPart.add(new FButton("Menu")
                .withStyleName("valo-menu-toggle")
                .withIcon(FontAwesome.NAVICON)
                .withListener((Button.ClickListener & Serializable) (event) -> {
                    if (menuPart.getStyleName().contains("valo-menu-visible")) {
                        menuPart.removeStyleName("valo-menu-visible");
                    } else {
                        menuPart.addStyleName("valo-menu-visible");
                    }
                }));

        menuPart.add(menuItemsLayout = new MCssLayout().withStyleName("valo-menuitems"));
        add(menuPart);

        //Creating logout MenuBar
        logoutMenu = new MenuBar();
        // Hidden until enableLogout adds an item and makes it visible.
        logoutMenu.setVisible(false);
        menuPart.add(new MCssLayout().add(logoutMenu).withStyleName("logout-btn-container"));
    }

    public Collection<String> getEntriesViewPaths() {
        return entriesMap.keySet();
    }

    public void enableLogout(String caption, LogoutHandler logoutHandler) {
        // Each call adds one more item, so calling it twice shows two logout entries.
        logoutMenu.addItem(caption, FontAwesome.SIGN_OUT, (MenuBar.Command & Serializable) (selectedItem) -> {
           logoutHandler.onLogout();
        });
        logoutMenu.addStyleName("user-menu");
        logoutMenu.setVisible(true);
    }

    /**
     * Replaces the title label with the logo at the same position in the header row; after this
     * the title label is no longer shown there.
     */
    public void setLogoResourceId(String logoResourceId) {
        ThemeResource themeResource = new ThemeResource(logoResourceId);
        Image logo = new Image(null, themeResource);
        int index = top.getComponentIndex(title);
        logo.addStyleName("logo");
        top.removeComponent(title);
        top.addComponent(logo, index);
    }

    public void setTitle(String title) {
        this.title.setValue(title);
    }

    public void addEntryButton(String viewPath, String buttonName, FontAwesome entryIcon) {
        addEntryButton(viewPath, buttonName, entryIcon, null);
    }

    public void addEntryButton(String viewPath, String buttonName, FontAwesome entryIcon, Button.ClickListener clickListener) {
        MButton navBtn = new FButton(buttonName)
                .withPrimaryStyleName("valo-menu-item")
                .withIcon(entryIcon)
                .withListener((Button.ClickListener & Serializable) (event) -> {
                    menuPart.removeStyleName("valo-menu-visible");
                    if (Objects.nonNull(clickListener)) {
                        clickListener.buttonClick(event);
                    } else {
                        navigator.navigateTo(viewPath);
                    }
                });
        menuItemsLayout.addComponent(navBtn);
        entriesMap.put(viewPath, navBtn);
    }


    /**
     * For example, with viewPath "orders" and sub-path "orders/edit", navigating to "orders/edit"
     * highlights the Orders button, while a click still uses customNavigationResolver or "orders".
     */
    public void addEntryButton(String viewPath, String[] subViewPaths, String buttonName, FontAwesome entryIcon, Button.ClickListener customNavigationResolver) {
        addEntryButton(viewPath, buttonName, entryIcon, customNavigationResolver);
        MButton navBtn = (MButton) entriesMap.get(viewPath);
        for (String subViewPath : subViewPaths) {
            entriesMap.put(subViewPath, navBtn);
        }
    }

    public void addEntrySeparator(String separatorName) {
        // The separator text is rendered as HTML.
        MLabel entrySeparator = new MLabel()
                .withValue(separatorName)
                .withContentMode(ContentMode.HTML)
                .withWidthUndefined();
        entrySeparator.setPrimaryStyleName("valo-menu-subtitle");
        menuItemsLayout.add(entrySeparator);
    }

    public void addEntrySpace() {
        menuItemsLayout.add(
                new MLabel("<br>")
                        .withContentMode(ContentMode.HTML)
        );
    }

    @Override
    public boolean beforeViewChange(ViewChangeEvent event) {
        for (Button entry : entriesMap.values()) {
            entry.removeStyleName("selected");
        }
        return true;
    }

    @Override
    public void afterViewChange(ViewChangeEvent event) {
        String newView = event.getViewName();
        // A view name with no registered entry leaves every button unselected.
        if (entriesMap.containsKey(newView)) {
            Button entry = entriesMap.get(newView);
            entry.addStyleName("selected");
        }
    }

    public void setNavigator(DisplayBindNavigator navigator) {
        this.navigator = navigator;
    }

    @FunctionalInterface
    public interface LogoutHandler {
        void onLogout();
    }

}
