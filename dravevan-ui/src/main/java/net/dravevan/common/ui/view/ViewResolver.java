package net.dravevan.common.ui.view;

import java.io.Serializable;

/**
 * The object implementing this interface should resolve $previousView and $currentView to return actual
 * view name. Act as logical view name.
 */
public interface ViewResolver extends Serializable {

    /**
     * BaseView.resolveView compares the result with the view's own name to decide whether to
     * navigate.
     */
    String getViewName(View previousView, View currentView);

}
