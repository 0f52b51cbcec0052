/*
 * Shows SfpView's content under the navigator name "mike" and changes nothing else, overriding
 * only getViewName.
 */
package net.dravevan.ui.view;

import com.vaadin.spring.annotation.SpringView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SpringView(name = MikeView.VIEW)
public class MikeView extends SfpView {

    private static final Logger log = LoggerFactory.getLogger(MikeView.class);

    private static final long serialVersionUID = 7124161403350988018L;

    public static final String VIEW = "mike";

    @Override
    public String getViewName() {
        return VIEW;
    }
}
