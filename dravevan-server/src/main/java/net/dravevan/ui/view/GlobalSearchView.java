/*
 * Registers a view under the global/search navigation name. Its enter clears all components and
 * then calls buildUi with the user's role, and buildUi adds no components.
 */
package net.dravevan.ui.view;

import com.vaadin.navigator.ViewChangeListener;
import com.vaadin.spring.annotation.SpringView;

import net.dravevan.schema.Role;
import net.dravevan.ui.AbstractApplicationView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SpringView(name = GlobalSearchView.VIEW_NAME)
public class GlobalSearchView extends AbstractApplicationView {

    private static final Logger log = LoggerFactory.getLogger(GlobalSearchView.class);

    public static final String VIEW_NAME = "global/search";

    @Override
    public String getViewName() {
        return VIEW_NAME;
    }

    @Override
    public void enter(ViewChangeListener.ViewChangeEvent event) {
        super.enter(event);

        // Components are removed before buildUi, so each entry starts from an empty layout.
        this.removeAllComponents();
        buildUi(getRole());
    }

    @Override
    protected void buildUi(Role role) {
    }

    private void search(String string) {
    }
}
