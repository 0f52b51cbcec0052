// Stands in for the LazyLayouts add-on's LazyVerticalLayout (org.vaadin.alump.lazylayouts). The standard widget set
// has no client part that notices scrolling to the end, so the first components are requested when the layout is
// attached (or lazy loading is enabled while attached) and each further batch with a "Load more" button at the end;
// the loading indicator stands there while a request is running.
package org.vaadin.alump.lazylayouts;

import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.themes.ValoTheme;

public class LazyVerticalLayout extends VerticalLayout implements LazyComponentContainer {

    private final Button loadMoreButton;
    private Component loadingIndicator;
    private LazyComponentProvider provider;
    private boolean requested;
    private boolean loading;
    private Component footer;

    public LazyVerticalLayout() {
        loadMoreButton = new Button("Load more", (Button.ClickListener) event -> requestComponents());
        loadMoreButton.addStyleName(ValoTheme.BUTTON_LINK);
    }

    public void setLazyLoadingIndicator(Component loadingIndicator) {
        this.loadingIndicator = loadingIndicator;
        if (loading) {
            showFooter(loadingIndicator);
        }
    }

    public void enableLazyLoading(LazyComponentProvider provider) {
        this.provider = provider;
        this.requested = false;
        if (isAttached()) {
            requestComponents();
        }
    }

    @Override
    public void disableLazyLoading() {
        provider = null;
        loading = false;
        showFooter(null);
    }

    @Override
    public void attach() {
        super.attach();
        if (provider != null && !requested) {
            requestComponents();
        }
    }

    private void requestComponents() {
        if (provider == null) {
            return;
        }
        requested = true;
        loading = true;
        showFooter(loadingIndicator);
        provider.onLazyComponentRequest(new LazyComponentRequestEvent(this));
    }

    /**
     * Components are added before the indicator / button, which stays last; the first component of a batch swaps
     * the indicator for the button.
     */
    @Override
    public void addComponent(Component component) {
        if (hasFooter() && component != footer) {
            super.addComponent(component, getComponentIndex(footer));
        } else {
            super.addComponent(component);
        }
        if (loading && component != footer) {
            loading = false;
            showFooter(provider == null ? null : loadMoreButton);
        }
    }

    private boolean hasFooter() {
        return footer != null && footer.getParent() == this;
    }

    private void showFooter(Component newFooter) {
        if (footer == newFooter && hasFooter()) {
            return;
        }
        if (hasFooter()) {
            removeComponent(footer);
        }
        footer = newFooter;
        if (newFooter != null) {
            super.addComponent(newFooter);
        }
    }
}
