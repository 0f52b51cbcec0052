/*
 * Shows a "connection lost" page with an indeterminate progress bar and polls the database
 * connection until it returns. Entering the view builds the page and starts a timer extension that
 * calls timeout every three seconds. Each timeout asks the injected instance to check database
 * connectivity and passes it a callback. A positive result calls resolveView to leave the page.
 */
package net.dravevan.ui.view.error;

import com.vaadin.navigator.ViewChangeListener;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.spring.annotation.SpringView;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.ProgressBar;

import de.akquinet.engineering.vaadin.timerextension.TimerExtension;

import net.dravevan.system.Dravevan;
import net.dravevan.ui.AbstractView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.vaadin.viritin.label.MLabel;
import org.vaadin.viritin.layouts.MCssLayout;
import org.vaadin.viritin.layouts.MVerticalLayout;

@SpringView(name = DatabaseErrorView.VIEW)
public class DatabaseErrorView extends AbstractView implements TimerExtension.TimerListener {

    private static final Logger log = LoggerFactory.getLogger(DatabaseErrorView.class);

    private static final long serialVersionUID = 7270919127038173458L;
    public static final String VIEW = "error/database";

    @Override
    public String getViewName() {
        return VIEW;
    }

    @Override
    public void enter(ViewChangeListener.ViewChangeEvent event) {
        super.enter(event);
        buildUi();

        // The timer is bound to this view and starts right away. At 3000 ms per tick, a ten-second
        // outage gives three connectivity checks before the connection returns.
        TimerExtension timer = new TimerExtension(this);
        timer.setIntervalInMs(3000);
        timer.addTimerListener(this);
        timer.start();
    }

    private void buildUi() {
        MLabel label = new MLabel("<h1>Database connection lost</h1>")
                .withContentMode(ContentMode.HTML)
                .withWidthUndefined();

        ProgressBar progressBar = new ProgressBar();
        progressBar.setIndeterminate(true);

        MLabel progressDescription
                = new MLabel("<span>Reconnecting to database. After successful reconnection,<br>"
                + "you will be redirected back to Dravevan.</span>")
                .withWidthUndefined()
                .withContentMode(ContentMode.HTML)
                .withStyleName("white-space-break", "margin-left", "text-center");

        MCssLayout progressContainer = new MCssLayout()
                .add(progressBar)
                .add(progressDescription);

        MVerticalLayout content = new MVerticalLayout()
                .withWidthUndefined()
                .add(label)
                .add(progressContainer);

        addComponent(content);

        setComponentAlignment(content, Alignment.MIDDLE_CENTER);
        // Making the view full size lets MIDDLE_CENTER centre the content within the whole view.
        setSizeFull();
    }

    private final Dravevan dravevan;

    @Override
    public void timeout(TimerExtension.TimerEvent timerEvent) {
        // The result comes back through the callback. A false result does nothing, so the page
        // stays and the next tick checks again.
        dravevan.checkDravevanToDatabaseConnectivity(given -> {
            boolean connected = given;
            if (connected) {
                resolveView();
            }
        });
    }

    public DatabaseErrorView(Dravevan dravevan) {
        this.dravevan = dravevan;
    }
}
