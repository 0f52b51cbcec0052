/*
 * Shows the end-user license agreement as a wizard step and lets the user move on only after
 * ticking an agreement box. On each entry the view first copies the database configuration and
 * license key from the Dravevan service into the shared WizardDataStorage, then hands control to
 * the base wizard view. buildBody creates the checkbox that displayDataFromStorage later fills
 * from the stored confirmation flag, so the body must be built before stored data is displayed.
 * Confirming writes the flag into storage and asks the base class to move to the next step.
 */
package net.dravevan.ui.view.wizard;

import com.vaadin.data.Property;
import com.vaadin.event.ShortcutAction;
import com.vaadin.navigator.ViewChangeListener;
import com.vaadin.shared.ui.MarginInfo;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.spring.annotation.SpringView;
import com.vaadin.spring.annotation.VaadinSessionScope;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;

import java.io.Serializable;

import net.dravevan.common.ui.widget.FButton;
import net.dravevan.system.Dravevan;
import net.dravevan.ui.AbstractWizardView;
import net.dravevan.ui.view.wizard.support.WizardDataStorage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Profile;
import org.vaadin.viritin.button.MButton;
import org.vaadin.viritin.fields.MCheckBox;
import org.vaadin.viritin.label.MLabel;
import org.vaadin.viritin.layouts.MPanel;
import org.vaadin.viritin.layouts.MVerticalLayout;

/**
 * Registered under the wizard/eula route and only created when the composite Spring profile is
 * active. Because it is session scoped, one instance and its checkbox serve every visit to this
 * step within a Vaadin session.
 */
@SpringView(name = ConfirmEulaView.VIEW)
@VaadinSessionScope
@Profile("composite")
public class ConfirmEulaView extends AbstractWizardView {

    private static final Logger log = LoggerFactory.getLogger(ConfirmEulaView.class);
    private static final long serialVersionUID = 643866787141634684L;

    /**
     * The SpringView registration and getViewName both use this route name, so the two cannot
     * drift apart.
     */
    public static final String VIEW = "wizard/eula";

    /**
     * Source of the settings that loadDataFromPropertiesFile reads on every entry into the view.
     */
    private final Dravevan service;

    /**
     * Null until buildBody runs. displayDataFromStorage writes its value, and the listener
     * attached in buildBody drives the continue button, so both depend on buildBody having been
     * called first.
     */
    private MCheckBox agreeCheckbox;

    /**
     * Both arguments are supplied by Spring. The storage goes to the base class, and every method
     * below reaches it through the inherited dataStorage field.
     */
    public ConfirmEulaView(Dravevan service, WizardDataStorage dataStorage) {
        super(dataStorage);

        this.service = service;
    }

    @Override
    public String getViewName() {
        return VIEW;
    }

    @Override
    public void enter(ViewChangeListener.ViewChangeEvent event) {
        // Storage is filled before super.enter, so anything the base class does on entry already
        // sees the current database configuration and license key rather than values from an
        // earlier visit.
        loadDataFromPropertiesFile();

        super.enter(event);
    }

    /**
     * Overwrites the stored database configuration and license key each time the view is entered,
     * so values left in storage by an earlier visit are replaced with whatever the service returns
     * now. The values are only read through the service here; nothing in this method reads a file
     * itself.
     */
    private void loadDataFromPropertiesFile() {
        dataStorage.setDatabaseConfig(service.getDatabaseConfig());
        dataStorage.setLicenseKey(service.getPropertyLicenseKey());
    }

    @Override
    protected void displayDataFromStorage() {
        // Setting the value fires the checkbox listener only when the value actually changes. A
        // stored true ticks the box, which enables the button and binds Enter to it, so a
        // returning user can continue at once. A stored false on a fresh box changes nothing, and
        // the button stays disabled from buildBody.
        agreeCheckbox.setValue(dataStorage.isEulaConfirmed());
    }

    @Override
    protected String getHeaderDescription() {
        // The returned text is HTML markup, so the h1 and p tags are part of the string handed to
        // the base class.
        return "<h1>EULA</h1>"
                + "<p>Before you continue with the setup, you must agree to the EULA.</p>";
    }

    @Override
    protected Component buildBody() {

        // The heading is rendered as HTML. Undefined width sizes the label to its text, which lets
        // the MIDDLE_CENTER alignment below centre it.
        MLabel descriptionTwoLabel = new MLabel(
                "<h1>End-User License Agreement (\"Agreement\")</h1>")
                .withContentMode(ContentMode.HTML)
                .withStyleName("text-center", "wizard-body-description")
                .withWidthUndefined();

        // The whole agreement is one static HTML string. Undefined width makes the label as wide
        // as its content, and the panel around it supplies the scrolling.
        MLabel agreementText = new MLabel()
                .withContentMode(ContentMode.HTML)
                    .withValue(
                    "<p>Last updated: August 23, 2016</p>\n"
                    + "<p>Please read this End-User License Agreement (\"Agreement\") carefully before clicking the \"I Agree\" button, or using Dravevan (\"Application\").</p>\n"
                    + "<p>By clicking the \"I Agree\" button, or using the Application, you are agreeing to be bound by the terms and conditions of this Agreement.</p>\n"
                    + "<p>This Agreement is a legal agreement between you (either an individual or a single entity) and Acme Software Ltd. and it governs your use of the Application made available to you by Acme Software Ltd..</p>\n"
                    + "<p>If you do not agree to the terms of this Agreement, do not click on the \"I Agree\" button and do not use the Application.</p>\n"
                    + "<p>The Application is licensed, not sold, to you by Acme Software Ltd. for use strictly in accordance with the terms of this Agreement.</p>\n"
                    + "<p><strong>License</strong></p>\n"
                    + "<p>Acme Software Ltd. grants you a revocable, non-exclusive, non-transferable, limited license to download, install and use the Application strictly in accordance with the terms of this Agreement.</p>\n"
                    + "<p><strong>Restrictions</strong></p>\n"
                    + "<p>You agree not to, and you will not permit others to:</p>\n"
                    + "<ul>\n"
                    + "<li>license, sell, rent, lease, assign, distribute, transmit, host, outsource, disclose or otherwise commercially exploit the Application or make the Application available to any third party.</li>\n"
                    + "<li>modify, make derivative works of, disassemble, decrypt, reverse compile or reverse engineer any part of the Application.</li>\n"
                    + "<li>remove, alter or obscure any proprietary notice (including any notice of copyright or trademark) of Acme Software Ltd. or its affiliates, partners, suppliers or the licensors of the Application.</li>\n"
                    + "</ul>\n"
                    + "<p><strong>Intellectual Property</strong></p>\n"
                    + "<p>The Application, including without limitation all copyrights, patents, trademarks, trade secrets and other intellectual property rights are, and shall remain, the sole and exclusive property of Acme Software Ltd..</p>\n"
                    + "<p><strong>Your Suggestions</strong></p>\n"
                    + "<p>Any feedback, comments, ideas, improvements or suggestions (collectively, \"Suggestions\") provided by you to Acme Software Ltd. with respect to the Application shall remain the sole and exclusive property of Acme Software Ltd..</p>\n"
                    + "<p>Acme Software Ltd. shall be free to use, copy, modify, publish, or redistribute the Suggestions for any purpose and in any way without any credit or any compensation to you.</p>\n"
                    + "<p><strong>Modifications to Application</strong></p>\n"
                    + "<p>Acme Software Ltd. reserves the right to modify, suspend or discontinue, temporarily or permanently, the Application or any service to which it connects, with or without notice and without liability to you.</p>\n"
                    + "<p><strong>Updates to Application</strong></p>\n"
                    + "<p>Acme Software Ltd. may from time to time provide enhancements or improvements to the features/functionality of the Application, which may include patches, bug fixes, updates, upgrades and other modifications (\"Updates\").</p>\n"
                    + "<p>Updates may modify or delete certain features and/or functionalities of the Application. You agree that Acme Software Ltd. has no obligation to (i) provide any Updates, or (ii) continue to provide or enable any particular features and/or functionalities of the Application to you.</p>\n"
                    + "<p>You further agree that all Updates will be (i) deemed to constitute an integral part of the Application, and (ii) subject to the terms and conditions of this Agreement.</p>\n"
                    + "<p><strong>Third-Party Services</strong></p>\n"
                    + "<p>The Application may display, include or make available third-party content (including data, information, applications and other products services) or provide links to third-party websites or services (\"Third-Party Services\").</p>\n"
                    + "<p>You acknowledge and agree that Acme Software Ltd. shall not be responsible for any Third-Party Services, including their accuracy, completeness, timeliness, validity, copyright compliance, legality, decency, quality or any other aspect thereof. Acme Software Ltd. does not assume and shall not have any liability or responsibility to you or any other person or entity for any Third-Party Services.</p>\n"
                    + "<p>Third-Party Services and links thereto are provided solely as a convenience to you and you access and use them entirely at your own risk and subject to such third parties' terms and conditions.</p>\n"
                    + "<p><strong>Term and Termination</strong></p>\n"
                    + "<p>This Agreement shall remain in effect until terminated by you or Acme Software Ltd..</p>\n"
                    + "<p>Acme Software Ltd. may, in its sole discretion, at any time and for any or no reason, suspend or terminate this Agreement with or without prior notice.</p>\n"
                    + "<p>This Agreement will terminate immediately, without prior notice from Acme Software Ltd., in the event that you fail to comply with any provision of this Agreement. You may also terminate this Agreement by deleting the Application and all copies thereof from your mobile device or from your computer.</p>\n"
                    + "<p>Upon termination of this Agreement, you9 shall cease all use of the Application and delete all copies of the Application from your mobile device or from your computer.</p>\n"
                    + "<p>Termination of this Agreement will not limit any of Acme Software Ltd.'s rights or remedies at law or in equity in case of breach by you (during the term of this Agreement) of any of your obligations under the present Agreement.</p>\n"
                    + "<p><strong>Indemnification</strong></p>\n"
                    + "<p>You agree to indemnify and hold Acme Software Ltd. and its parents, subsidiaries, affiliates, officers, employees, agents, partners and licensors (if any) harmless from any claim or demand, including reasonable attorneys' fees, due to or arising out of your: (a) use of the Application; (b) violation of this Agreement or any law or regulation; or (c) violation of any right of a third party.</p>\n"
                    + "<p><strong>No Warranties</strong></p>\n"
                    + "<p>The Application is provided to you \"AS IS\" and \"AS AVAILABLE\" and with all faults and defects without warranty of any kind. To the maximum extent permitted under applicable law, Acme Software Ltd., on its own behalf and on behalf of its affiliates and its and their respective licensors and service providers, expressly disclaims all warranties, whether express, implied, statutory or otherwise, with respect to the Application, including all implied warranties of merchantability, fitness for a particular purpose, title and non-infringement, and warranties that may arise out of course of dealing, course of performance, usage or trade practice. Without limitation to the foregoing, Acme Software Ltd. provides no warranty or undertaking, and makes no representation of any kind that the Application will meet your requirements, achieve any intended results, be compatible or work with any other software, applications, systems or services, operate without interruption, meet any performance or reliability standards or be error free or that any errors or defects can or will be corrected.</p>\n"
                    + "<p>Without limiting the foregoing, neither Acme Software Ltd. nor any Acme Software Ltd.'s provider makes any representation or warranty of any kind, express or implied: (i) as to the operation or availability of the Application, or the information, content, and materials or products included thereon; (ii) that the Application will be uninterrupted or error-free; (iii) as to the accuracy, reliability, or currency of any information or content provided through the Application; or (iv) that the Application, its servers, the content, or e-mails sent from or on behalf of Acme Software Ltd. are free of viruses, scripts, trojan horses, worms, malware, timebombs or other harmful components.</p>\n"
                    + "<p>Some jurisdictions do not allow the exclusion of or limitations on implied warranties or the limitations on the applicable statutory rights of a consumer, so some or all of the above exclusions and limitations may not apply to you.</p>\n"
                    + "<p><strong>Limitation of Liability</strong></p>\n"
                    + "<p>Notwithstanding any damages that you might incur, the entire liability of Acme Software Ltd. and any of its suppliers under any provision of this Agreement and your exclusive remedy for all of the foregoing shall be limited to the amount actually paid by you for the Application.</p>\n"
                    + "<p>To the maximum extent permitted by applicable law, in no event shall Acme Software Ltd. or its suppliers be liable for any special, incidental, indirect, or consequential damages whatsoever (including, but not limited to, damages for loss of profits, for loss of data or other information, for business interruption, for personal injury, for loss of privacy arising out of or in any way related to the use of or inability to use the Application, third-party software and/or third-party hardware used with the Application, or otherwise in connection with any provision of this Agreement), even if Acme Software Ltd. or any supplier has been advised of the possibility of such damages and even if the remedy fails of its essential purpose.</p>\n"
                    + "<p>Some states/jurisdictions do not allow the exclusion or limitation of incidental or consequential damages, so the above limitation or exclusion may not apply to you.</p>\n"
                    + "<p><strong>Severability</strong></p>\n"
                    + "<p>If any provision of this Agreement is held to be unenforceable or invalid, such provision will be changed and interpreted to accomplish the objectives of such provision to the greatest extent possible under applicable law and the remaining provisions will continue in full force and effect.</p>\n"
                    + "<p><strong>Waiver</strong></p>\n"
                    + "<p>Except as provided herein, the failure to exercise a right or to require performance of an obligation under this Agreement shall not effect a party's ability to exercise such right or require such performance at any time thereafter nor shall be the waiver of a breach constitute waiver of any subsequent breach.</p>\n"
                    + "<p><strong>Amendments to this Agreement</strong></p>\n"
                    + "<p>Acme Software Ltd. reserves the right, at its sole discretion, to modify or replace this Agreement at any time. If a revision is material we will provide at least 15 days' notice prior to any new terms taking effect. What constitutes a material change will be determined at our sole discretion.</p>\n"
                    + "<p>By continuing to access or use our Application after any revisions become effective, you agree to be bound by the revised terms. If you do not agree to the new terms, you are no longer authorized to use the Application.</p>\n"
                    + "<p><strong>Governing Law</strong></p>\n"
                    + "<p>The laws of Slovakia, excluding its conflicts of law rules, shall govern this Agreement and your use of the Application. Your use of the Application may also be subject to other local, state, national, or international laws.</p>\n"
                    + "<p><strong>Contact Information</strong></p>\n"
                    + "<p>If you have any questions about this Agreement, please contact us.</p>\n"
                    + "<p><strong>Entire Agreement</strong></p>\n"
                    + "<p>The Agreement constitutes the entire agreement between you and Acme Software Ltd. regarding your use of the Application and supersedes all prior and contemporaneous written or oral agreements between you and Acme Software Ltd..</p>\n"
                                + "<p>You may be subject to additional terms and conditions that apply when you use or purchase other Acme Software Ltd.'s services, which Acme Software Ltd. will provide to you at the time of such use or purchase.</p>")
                .withWidthUndefined();

        // The margin keeps the agreement text off the panel edges.
        MVerticalLayout agreementTextContainer = new MVerticalLayout()
                .withMargin(true)
                .add(agreementText);

        // Fixed 600px height with a percentage width: text taller than 600px scrolls inside the
        // panel instead of stretching the page, which keeps the checkbox and button visible below
        // it.
        MPanel agreementPanel = new MPanel()
                .withContent(agreementTextContainer)
                    .withHeight("600px")
                    .withWidth("80%");

        // Starts disabled so the wizard cannot advance until the box is ticked. Only the checkbox
        // listener below turns it on.
        MButton continueButton = new FButton("Continue setup");
        continueButton.setEnabled(false);
        // The intersection cast makes the lambda serializable, which the session-scoped view needs
        // because Vaadin may serialize the session together with its listeners.
        continueButton.addClickListener((Button.ClickListener & Serializable) event -> onUserConfirmation());

        agreeCheckbox = new MCheckBox("I have read and I agree to the EULA");
        // Keeps the button in step with the box. Ticking enables the button and binds Enter to it;
        // unticking removes the shortcut and disables it again. Unticking does not reset the
        // stored confirmation flag, because this view never writes false to it.
        agreeCheckbox.addValueChangeListener((Property.ValueChangeListener & Serializable) event -> {
            if (agreeCheckbox.getValue()) {
                continueButton.setEnabled(true);
                continueButton.setClickShortcut(ShortcutAction.KeyCode.ENTER);

            } else {
                continueButton.removeClickShortcut();
                continueButton.setEnabled(false);
            }
        });

        // MarginInfo takes top, right, bottom and left, so only a top margin is set, separating
        // the controls from the panel. The 80% width matches the panel's width.
        MVerticalLayout controlsHolderLayout = new MVerticalLayout()
                .withMargin(new MarginInfo(true, false, false, false))
                .withWidth("80%")
                .add(agreeCheckbox, Alignment.MIDDLE_CENTER)
                .add(continueButton, Alignment.MIDDLE_CENTER);

        // Stacks the heading, the scrolling agreement and the controls, each centred, under the
        // wizard-body style.
        return new MVerticalLayout()
                .withSizeUndefined()
                .withStyleName("wizard-body")
                .add(descriptionTwoLabel, Alignment.MIDDLE_CENTER)
                .add(agreementPanel, Alignment.MIDDLE_CENTER)
                .add(controlsHolderLayout, Alignment.MIDDLE_CENTER);
    }

    @Override
    protected void onUserConfirmation() {
        // Reached through the continue button, which accepts clicks only while enabled, that is
        // while the box is ticked. The flag is stored before navigateNext, so it is already in
        // storage when the base class navigates.
        dataStorage.setEulaConfirmed(true);

        super.navigateNext();
    }
}
