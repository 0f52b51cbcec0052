/*
 * Shows the device tags from TagsProvider for getGroup() in a grid, with header buttons to add,
 * remove, comment on, tag and un-tag devices. Each button is enabled by the user's role and the
 * grid selection. Every call to enter rebuilds the whole layout through buildUi, which wires one
 * shared CommentWindow, an add popup, a remove confirmation and two tagging windows around the
 * single tagGridWidget field. The inner tagging widgets write through the tag service, then
 * refresh their own device grid and re-read the changed tag into its row in tagGridWidget. onEvent
 * keeps the tag grid current when it receives tag creation, removal and comment events.
 */
package net.dravevan.ui.view;

import com.vaadin.navigator.ViewChangeListener;
import com.vaadin.server.Sizeable;
import com.vaadin.shared.data.sort.SortDirection;
import com.vaadin.shared.ui.MarginInfo;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.spring.annotation.SpringView;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.Grid;
import com.vaadin.ui.Notification;
import com.vaadin.ui.renderers.ClickableRenderer;
import com.vaadin.ui.renderers.ImageRenderer;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import net.dravevan.common.ui.UiUtils;
import net.dravevan.common.ui.event.BaseEvent;
import net.dravevan.common.ui.widget.ConfirmDialogPopup;
import net.dravevan.common.ui.widget.CustomPopup;
import net.dravevan.common.ui.widget.FButton;
import net.dravevan.common.ui.widget.FWindow;
import net.dravevan.common.ui.widget.grid.ColumnSpec;
import net.dravevan.common.ui.widget.grid.ComponentCondition;
import net.dravevan.common.ui.widget.grid.DefinedConditions;
import net.dravevan.common.ui.widget.grid.GridWidget;
import net.dravevan.common.ui.widget.grid.MultiCondition;
import net.dravevan.schema.Device;
import net.dravevan.schema.Role;
import net.dravevan.schema.Tag;
import net.dravevan.service.ServiceException;
import net.dravevan.service.pub.vaadin.VaadinCommentService;
import net.dravevan.service.pub.vaadin.impl.VaadinTagServiceImpl;
import net.dravevan.ui.AbstractApplicationView;
import net.dravevan.ui.DravevanUser;
import net.dravevan.ui.converter.DeviceModelConverter;
import net.dravevan.ui.converter.DeviceTypeConverter;
import net.dravevan.ui.converter.DeviceVendorConverter;
import net.dravevan.ui.converter.ResourceConverter;
import net.dravevan.ui.view.provider.NotTaggedDevicesProvider;
import net.dravevan.ui.view.provider.TaggedDevicesProvider;
import net.dravevan.ui.view.provider.TagsProvider;
import net.dravevan.ui.widget.CommentWindow;
import net.dravevan.unsorted.event.CommentEvent;
import net.dravevan.unsorted.event.TagCreatedEvent;
import net.dravevan.unsorted.event.TagRemovedEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.vaadin.viritin.fields.MTextField;
import org.vaadin.viritin.grid.TypedPropertyValueGenerator;
import org.vaadin.viritin.label.MLabel;
import org.vaadin.viritin.layouts.MVerticalLayout;

/**
 * Registered under the navigation name VIEW. Both services arrive through the constructor and are
 * used by the grid, the popups and the inner widgets alike.
 */
@SpringView(name = DeviceTagsView.VIEW)
public class DeviceTagsView extends AbstractApplicationView {

    private static final Logger log = LoggerFactory.getLogger(DeviceTagsView.class);

    /**
     * Navigation path used by the SpringView annotation and returned by getViewName.
     */
    public static final String VIEW = "menu/device/tags";

    private final VaadinTagServiceImpl vaadinTagServiceImpl;
    private final VaadinCommentService vaadinCommentService;

    /**
     * Assigned anew on each buildUi. The comment callbacks, dialogs and inner widgets read this
     * field when they run, not when they are created, so they always act on the grid from the
     * latest build.
     */
    private GridWidget<Tag> tagGridWidget;

    @Override
    public String getViewName() {
        return VIEW;
    }

    @Override
    public void enter(ViewChangeListener.ViewChangeEvent event) {
        super.enter(event);
        // buildUi runs after super.enter on every entry, so the layout is rebuilt each time the
        // view is navigated to.
        buildUi(getRole());
    }

    @Override
    public void onEvent(BaseEvent<DravevanUser> event) {
        super.onEvent(event);

        // Creating or removing a tag changes the set of rows, so the grid reloads. A comment event
        // only affects one tag's comment icon, so just that row is updated, and comments whose
        // target is not a Tag are ignored.
        if (event instanceof TagCreatedEvent || event instanceof TagRemovedEvent) {
            tagGridWidget.refreshRows();
        } else if (event instanceof CommentEvent) {
            CommentEvent ce = (CommentEvent) event;

            if (ce.getCommentTarget() instanceof Tag) {
                tagGridWidget.updateRow((Tag) ce.getCommentTarget());
            }
        }
    }

    @Override
    protected void buildUi(Role role) {
        // Drops the components of any earlier build, so repeated entries do not stack a second
        // grid under the first.
        removeAllComponents();

        setSizeFull();
        // MarginInfo takes top, right, bottom, left, so only the bottom margin is on.
        setMargin(new MarginInfo(false, false, true, false));

        // One comment window serves both the icon column, in partial mode, and the Comment button,
        // in full mode. Its config supplies four callbacks: save a comment, delete a comment,
        // build the header lines, and load comments via getComments.
        CommentWindow<Tag> commentWindow = new CommentWindow<>(getRole());
        commentWindow.setConfig(new CommentWindow.Config<>(
                (comment, tag) -> {
                    // Owner and tag are set on the comment before it is saved. The row is updated
                    // afterwards, so a tag that had no comments now shows the icon.
                    comment.setOwner(getAccount());
                    comment.setTag(tag);
                    vaadinCommentService.saveComment(getAccount(), comment, tag);

                    tagGridWidget.updateRow(tag);
                    return comment;
                },
                (comment, tag) -> {
                    vaadinCommentService.deleteComment(getAccount(), comment, tag);

                    // After a delete, the row is redrawn only when the tag has no comments left,
                    // which is the one case where the icon must disappear.
                    if (!vaadinCommentService.hasComments(tag)) {
                        tagGridWidget.updateRow(tag);
                    }
                },
                (tag) -> {
                    // The header has a single line; for a tag named Core it reads "Tag: Core".
                    CommentWindow.HeaderLine first = CommentWindow.HeaderLine.builder().text("Tag: " + tag.getName()).build();

                    return Collections.singletonList(first);
                },
                vaadinCommentService::getComments));
        addEventListener(commentWindow);

        AddTagPopup addTagPopup = new AddTagPopup();
        addTagPopup.build();

        ConfirmDialogPopup removeDialog = new ConfirmDialogPopup();
        removeDialog.setTitle("<h2>Remove tag</h2>");
        removeDialog.setDescription(
                "<span>Removing a Tag which is used to limit Device Access visibility for any account(s) will cause a change in the access visibility for the affected account(s).<br>" +
                        "This can cause an account to lose access to devices, or gain access to the entire system if this Tag was the last Tag for the account.<br/><br/> " +
                        "Are you sure you want to remove the tag anyway?</span>");
        removeDialog.setYesButtonText("Remove");
        removeDialog.setDialogClickHandler(new ConfirmDialogPopup.DialogClickHandler() {
            @Override
            public void onYesClick(ConfirmDialogPopup source) {
                // Acts on the first selected tag. The grid reloads and the dialog closes only on
                // success; a ServiceException leaves the dialog open and shows the exception
                // message as a warning.
                try {
                    vaadinTagServiceImpl.removeTag(tagGridWidget.getFirstSelectedEntity());
                    tagGridWidget.refreshRows();
                    source.close();
                } catch (ServiceException e) {
                    UiUtils.showNotification("Tag removal", "<p>" + e.getMessage() + "</p>", Notification.Type.WARNING_MESSAGE);
                }
            }

            @Override
            public void onNoClick(ConfirmDialogPopup source) {
                removeDialog.close();
            }
        });

        // The grid and its TagsProvider are recreated on every build, with the provider bound to
        // the current getGroup().
        tagGridWidget = new GridWidget<>(Tag.class, new TagsProvider(vaadinTagServiceImpl, getGroup()));
        tagGridWidget.addTitle("Device tags");
        // Name and Devices read the Tag properties name and devicesCount. The comment column takes
        // its value from the generator below, renders it with ImageRenderer, and on click opens
        // the comment window in partial mode for that row's tag.
        tagGridWidget.addColumns(
                new ColumnSpec("name", "Name"),
                new ColumnSpec("devicesCount", "Devices"),
                new ColumnSpec("comment", "",
                        new ResourceConverter("img/comment.png"),
                        new ImageRenderer((ClickableRenderer.RendererClickListener & Serializable) event -> {
                            // The click handler casts the clicked row's item id straight to Tag.
                            Tag tag = (Tag) event.getItemId();

                            commentWindow.showComments(CommentWindow.DisplayMode.PARTIAL, tag);
                            UiUtils.showWindow(commentWindow, getUI());
                        }),
                        // the comment icon is shown only for tags that have comments
                        new TypedPropertyValueGenerator<>(Tag.class, Object.class, (TypedPropertyValueGenerator.ValueGenerator & Serializable) item -> {
                            if (vaadinCommentService.hasComments((Tag) item)) {
                                return item;
                            }

                            return null;
                        })));

        // Each tagging widget gets its own window, built with the same size and HTML-caption
        // settings. The widgets are created once per build and reused for every tag chosen later
        // through setTag.
        TagDevicesWidget tagDevicesWidget = new TagDevicesWidget();
        FWindow tagWindow = buildTaggingWindow(tagDevicesWidget);

        UnTagDevicesWidget unTagDevicesWidget = new UnTagDevicesWidget();
        FWindow unTagWindow = buildTaggingWindow(unTagDevicesWidget);

        // GRID HEADER COMPONENTS
        tagGridWidget.addHeaderComponent(
                new FButton("Add").withEnabled(Role.READ_ONLY != getRole()).withListener((Button.ClickListener & Serializable) event ->
                        addTagPopup.setPopupVisible(true)), addTagPopup);
        // Add's enabled state is fixed from the role when it is built. Remove, by contrast, is
        // governed by conditions: it needs at least one selected row and the ADMINISTRATOR role,
        // and the dialog then removes only the first selected tag.
        tagGridWidget.addHeaderComponent(
                new FButton("Remove").withListener((Button.ClickListener & Serializable) event ->
                        removeDialog.show()), new MultiCondition()
                        .add(DefinedConditions.SELECTION_POSITIVE)
                        .add((ComponentCondition) () -> Role.ADMINISTRATOR == getRole()), removeDialog);
        // Tag devices needs exactly one selected tag and a role other than READ_ONLY.
        tagGridWidget.addHeaderComponent(
                new FButton("Tag devices").withListener((Button.ClickListener & Serializable) event -> {

                    Tag tag = tagGridWidget.getFirstSelectedEntity();

                    tagDevicesWidget.setTag(tag);

                    // The window caption is rendered as HTML, so the tag name goes through
                    // escapeHtml. For example, a tag named <b> is shown literally as the text <b>
                    // inside bold 15pt text, rather than being read as markup.
                    tagWindow.setCaption(String.format("<span style=\"%s\">Tag devices with - %s</span>", "font-weight:bold; font-size:15pt", escapeHtml(tag.getName())));
                    UiUtils.showWindow(tagWindow, getUI());
                    tagWindow.focus();

                }),
                new MultiCondition()
                        .add((ComponentCondition) () -> Role.READ_ONLY != getRole())
                        .add(DefinedConditions.SELECTION_ONE));
        // Un-tag devices has the same role and single-selection rules, plus the selected tag must
        // already have devices. A tag whose devicesCount is 0 keeps the button disabled.
        tagGridWidget.addHeaderComponent(new FButton("Un-tag devices").withListener((Button.ClickListener & Serializable) event -> {
            Tag tag = tagGridWidget.getFirstSelectedEntity();

            unTagDevicesWidget.setTag(tag);

            unTagWindow.setCaption(String.format("<span style=\"%s\">Un-tag devices with - %s</span>", "font-weight:bold; font-size:15pt", escapeHtml(tag.getName())));
            UiUtils.showWindow(unTagWindow, getUI());
            unTagWindow.focus();

        }),
                new MultiCondition()
                        .add(DefinedConditions.SELECTION_ONE)
                        .add((ComponentCondition) () -> Role.READ_ONLY != getRole())
                        .add((ComponentCondition) () -> {
                            // The null check covers the case where no row is selected, before
                            // getDevicesCount is read.
                            Tag tag = tagGridWidget.getFirstSelectedEntity();
                            return Objects.nonNull(tag) && tag.getDevicesCount() > 0;
                        })
        );
        tagGridWidget.addSearchField();
        // Comment opens the same window as the icon column, but in full mode. It needs one
        // selected tag and a role other than READ_ONLY.
        tagGridWidget.addHeaderComponent(
                new FButton().withCaption("Comment").withStyleName("button-right").withListener((Button.ClickListener & Serializable) event -> {
                    Tag tag = tagGridWidget.getFirstSelectedEntity();

                    commentWindow.showComments(CommentWindow.DisplayMode.FULL, tag);
                    UiUtils.showWindow(commentWindow, getUI());
                    commentWindow.focus();

                }), new MultiCondition()
                        .add(DefinedConditions.SELECTION_ONE)
                        .add((ComponentCondition) () -> Role.READ_ONLY != getRole()));

        // Only comment-column cells get the grid-image-cursor style; every other cell gets no
        // extra style.
        tagGridWidget.withCellStyleGenerator((Grid.CellStyleGenerator & Serializable) cellReference ->
                cellReference.getPropertyId().equals("comment") ? "grid-image-cursor" : null);

        tagGridWidget.setFullHeight();

        // Rows start sorted by name, ascending.
        tagGridWidget.withSort("name", SortDirection.ASCENDING);
        add(tagGridWidget);
    }

    /**
     * Escapes the five HTML-significant characters; null returns null. Example: Core <A&B> becomes
     * Core &lt;A&amp;B&gt;.
     */
    private static String escapeHtml(String text) {
        if (text == null) {
            return null;
        }
        // The buffer starts at the input length and grows as escaped entities lengthen the text.
        StringBuilder sb = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Builds a resizable window 55em wide and 500px high. Its caption is rendered as HTML, which
     * is why callers escape the tag name before putting it there.
     */
    private FWindow buildTaggingWindow(Component content) {
        FWindow window = new FWindow();
        window.setWidth(55, Sizeable.Unit.EM);
        window.setCaptionAsHtml(true);
        window.withResizable(true);
        window.withContent(content);
        window.setHeight("500px");
        return window;
    }

    public DeviceTagsView(VaadinTagServiceImpl vaadinTagServiceImpl, VaadinCommentService vaadinCommentService) {
        this.vaadinTagServiceImpl = vaadinTagServiceImpl;
        this.vaadinCommentService = vaadinCommentService;
    }

    /**
     * Multi-select grid of devices from NotTaggedDevicesProvider for the current tag. The view
     * calls setTag before opening the window, so tag is set by the time the Tag button is clicked.
     */
    private class TagDevicesWidget extends MVerticalLayout {

        private NotTaggedDevicesProvider notTaggedDevicesProvider;
        private GridWidget<Device> grid;

        /**
         * The tag that the Tag button applies; replaced on each setTag.
         */
        private Tag tag;

        TagDevicesWidget() {

            setSizeFull();

            notTaggedDevicesProvider = new NotTaggedDevicesProvider(vaadinTagServiceImpl);
            grid = new GridWidget<>(Device.class, notTaggedDevicesProvider);
            grid.setWidth("100%");
            grid.setFullHeight();
            grid.addColumns(
                    new ColumnSpec("address", "Address"),
                    new ColumnSpec("description", "Description"),
                    new ColumnSpec("vendor", "Vendor", new DeviceVendorConverter()),
                    new ColumnSpec("type", "Type", new DeviceTypeConverter()),
                    new ColumnSpec("model", "Model", new DeviceModelConverter())
            );
            grid.addSearchField();
            grid.withMultiSelectionModel();
            grid.addHeaderComponent(
                    new FButton("Tag").withListener((Button.ClickListener & Serializable) event -> {
                        List<Device> devices = grid.getSelectedEntities();
                        try {
                            // After tagging, the device grid reloads. The tag is re-read through
                            // refreshTag so its row shows the new device count, and the tag grid's
                            // selection is reset. On a ServiceException none of these steps run
                            // and only a warning is shown.
                            vaadinTagServiceImpl.tagDevices(devices, tag);

                            grid.refreshRows();

                            Tag refreshTag = vaadinTagServiceImpl.refreshTag(tag);
                            tagGridWidget.updateRow(refreshTag);
                            tagGridWidget.resetSelectionModel();
                        } catch (ServiceException e) {
                            UiUtils.showNotification("Warning", "<p>" + e.getMessage() + "</p>", Notification.Type.WARNING_MESSAGE);
                        }

                    }), DefinedConditions.SELECTION_POSITIVE);

            add(grid);
        }

        void setTag(Tag tag) {
            this.tag = tag;

            // Points the provider at the new tag before the refresh, so the grid reloads rows for
            // that tag and not the previous one.
            notTaggedDevicesProvider.setTag(tag);
            grid.refreshRows();
        }
    }

    /**
     * Same layout as TagDevicesWidget, but backed by TaggedDevicesProvider and calling
     * unTagDevices instead of tagDevices.
     */
    private class UnTagDevicesWidget extends MVerticalLayout {

        private TaggedDevicesProvider taggedDevicesProvider;
        private GridWidget<Device> grid;

        private Tag tag;

        UnTagDevicesWidget() {

            setSizeFull();

            taggedDevicesProvider = new TaggedDevicesProvider(vaadinTagServiceImpl);
            grid = new GridWidget<>(Device.class, taggedDevicesProvider);
            grid.setWidth("100%");
            grid.setFullHeight();
            grid.addColumns(
                    new ColumnSpec("address", "Address"),
                    new ColumnSpec("description", "Description"),
                    new ColumnSpec("vendor", "Vendor", new DeviceVendorConverter()),
                    new ColumnSpec("type", "Type", new DeviceTypeConverter()),
                    new ColumnSpec("model", "Model", new DeviceModelConverter())
            );
            grid.addSearchField();
            grid.withMultiSelectionModel();
            grid.addHeaderComponent(
                    new FButton("Un-tag").withListener((Button.ClickListener & Serializable) event -> {

                        List<Device> devices = grid.getSelectedEntities();
                        try {
                            // On success, the device grid reloads and the tag's row is refreshed
                            // with the re-read tag, which keeps the devicesCount condition on the
                            // Un-tag devices button accurate.
                            vaadinTagServiceImpl.unTagDevices(devices, tag);

                            grid.refreshRows();

                            Tag refreshedTag = vaadinTagServiceImpl.refreshTag(tag);
                            tagGridWidget.updateRow(refreshedTag);
                            tagGridWidget.resetSelectionModel();
                        } catch (ServiceException e) {
                            UiUtils.showNotification("Warning", "<p>" + e.getMessage() + "</p>", Notification.Type.WARNING_MESSAGE);
                        }

                    }), DefinedConditions.SELECTION_POSITIVE);

            add(grid);
        }

        void setTag(Tag tag) {
            this.tag = tag;

            taggedDevicesProvider.setTag(tag);
            grid.refreshRows();
        }
    }

    /**
     * Popup that asks for a tag name and creates the tag in getGroup(). It closes only when
     * creation succeeds.
     */
    private class AddTagPopup extends CustomPopup {

        private MTextField nameInputField;

        @Override
        protected void onSubmit() {
            // An empty name stops the submit and marks the field as required; nothing is sent to
            // the service.
            if (nameInputField.isEmpty()) {
                UiUtils.showRequiredIfFieldEmpty(nameInputField, "Tag name is required");
                return;
            }

            Tag tag = new Tag();
            tag.setName(nameInputField.getValue());
            // A ServiceException keeps the popup open and shows the exception message as a
            // warning, so the user can correct the name.
            try {
                vaadinTagServiceImpl.createTag(tag, getGroup());
                tagGridWidget.refreshRows();
                setPopupVisible(false);
            } catch (ServiceException e) {
                UiUtils.showNotification("Tag creation", "<p>" + e.getMessage() + "</p>", Notification.Type.WARNING_MESSAGE);
            }
        }

        @Override
        public void build() {
            super.build();
            // Set after super.build so this caption replaces whatever the base build assigned.
            super.submitButton.setCaption("Add");
        }

        @Override
        protected Component getHeader() {
            return new MLabel("<h2>New tag</h2>").withContentMode(ContentMode.HTML).withStyleName("text-center");
        }

        @Override
        protected Component getBody() {
            // The field is kept in nameInputField so that onSubmit and reset can read and clear
            // the same instance that getBody returned.
            return (nameInputField = new MTextField("Tag name")
                    .withRequired(true)
                    .withTextChangeListener(UiUtils.getClearRequiredListener()));
        }

        @Override
        protected void reset() {
            nameInputField.clear();
            nameInputField.focus();
        }
    }
}
