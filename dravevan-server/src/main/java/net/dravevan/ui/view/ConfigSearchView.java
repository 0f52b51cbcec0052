/*
 * A Spring-managed Vaadin view for searching stored device configuration backups for a text or a
 * regular expression, with a device filter (all devices or chosen tags) and a backup filter
 * (latest only, all, or a date range). buildUi creates three input widgets and a result widget. On
 * search, each input widget writes its own part into one shared BackupSearchRequest builder, and
 * doSearch sends the request to the backup service, which answers asynchronously. A callback only
 * acts while its RequestWrapper is still the current one. Results are shown as collapsible panels
 * per device and per backup, and each backup's text is rendered when its panel is shown or opened.
 * Paging reuses the current request's specs and filters with a moved Paginator.
 */
package net.dravevan.ui.view;

import com.vaadin.data.Property;
import com.vaadin.data.util.IndexedContainer;
import com.vaadin.data.validator.DateRangeValidator;
import com.vaadin.event.FieldEvents;
import com.vaadin.event.ShortcutAction.KeyCode;
import com.vaadin.navigator.ViewChangeListener;
import com.vaadin.server.FontAwesome;
import com.vaadin.server.Page;
import com.vaadin.shared.ui.MarginInfo;
import com.vaadin.shared.ui.datefield.Resolution;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.spring.annotation.SpringView;
import com.vaadin.ui.AbstractSelect;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.CustomComponent;
import com.vaadin.ui.Notification;
import com.vaadin.ui.Panel;
import com.vaadin.ui.ProgressBar;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TimeZone;

import lombok.NonNull;

import net.dravevan.business.diff.vaadin.SearchContext;
import net.dravevan.business.diff.vaadin.VaadinDiffRenderer;
import net.dravevan.common.ui.UiUtils;
import net.dravevan.common.ui.event.EventListener;
import net.dravevan.common.ui.widget.ConfirmDialogPopup;
import net.dravevan.common.ui.widget.FButton;
import net.dravevan.common.ui.widget.FIntegerField;
import net.dravevan.common.ui.widget.SeparatorHorizontal;
import net.dravevan.common.ui.widget.SeparatorVertical;
import net.dravevan.common.utils.TimeUtils;
import net.dravevan.dto.ConfigSearchInitDataDto;
import net.dravevan.dto.search.BackupFilter;
import net.dravevan.dto.search.BackupSearchRequest;
import net.dravevan.dto.search.BackupSearchResult;
import net.dravevan.dto.search.DeviceFilter;
import net.dravevan.dto.search.Paginator;
import net.dravevan.dto.search.SearchSpecs;
import net.dravevan.schema.AbstractEntity;
import net.dravevan.schema.Backup;
import net.dravevan.schema.Device;
import net.dravevan.schema.Role;
import net.dravevan.service.pub.vaadin.VaadinBackupService;
import net.dravevan.ui.AbstractApplicationView;
import net.dravevan.unsorted.event.TagCreatedEvent;

import org.springframework.util.concurrent.ListenableFuture;
import org.vaadin.addons.stackpanel.StackPanel;
import org.vaadin.viritin.button.MButton;
import org.vaadin.viritin.fields.IntegerField;
import org.vaadin.viritin.fields.MCheckBox;
import org.vaadin.viritin.fields.MDateField;
import org.vaadin.viritin.fields.MTextField;
import org.vaadin.viritin.label.MLabel;
import org.vaadin.viritin.layouts.MCssLayout;
import org.vaadin.viritin.layouts.MHorizontalLayout;
import org.vaadin.viritin.layouts.MPanel;
import org.vaadin.viritin.layouts.MVerticalLayout;

/**
 * Registered as a Spring view under the VIEW path. The backup service arrives through the
 * constructor, and all UI is built on entry rather than at construction.
 */
@SpringView(name = ConfigSearchView.VIEW)
public class ConfigSearchView extends AbstractApplicationView {

    //region Statics
    public static final String VIEW = "config/search";

    /**
     * Page size for every new search. changePage instead sends whatever Paginator the paginator
     * widget has moved, which carries the page size returned with the result.
     */
    public static final int PAGE_SIZE = 500;

    /**
     * SimpleDateFormat keeps internal state, so this shared instance is only used through
     * formatDate, which synchronizes on it. It uses a fixed US locale and the JVM default time
     * zone, giving weekday, day, month, year, 12-hour time and an AM/PM marker.
     */
    private static final SimpleDateFormat SDF = new SimpleDateFormat("EEE, d MMM yyyy, hh:mm a", Locale.US);

    /**
     * Callers pass milliseconds. Backup create times are stored in seconds and multiplied by 1000
     * before they get here.
     */
    private static String formatDate(Date date) {
        synchronized (SDF) {
            return SDF.format(date);
        }
    }
    //endregion

    //region Services
    private final VaadinBackupService vaadinBackupService;
    //endregion

    //region Widgets
    private SearchConfigWidget searchConfigWidget;
    /**
     * These widgets are replaced on every buildUi. The inner widgets reach each other through
     * these fields: the search button checks backupFilterConfigWidget.isValid(), and the backup
     * filter listeners call searchConfigWidget. All four must be assigned before any user event
     * fires.
     */
    private DeviceFilterConfigWidget deviceFilterConfigWidget;
    private BackupFilterConfigWidget backupFilterConfigWidget;
    private ResultViewWidget resultViewWidget;
    //endregion

    //region Data
    private RequestWrapper currentRequestWrapper;
    //endregion

    //region Overrides
    @Override
    public String getViewName() {
        return VIEW;
    }

    @Override
    public void enter(ViewChangeListener.ViewChangeEvent event) {
        // The parent's enter runs first, and the UI is then rebuilt from scratch. Each visit
        // therefore starts with default filters, fresh tag data and no previous results.
        super.enter(event);

        buildUi(getRole());
    }

    /**
     * Reached only from doSearch's success callback after the wrapper identity check, so
     * currentRequestWrapper is non-null here. A service-side error, such as a bad regex, replaces
     * the whole result area with the message. Otherwise a page request keeps the existing
     * paginator frame, while a new search rebuilds it.
     */
    private void handleSearchResult(BackupSearchResult result) {
        if (result.hasError()) {
            resultViewWidget.showRegexSyntaxError(result.getErrorMessage());
        } else {
            // The flag is true only for wrappers made by changePage, which marks the wrapper it
            // just installed.
            if (currentRequestWrapper.isPageRequest()) {
                resultViewWidget.showResultPage(currentRequestWrapper.getRequest(), result);
            } else {
                resultViewWidget.showNewSearchResult(currentRequestWrapper.getRequest(), result);
            }
        }

        // The inputs are re-enabled on both the error path and the success path, undoing the
        // disable done by newSearch or changePage.
        setEnabled(true);
    }
    //endregion

    //region Actions
    @Override
    protected void buildUi(final Role role) {
        // Clears the view first so a repeated entry doesn't stack a second copy of every widget.
        this.removeAllComponents();

        // The service supplies the tag names for the tag picker and the timestamp, in epoch
        // seconds, used as the default "since" date.
        final ConfigSearchInitDataDto initialData = vaadinBackupService.getConfigSearchInitialData();

        // The search widget is built first because listeners in the backup filter widget call into
        // it. Those calls only happen on later value changes, never during construction.
        searchConfigWidget = new SearchConfigWidget();
        deviceFilterConfigWidget = new DeviceFilterConfigWidget(initialData.getTagNames());
        backupFilterConfigWidget = new BackupFilterConfigWidget(initialData.getInitialTimestamp());

        resultViewWidget = new ResultViewWidget();

        // The three input widgets sit side by side in one full-width CSS layout. Each is wrapped
        // so it gets right padding.
        this.add(
                new MCssLayout()
                        .withFullWidth()
                        .add(
                                new MCssLayout().withStyleName("padding-right", "l").add(searchConfigWidget)
                        )
                        .add(
                                new MCssLayout().withStyleName("padding-right", "l").add(deviceFilterConfigWidget)
                        )
                        .add(
                                new MCssLayout().withStyleName("padding-right", "l").add(backupFilterConfigWidget)
                        )
        );

        this.add(
                new MCssLayout()
                        .withFullWidth()
                        .withStyleName("padding-left", "padding-right", "m")
                        .add(new SeparatorHorizontal().withFullWidth()),
                Alignment.MIDDLE_CENTER
        );

        // The result widget starts empty and is filled by the show methods on ResultViewWidget.
        this.add(resultViewWidget);
    }

    /**
     * Only the three input widgets are toggled. The result widget stays active, so its cancel
     * button can still be clicked while a search runs.
     */
    public void setEnabled(boolean enabled) {
        searchConfigWidget.setEnabled(enabled);
        deviceFilterConfigWidget.setEnabled(enabled);
        backupFilterConfigWidget.setEnabled(enabled);
    }

    /**
     * A new search always starts at page index 0 with PAGE_SIZE. The search, device and backup
     * widgets then add the search specs, device filter and backup filter to the same builder.
     */
    private void newSearch() {
        setEnabled(false);

        // The full-size progress bar replaces everything in the main result layout, including any
        // paginators from an earlier search.
        resultViewWidget.showSearchingProgressBar();

        BackupSearchRequest.BackupSearchRequestBuilder requestBuilder = BackupSearchRequest.builder()
                .paginator(
                        Paginator.builder()
                                .currentPageIndex(0L)
                                .pageSize(PAGE_SIZE)
                                .build()
                );
        searchConfigWidget.addSearchParameters(requestBuilder);
        deviceFilterConfigWidget.addSearchParameters(requestBuilder);
        backupFilterConfigWidget.addSearchParameters(requestBuilder);

        BackupSearchRequest request = requestBuilder.build();
        doSearch(request);
    }

    /**
     * The paginator comes from a PaginatorWidget that has already moved it to the target page.
     * Specs and filters are copied from the current request rather than read from the inputs, so
     * edits made after the original search don't change the pages of that result.
     */
    private void changePage(Paginator paginator) {
        setEnabled(false);

        // Only the inner result list is swapped for a progress bar. The paginators and the
        // expand/collapse buttons stay in place.
        resultViewWidget.showEmbeddedSearchingProgressBar();

        // Paginators exist only next to a shown result, and cancelSearch removes them together
        // with that result. So a current wrapper is present whenever a paginator button can reach
        // here.
        BackupSearchRequest currentRequest = currentRequestWrapper.getRequest();
        BackupSearchRequest newRequest = BackupSearchRequest.builder()
                .searchSpecs(currentRequest.getSearchSpecs())
                .backupFilter(currentRequest.getBackupFilter())
                .deviceFilter(currentRequest.getDeviceFilter())
                .paginator(paginator)
                .build();

        doSearch(newRequest);

        // doSearch has just installed a new wrapper, so the flag lands on that wrapper.
        // handleSearchResult will then render the answer as a page change and not as a fresh
        // search.
        currentRequestWrapper.setPageRequest(true);
    }

    /**
     * Every call makes a new wrapper, and the callbacks compare it with == against
     * currentRequestWrapper. A later search, or cancelSearch setting the field to null, makes an
     * older wrapper stale. The stale callback's result is then dropped.
     */
    private void doSearch(BackupSearchRequest searchRequest) {
        RequestWrapper wrapper = new RequestWrapper(searchRequest);
        currentRequestWrapper = wrapper;

        // The result arrives through a ListenableFuture, possibly on another thread. Both
        // callbacks therefore go through UiUtils.accessUi with the view's UI before touching any
        // component.
        ListenableFuture<BackupSearchResult> future = vaadinBackupService.backupSearch(searchRequest);

        future.addCallback(
                result -> UiUtils.accessUi(getUI(), () -> {
                    // ignore results of cancelled or superseded searches
                    if (wrapper == currentRequestWrapper) {
                        handleSearchResult(result);
                    }
                }),
                ex -> UiUtils.accessUi(getUI(), () -> {
                    // The stack trace is printed for every failure. The cancel and the warning
                    // apply only when the failing search is still the current one, so failures of
                    // superseded searches stay silent.
                    ex.printStackTrace();

                    if (wrapper == currentRequestWrapper) {
                        cancelSearch();

                        // The message contains a <br> tag, so the notification helper is expected
                        // to render HTML.
                        UiUtils.showNotification(
                                "Warning",
                                "Oops, something went wrong :( <br>Couldn't execute backup config search",
                                Notification.Type.WARNING_MESSAGE);
                    }
                })
        );
    }

    /**
     * Nulling the wrapper makes any pending success or failure callback fail its identity check.
     * The inputs come back, and clearing the main layout removes the progress bar or the previous
     * results.
     */
    private void cancelSearch() {
        currentRequestWrapper = null;

        setEnabled(true);

        resultViewWidget.clear();
    }
    //endregion

    //region Initialization
    public ConfigSearchView(VaadinBackupService vaadinBackupService) {
        this.vaadinBackupService = vaadinBackupService;
    }
    //endregion

    //region Widgets
    private class SearchConfigWidget extends MVerticalLayout {

        /**
         * Built in the constructor because its listener refers to searchButton. Field initializers
         * run before the constructor body, so the button already exists when the listener is
         * created.
         */
        private MTextField searchTextField;
        private MCheckBox regexCheckBox = new MCheckBox("Regular expression search").withStyleName("margin-top", "m");
        private MCheckBox invertSearchCheckBox = new MCheckBox("Invert search").withStyleName("margin-top", "m");

        /**
         * Starts disabled and is enabled by the text-change listener or by
         * enableSearchButtonIfPossible. Enter is bound as its click shortcut, and a click goes
         * through triggerSearch.
         */
        private MButton searchButton = new FButton("Search")
                .withEnabled(false)
                .withStyleName("to-right")
                .withClickShortcut(
                        KeyCode.ENTER
                )
                .withListener((Button.ClickListener & Serializable) event -> triggerSearch());

        private SearchConfigWidget() {
            // The listener reads event.getText(), the text typed so far, rather than the field
            // value. The button is on only for non-empty text and a valid backup filter. For
            // example, typing a single letter while the date range is invalid leaves the button
            // off.
            searchTextField = new MTextField()
                    .withWidth(400, Unit.PIXELS)
                    .withTextChangeListener((FieldEvents.TextChangeListener & Serializable) event ->
                            searchButton.setEnabled(
                                    Objects.nonNull(event.getText())
                                            && !event.getText().isEmpty()
                                            && backupFilterConfigWidget.isValid()));
            searchTextField.focus();

            // The confirm dialog serves as an information popup. Its footer is removed, so it only
            // shows the title and the description, and it opens from the "What does this do?" link
            // button.
            ConfirmDialogPopup dialogPopup = new ConfirmDialogPopup();

            dialogPopup.setTitle("Invert search");

            dialogPopup.setDescription("Enabling this will show only the configs that do not contain the searched " +
                "expression." +
                "In the case of regexp search, only configs that do not match the regex will be shown.");
            dialogPopup.removeFooter();

            // Vertical stack: a heading, then a row with the text field, a 10px spacer and the
            // search button, then a row with the regex and invert checkboxes, each with its help
            // link underneath.
            this.withSpacing(false)
                    .withStyleName("padding", "m")
                    .withWidthUndefined()
                    .withMargin(false)
                    .add(new MLabel("Search current device configurations for:").withStyleName("bold"))
                    .add(
                            new MCssLayout()
                                    .withFullWidth()
                                    .add(searchTextField.withStyleName("margin-top", "m"))
                                    .add(new MCssLayout().withWidth("10px").withHeight("10px"))
                                    .add(searchButton.withStyleName("margin-top", "m"))
                    )
                    .add(
                            new MCssLayout()
                                    .withFullWidth()
                                    .add(new MVerticalLayout()
                                            .withWidthUndefined()
                                            .withSpacing(false)
                                            .withMargin(false)
                                            .add(regexCheckBox)
                                            .withStyleName("padding-right", "l", "u-position-relative")
                                            .add(new MLabel()
                                                    .withContent("<a " +
                                                            "style=\"position: absolute;margin-top: 2px;\"" +
                                                            "target=\"_blank\" " +
                                                            "href=\"https://docs.product.example" +
                                                            "/display/UNPUB/Regexp+search\">" +
                                                            "(Search syntax help)</a>")
                                                    .withStyleName("padding-left", "l", "font-small")
                                                    .withContentMode(ContentMode.HTML)
                                            )
                                    )
                                    .add(new MVerticalLayout()
                                            .withWidthUndefined()
                                            .withSpacing(false)
                                            .withMargin(false)
                                            .add(invertSearchCheckBox)
                                            .add(new FButton("(What does this do?)")
                                                    .withStyleName("padding-left", "l", "font-small")
                                                    .withStyleName("link")
                                                    .withListener((Button.ClickListener & Serializable) e ->
                                                            dialogPopup.show())
                                            )
                                    )
                                    .add(dialogPopup)
                    );
        }

        /**
         * Returns early on an empty field, which covers Enter pressed with no text. Date-range
         * validity is enforced only through the button's enabled state.
         */
        private void triggerSearch() {

            if (searchTextField.isEmpty()) {
                return;
            }

            newSearch();
        }

        /**
         * Called by the backup filter listeners after a checkbox or date change. It reads the
         * committed field value, not live typed text.
         */
        private void enableSearchButtonIfPossible() {
            searchButton.setEnabled(!searchTextField.isEmpty() && backupFilterConfigWidget.isValid());
        }

        /**
         * The term is passed exactly as the field holds it, with no trimming. The regex and invert
         * flags come straight from the two checkboxes.
         */
        private void addSearchParameters(BackupSearchRequest.BackupSearchRequestBuilder requestBuilder) {
            requestBuilder.searchSpecs(
                    SearchSpecs.builder()
                            .term(searchTextField.getValue())
                            .isRegexSearch(regexCheckBox.isChecked())
                            .isInvertSearch(invertSearchCheckBox.isChecked())
                            .build()
            );
        }
    }

    /**
     * Two checkboxes act as a radio pair, all devices or tagged devices, and the tag picker feeds
     * removable tag chips. The widget also listens for TagCreatedEvent so new tags show up in the
     * picker without a rebuild.
     */
    private class DeviceFilterConfigWidget extends MVerticalLayout implements EventListener<TagCreatedEvent> {

        /**
         * Each checkbox listener is kept in a field so setListenersEnabled can remove and re-add
         * exactly the same instance.
         */
        private MCheckBox searchAllDevicesCheckBox;
        private Property.ValueChangeListener searchAllDevicesCheckBoxListener;

        private MCheckBox searchByTagsCheckBox;
        private Property.ValueChangeListener searchByTagsCheckBoxListener;

        /**
         * Holds the tags that can still be chosen. A chosen tag is removed from it and only
         * returns when its chip is closed.
         */
        private ComboBox tagNameComboBox;

        /**
         * Holds one TagWidget chip per selected tag, and is enabled only while tag search is
         * checked.
         */
        private MCssLayout tagWidgetContainer = new MCssLayout()
                .withWidth(24.8F, Unit.EM);

        /**
         * Mirrors the chips in tagWidgetContainer. A tag can't be picked twice, because picking it
         * removes it from the combo box.
         */
        private Collection<String> selectedTagNames = new HashSet<>();

        /**
         * Order matters: configureTagNameComboBox may disable searchByTagsCheckBox, and its
         * listeners touch the combo and the container, so the checkboxes are configured first.
         */
        private DeviceFilterConfigWidget(@NonNull Set<String> tagNames) {
            configureSearchAllDevicesCheckBox();
            configureSearchByTagsCheckBox();
            configureTagNameComboBox(tagNames);

            this.withStyleName("padding", "m")
                    .withMargin(false)
                    .withWidthUndefined()
                    .withDefaultComponentAlignment(Alignment.MIDDLE_LEFT)
                    .add(new MLabel("Device filters").withStyleName("bold"))
                    .add(searchAllDevicesCheckBox)
                    .add(
                            new MHorizontalLayout()
                                    .withDefaultComponentAlignment(Alignment.MIDDLE_LEFT)
                                    .add(searchByTagsCheckBox)
                                    .add(tagNameComboBox)
                    )
                    .add(tagWidgetContainer);

            // Registers with the view as a TagCreatedEvent listener, so onEvent receives tags
            // created elsewhere while this widget exists.
            ConfigSearchView.this.addEventListener(this);
        }

        /**
         * Both listeners are detached while one listener changes the other checkbox. Otherwise
         * that setValue would fire the second listener and bounce back into the first.
         */
        private void setListenersEnabled(boolean enabled) {
            if (enabled) {
                searchAllDevicesCheckBox.addValueChangeListener(searchAllDevicesCheckBoxListener);
                searchByTagsCheckBox.addValueChangeListener(searchByTagsCheckBoxListener);
            } else {
                searchAllDevicesCheckBox.removeValueChangeListener(searchAllDevicesCheckBoxListener);
                searchByTagsCheckBox.removeValueChangeListener(searchByTagsCheckBoxListener);
            }
        }

        /**
         * Checking "all devices" unchecks tag search and disables the tag controls. Unchecking it
         * is undone, so one of the pair stays selected. For example, clicking the already checked
         * box fires false, and the listener sets it back to true while listeners are off.
         */
        private void configureSearchAllDevicesCheckBox() {
            searchAllDevicesCheckBoxListener = (Property.ValueChangeListener & Serializable) event -> {
                setListenersEnabled(false);
                Boolean enabled = (Boolean) event.getProperty().getValue();
                if (enabled) {
                    searchByTagsCheckBox.setValue(false);
                    tagNameComboBox.setEnabled(false);
                    tagWidgetContainer.setEnabled(false);
                } else {
                    searchAllDevicesCheckBox.setValue(true);
                }
                setListenersEnabled(true);
            };

            // All-devices mode is the default, with the tag controls disabled.
            searchAllDevicesCheckBox = new MCheckBox("Search all devices", true);
            searchAllDevicesCheckBox.addValueChangeListener(searchAllDevicesCheckBoxListener);
        }

        /**
         * Mirror of the all-devices listener. Checking tag search unchecks all devices and enables
         * the picker and the chips, and unchecking it directly is reverted.
         */
        private void configureSearchByTagsCheckBox() {
            searchByTagsCheckBoxListener = (Property.ValueChangeListener & Serializable) event -> {
                setListenersEnabled(false);
                Boolean enabled = (Boolean) event.getProperty().getValue();
                if (enabled) {
                    searchAllDevicesCheckBox.setValue(false);
                    tagNameComboBox.setEnabled(true);
                    tagWidgetContainer.setEnabled(true);
                } else {
                    searchByTagsCheckBox.setValue(true);
                }
                setListenersEnabled(true);
            };

            searchByTagsCheckBox = new MCheckBox("Search devices with tags");
            searchByTagsCheckBox.addValueChangeListener(searchByTagsCheckBoxListener);
        }

        /**
         * Items are keyed by the tag name string, with the same string in a "name" property used
         * as the caption. Text input is off, so a tag can only be chosen from the list.
         */
        private void configureTagNameComboBox(Set<String> tagNames) {
            tagNameComboBox = new ComboBox();

            tagNameComboBox.setEnabled(false);
            tagNameComboBox.setNullSelectionAllowed(true);
            tagNameComboBox.setTextInputAllowed(false);
            tagNameComboBox.setInputPrompt("Select tag...");

            tagNameComboBox.addContainerProperty("name", String.class, null);
            tagNameComboBox.setItemCaptionMode(AbstractSelect.ItemCaptionMode.PROPERTY);
            tagNameComboBox.setItemCaptionPropertyId("name");

            // With no tags, tag search can't be chosen. setEnabled(true) re-enables it later once
            // the combo box holds items, for example after a TagCreatedEvent.
            if (tagNames.isEmpty()) {
                searchByTagsCheckBox.setEnabled(false);
                tagNameComboBox.setEnabled(false);
            } else {
                // Sorted after filling because the container keeps insertion order, and the set of
                // names has no defined order.
                tagNames.forEach(tagName -> addTagName(tagNameComboBox, tagName));
                ((IndexedContainer) tagNameComboBox.getContainerDataSource()).sort(new Object[]{"name"}, new boolean[]{true});
            }

            // A chosen tag moves from the combo box into a chip and into selectedTagNames. Null
            // values are ignored, which covers a cleared selection.
            tagNameComboBox.addValueChangeListener((Property.ValueChangeListener & Serializable) event -> {
                Object value = event.getProperty().getValue();

                if (Objects.nonNull(value)) {
                    String selectedTagName = (String) value;

                    tagNameComboBox.removeItem(selectedTagName);
                    tagWidgetContainer.add(new TagWidget(selectedTagName));
                    selectedTagNames.add(selectedTagName);
                }
            });
        }

        /**
         * The name serves as both item id and caption. The same helper is used for the initial
         * names and for newly created tags.
         */
        private void addTagName(ComboBox comboBox, String name) {
            comboBox.addItem(name)
                    .getItemProperty("name").setValue(name);
        }

        /**
         * Overrides the container's enabling and toggles children one by one instead. When
         * enabling, tag search is offered only if tags are available or already chosen, and the
         * picker and chips open only while tag search is checked. For example, with no tags and no
         * chips, only the all-devices box comes back.
         */
        @Override
        public void setEnabled(boolean enabled) {
            if (enabled) {
                searchAllDevicesCheckBox.setEnabled(true);
                if (tagNameComboBox.getItemIds().size() > 0 || tagWidgetContainer.getComponentCount() > 0) {
                    searchByTagsCheckBox.setEnabled(true);
                    if (searchByTagsCheckBox.isChecked()) {
                        tagNameComboBox.setEnabled(true);
                        tagWidgetContainer.setEnabled(true);
                    }
                }
            } else {
                searchAllDevicesCheckBox.setEnabled(false);
                searchByTagsCheckBox.setEnabled(false);
                tagNameComboBox.setEnabled(false);
                tagWidgetContainer.setEnabled(false);
            }
        }

        private void addSearchParameters(BackupSearchRequest.BackupSearchRequestBuilder requestBuilder) {
            // TAGGED is sent only when all-devices is off and at least one tag is chosen; checking
            // the tag box without picking a tag still searches all devices. The tag list is a
            // read-only copy of the current set, so tags added or removed later don't reach any
            // request still holding it.
            requestBuilder.deviceFilter(
                    DeviceFilter.builder()
                            .type(!searchAllDevicesCheckBox.isChecked() && !selectedTagNames.isEmpty() ?
                                    DeviceFilter.Type.TAGGED : DeviceFilter.Type.ALL
                            )
                            .tagNames(Collections.unmodifiableCollection(new ArrayList<>(selectedTagNames)))
                            .build()
            );
        }

        /**
         * Adds the new tag and re-sorts so it lands in alphabetical position. The enabled state of
         * the checkbox is left for setEnabled to update.
         */
        @Override
        public void onEvent(TagCreatedEvent event) {
            addTagName(tagNameComboBox, event.getTag().getName());
            ((IndexedContainer) tagNameComboBox.getContainerDataSource()).sort(new Object[]{"name"}, new boolean[]{true});
        }

        /**
         * A removable chip for one selected tag; its close button undoes the selection.
         */
        private class TagWidget extends CustomComponent {

            private TagWidget(@NonNull String tagName) {
                setSizeUndefined();
                setCompositionRoot(
                        new MHorizontalLayout()
                                .withStyleName("padding")
                                .withSpacing(false)
                                .withWidthUndefined()
                                .add(
                                        new MButton().withCaption(tagName)
                                                .withIcon(FontAwesome.CLOSE)
                                                .withStyleName("icon-only")
                                                .withListener((Button.ClickListener & Serializable) event -> {
                                                    // Closing the chip drops the tag from the request
                                                    // set, removes the chip and puts the tag back into
                                                    // the combo box, re-sorted so the list keeps its
                                                    // order.
                                                    selectedTagNames.remove(tagName);
                                                    tagWidgetContainer.removeComponent(this);
                                                    tagNameComboBox.addItem(tagName)
                                                            .getItemProperty("name").setValue(tagName);
                                                    ((IndexedContainer) tagNameComboBox.getContainerDataSource())
                                                            .sort(new Object[]{"name"}, new boolean[]{true});
                                                })
                                )
                );
            }
        }
    }

    /**
     * Three checkboxes act as a radio group for which backups to search: latest only, all, or a
     * date range. Only range mode enables the date fields and makes them required, and every
     * change re-evaluates the search button.
     */
    private class BackupFilterConfigWidget extends MVerticalLayout {

        private MCheckBox searchLatestCheckBox;
        private Property.ValueChangeListener searchLatestCheckBoxListener;

        private MCheckBox searchAllCheckBox;
        private Property.ValueChangeListener searchAllCheckBoxListener;

        private MCheckBox searchTimeRangeCheckBox;
        private Property.ValueChangeListener searchTimeRangeCheckBoxListener;
        private MDateField sinceDateField;
        private MDateField untilDateField;

        /**
         * The checkboxes are configured in the order latest, all, time range. The time-range step
         * also builds the date fields the other listeners touch, and all listeners only run on
         * later changes.
         */
        private BackupFilterConfigWidget(
                @NonNull Long initialTimestamp) {
            configureSearchLatestCheckBox();
            configureSearchAllCheckBox();
            configureSearchTimeRangeComponents(initialTimestamp);

            this.withStyleName("padding", "m")
                    .withWidthUndefined()
                    .withMargin(false)
                    .withDefaultComponentAlignment(Alignment.MIDDLE_LEFT)
                    .add(new MLabel("Configuration filters").withStyleName("bold"))
                    .add(searchLatestCheckBox)
                    .add(searchAllCheckBox)
                    .add(searchTimeRangeCheckBox)
                    .add(
                            new MHorizontalLayout()
                                    .add(sinceDateField)
                                    .add(untilDateField)
                    );
        }

        /**
         * Same detach-and-reattach pattern as the device widget, for all three boxes, so
         * programmatic setValue calls inside a listener don't cascade.
         */
        private void setListenersEnabled(boolean enabled) {
            if (enabled) {
                searchLatestCheckBox.addValueChangeListener(searchLatestCheckBoxListener);
                searchAllCheckBox.addValueChangeListener(searchAllCheckBoxListener);
                searchTimeRangeCheckBox.addValueChangeListener(searchTimeRangeCheckBoxListener);
            } else {
                searchLatestCheckBox.removeValueChangeListener(searchLatestCheckBoxListener);
                searchAllCheckBox.removeValueChangeListener(searchAllCheckBoxListener);
                searchTimeRangeCheckBox.removeValueChangeListener(searchTimeRangeCheckBoxListener);
            }
        }

        /**
         * Checking "latest" clears the other two and makes the date fields disabled and not
         * required. Unchecking it is reverted. The search button is re-evaluated after listeners
         * are back, since leaving range mode can make isValid true.
         */
        private void configureSearchLatestCheckBox() {
            searchLatestCheckBoxListener = (Property.ValueChangeListener & Serializable) event -> {
                setListenersEnabled(false);

                Boolean enabled = (Boolean) event.getProperty().getValue();
                if (enabled) {
                    searchAllCheckBox.setValue(false);
                    searchTimeRangeCheckBox.setValue(false);

                    sinceDateField.setEnabled(false);
                    sinceDateField.setRequired(false);
                    untilDateField.setEnabled(false);
                    untilDateField.setRequired(false);
                } else {
                    searchLatestCheckBox.setValue(true);
                }

                setListenersEnabled(true);

                searchConfigWidget.enableSearchButtonIfPossible();
            };

            // Latest-only is the default mode.
            searchLatestCheckBox = new MCheckBox("Search only current (latest) config", true);
            searchLatestCheckBox.addValueChangeListener(searchLatestCheckBoxListener);
        }

        private void configureSearchAllCheckBox() {
            // Same as the latest listener, but selects all historic configs.
            searchAllCheckBoxListener = (Property.ValueChangeListener & Serializable) event -> {
                setListenersEnabled(false);

                Boolean enabled = (Boolean) event.getProperty().getValue();
                if (enabled) {
                    searchLatestCheckBox.setValue(false);
                    searchTimeRangeCheckBox.setValue(false);

                    sinceDateField.setEnabled(false);
                    sinceDateField.setRequired(false);
                    untilDateField.setEnabled(false);
                    untilDateField.setRequired(false);
                } else {
                    searchAllCheckBox.setValue(true);
                }

                setListenersEnabled(true);

                searchConfigWidget.enableSearchButtonIfPossible();
            };

            searchAllCheckBox = new MCheckBox("Search all historic configs");
            searchAllCheckBox.addValueChangeListener(searchAllCheckBoxListener);
        }

        private void configureSearchTimeRangeComponents(Long initialTimestamp) {
            // Range mode is the only mode that makes the date fields enabled and required, so
            // isValid and the search button start depending on them.
            searchTimeRangeCheckBoxListener = (Property.ValueChangeListener & Serializable) event -> {
                setListenersEnabled(false);

                Boolean enabled = (Boolean) event.getProperty().getValue();
                if (enabled) {
                    searchLatestCheckBox.setValue(false);
                    searchAllCheckBox.setValue(false);

                    sinceDateField.setEnabled(true);
                    sinceDateField.setRequired(true);
                    untilDateField.setEnabled(true);
                    untilDateField.setRequired(true);
                } else {
                    searchTimeRangeCheckBox.setValue(true);
                }

                setListenersEnabled(true);

                searchConfigWidget.enableSearchButtonIfPossible();
            };

            searchTimeRangeCheckBox = new MCheckBox("Search in config date range");
            searchTimeRangeCheckBox.addValueChangeListener(searchTimeRangeCheckBoxListener);

            // The time zone comes from the view's client offset, converted to a zone id by
            // TimeUtils, and the locale comes from the browser. Both date fields display and parse
            // in these.
            TimeZone timeZone = TimeZone.getTimeZone(TimeUtils.timezoneOffsetToZoneId(getTimezoneOffset()));
            Locale locale = Page.getCurrent().getWebBrowser().getLocale();
            // Upper limit for the pickers: one day past the current moment when the widget is
            // built.
            final Date dateRangeEnd = Date.from(Instant.now().plus(1, ChronoUnit.DAYS));

            SimpleDateFormat sdf = new SimpleDateFormat("d MMM yyyy, hh:mm a", locale);
            sdf.setTimeZone(timeZone);

            // The initial timestamp is in epoch seconds. Both defaults are cut to whole minutes to
            // match the fields' minute resolution.
            final Date sinceInitialDate =
                    Date.from(Instant.ofEpochSecond(initialTimestamp).truncatedTo(ChronoUnit.MINUTES));
            final Date untilInitialDate = Date.from(Instant.now().truncatedTo(ChronoUnit.MINUTES));

            // Both validators share the same bounds. The since validator excludes its max and the
            // until validator excludes its min, so the pair requires since to be strictly earlier
            // than until. For example, with both at the same minute, the since value equals the
            // excluded max and the until value equals the excluded min, so both fail.
            final DateRangeValidator sinceIsEarlierThenUntilValidator = new DateRangeValidator(
                    "Since date must be earlier then until date",
                    sinceInitialDate,
                    untilInitialDate,
                    Resolution.MINUTE);
            sinceIsEarlierThenUntilValidator.setMaxValueIncluded(false);
            final DateRangeValidator untilIsLaterThenSinceValidator = new DateRangeValidator(
                    "Until date must be later then since date",
                    sinceInitialDate,
                    untilInitialDate,
                    Resolution.MINUTE);
            untilIsLaterThenSinceValidator.setMinValueIncluded(false);

            // Starts disabled and not required, matching the default latest-only mode. Its
            // required error only appears once range mode sets it required.
            sinceDateField = new MDateField("Since")
                    .withStyleName("small")
                    .withResolution(Resolution.MINUTE)
                    .withDateFormat("d MMM yyyy, hh:mm a")
                    .withRequiredError("Since date must be specified")
                    .withValue(sinceInitialDate);
            sinceDateField.setTimeZone(timeZone);
            sinceDateField.setEnabled(false);
            sinceDateField.setLocale(locale);
            sinceDateField.setRangeEnd(dateRangeEnd);
            sinceDateField.addValidator(sinceIsEarlierThenUntilValidator);
            // A new since value becomes the lower bound of both validators, so the until field is
            // checked against it on the next validation. A cleared field passes null as the bound.
            sinceDateField.addValueChangeListener((Property.ValueChangeListener & Serializable) event -> {
                Date newDate = (Date) event.getProperty().getValue();

                sinceIsEarlierThenUntilValidator.setMinValue(newDate);
                untilIsLaterThenSinceValidator.setMinValue(newDate);

                searchConfigWidget.enableSearchButtonIfPossible();
            });

            untilDateField = new MDateField("Until")
                    .withStyleName("small")
                    .withResolution(Resolution.MINUTE)
                    .withDateFormat("d MMM yyyy, hh:mm a")
                    .withRequiredError("Until date must be specified")
                    .withValue(untilInitialDate);
            untilDateField.setTimeZone(timeZone);
            untilDateField.setEnabled(false);
            untilDateField.setLocale(locale);
            untilDateField.setRangeEnd(dateRangeEnd);
            untilDateField.addValidator(untilIsLaterThenSinceValidator);
            // A new until value becomes the upper bound of both validators, which keeps the since
            // field checked against the latest until.
            untilDateField.addValueChangeListener((Property.ValueChangeListener & Serializable) event -> {
                Date newDate = (Date) event.getProperty().getValue();

                sinceIsEarlierThenUntilValidator.setMaxValue(newDate);
                untilIsLaterThenSinceValidator.setMaxValue(newDate);

                searchConfigWidget.enableSearchButtonIfPossible();
            });
        }

        /**
         * Marks both fields dirty so they repaint with their current validation state. Outside
         * range mode this is always true. In range mode both fields must pass their required check
         * and their range validator.
         */
        private boolean isValid() {
            sinceDateField.markAsDirty();
            untilDateField.markAsDirty();

            return !searchTimeRangeCheckBox.isChecked() || (sinceDateField.isValid() && untilDateField.isValid());
        }

        /**
         * Milliseconds become epoch seconds by integer division, dropping the remainder. For
         * example, 90,061,500 ms gives 90,061 s. When range mode is off, the all-historic box
         * decides between ALL and LATEST.
         */
        private void addSearchParameters(BackupSearchRequest.BackupSearchRequestBuilder requestBuilder) {
            BackupFilter.BackupFilterBuilder backupFilterBuilder = BackupFilter.builder();
            if (searchTimeRangeCheckBox.isChecked()) {
                backupFilterBuilder.type(BackupFilter.Type.TIME_RANGE)
                        .since((sinceDateField.getValue().getTime() / 1000L))
                        .until((untilDateField.getValue().getTime() / 1000L));
            } else {
                backupFilterBuilder.type(searchAllCheckBox.isChecked() ? BackupFilter.Type.ALL :
                        BackupFilter.Type.LATEST);
            }

            requestBuilder.backupFilter(backupFilterBuilder.build());
        }
    }

    /**
     * mainLayout holds the whole result area. resultViewLayout is the inner list replaced on each
     * page, and stackPanels lists the collapsible panels on the current page for expand and
     * collapse all.
     */
    private class ResultViewWidget extends CustomComponent {

        private final MVerticalLayout mainLayout;
        private final MVerticalLayout resultViewLayout;
        private final ProgressBar progressBar;

        private PaginatorWidget topPaginator;
        private PaginatorWidget bottomPaginator;

        private List<StackPanel> stackPanels = new ArrayList<>();

        private ResultViewWidget() {
            // One indeterminate progress bar is reused. Adding it to a new layout moves it out of
            // the old one.
            this.progressBar = new ProgressBar();
            this.progressBar.setIndeterminate(true);

            // resultViewLayout starts inside mainLayout. showNewSearchResult re-adds it between
            // the header row and the bottom paginator after clearing mainLayout.
            this.setCompositionRoot(
                    mainLayout = new MVerticalLayout()
                            .withMargin(false)
                            .withStyleName("config-search-view-result-container")
                            .add(resultViewLayout = new MVerticalLayout().withMargin(false))
            );
        }

        /**
         * The whole result area is replaced, paginators included, with a label rendered as HTML.
         * The message is escaped first in escapeHtml.
         */
        private void showRegexSyntaxError(String errorMessage) {
            mainLayout.removeAllComponents();

            // Escaping comes first so the inserted <br> and &nbsp; stay as markup. Newlines are
            // replaced before whitespace because \s also matches line breaks. Every remaining
            // space becomes &nbsp; so the message keeps its column alignment in the monospace
            // block.
            String msg = "Regular expression parsing error:<div style=\"font-family: monospace;color: #ec644b;\">"
                    + escapeHtml(errorMessage)
                    .replaceAll("(\\r\\n|\\n|\\r)", "<br>")
                    .replaceAll("\\s", "&nbsp;")
                    + "</div>";
            // HTML content mode is needed for the monospace div and the inserted <br> and &nbsp;
            // markup.
            mainLayout.add(
                    new MLabel()
                            .withContent(msg)
                            .withContentMode(ContentMode.HTML)
            );
        }

        /**
         * Null gives an empty string. Each character is handled once, so an ampersand in the input
         * turns into &amp; without touching the entities produced for other characters.
         */
        private String escapeHtml(String text) {
            if (text == null) {
                return "";
            }
            StringBuilder sb = new StringBuilder(text.length());
            // Goes character by character with no lookahead. For example, a<b & c becomes a&lt;b
            // &amp; c, and a quote becomes &quot;.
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
         * Full-area variant used for new searches: it drops any previous result frame.
         */
        void showSearchingProgressBar() {
            showSearchingProgressBar(mainLayout);
        }

        /**
         * Embedded variant used for page changes: only the inner list is replaced, so paginators
         * remain.
         */
        void showEmbeddedSearchingProgressBar() {
            showSearchingProgressBar(resultViewLayout);
        }

        /**
         * Clears the given layout and centres the progress bar above a cancel button. The button
         * calls cancelSearch, which drops the running search and clears everything.
         */
        void showSearchingProgressBar(MVerticalLayout layout) {
            layout.removeAllComponents();
            layout.add(
                    new MVerticalLayout()
                            .withSizeUndefined()
                            .withDefaultComponentAlignment(Alignment.MIDDLE_CENTER)
                            .add(progressBar)
                            .add(
                                    new MButton().withCaption("cancel")
                                            .withListener((Button.ClickListener & Serializable) event -> cancelSearch())
                            ),
                    Alignment.MIDDLE_CENTER
            );
        }

        /**
         * An empty result shows only a message and leaves the paginator fields unchanged.
         * Otherwise it builds fresh top and bottom paginators, the expand/collapse row, the inner
         * list and then the bottom paginator.
         */
        private void showNewSearchResult(BackupSearchRequest request, BackupSearchResult result) {
            mainLayout.removeAllComponents();

            if (result.isEmpty()) {
                mainLayout.add(
                        new MLabel().withContent("No configurations found"),
                        Alignment.MIDDLE_CENTER
                );

                return;
            }

            // Must exist before showResultPage, which sets their visibility and content. The
            // bottom one uses the upside-down layout with buttons above the text.
            topPaginator = new PaginatorWidget();
            bottomPaginator = new PaginatorWidget(true);

            mainLayout.add(new MVerticalLayout()
                    .withMargin(new MarginInfo(false,
                            true))
                    .withSpacing(false)
                    .add(
                            new MCssLayout()
                                    .withFullWidth()
                                    .withStyleName("config-search-result-paginator-wrapper")
                                    .add(
                                            new MCssLayout().add(topPaginator)
                                    )
                                    .add(
                                            new MCssLayout()
                                                    .withWidthUndefined()
                                                    .withStyleName("config-search-result-expand-wrapper")
                                                    .add(
                                                            new MButton().withCaption("Expand all")
                                                                    .withListener((Button.ClickListener & Serializable) e -> {
                                                                        // Acts on the panels of the current page only, since
                                                                        // showResultPage rebuilds the list. Backup panels
                                                                        // are ExtendedStackPanel, so opening them renders
                                                                        // their content first.
                                                                        stackPanels.forEach(StackPanel::open);
                                                                    })
                                                    )
                                                    .add(
                                                            new MButton().withCaption("Collapse all")
                                                                    .withStyleName("margin-left", "s")
                                                                    .withListener((Button.ClickListener & Serializable) e -> {
                                                                        stackPanels.forEach(StackPanel::close);
                                                                    })
                                                    )
                                    )
                    )
            );

            // Re-attached because mainLayout.removeAllComponents above detached it along with the
            // old frame.
            mainLayout.add(resultViewLayout);

            showResultPage(request, result);

            mainLayout.add(new MVerticalLayout()
                    .withMargin(new MarginInfo(false,
                            true))
                    .add(bottomPaginator, Alignment.TOP_CENTER));
        }

        /**
         * Rebuilds the current page's panels. Paginators appear only when there are more items
         * than fit on one page. For example, 1200 items with a page size of 500 show them with
         * three pages, while 500 items hide them.
         */
        private void showResultPage(BackupSearchRequest request, BackupSearchResult result) {
            stackPanels.clear();

            resultViewLayout.removeAllComponents();

            if (result.getPaginator().getItemCount() > result.getPaginator().getPageSize()) {
                topPaginator.withVisible(true);
                topPaginator.showPaginator(result.getPaginator());
                bottomPaginator.withVisible(true);
                bottomPaginator.showPaginator(result.getPaginator());
            } else {
                topPaginator.withVisible(false);
                bottomPaginator.withVisible(false);
            }

            // The mode comes from the request, not the current checkbox, so a page matches how its
            // search was made. Latest-only yields one backup per device and a flat list; other
            // modes group backups under device panels.
            if (BackupFilter.Type.LATEST == request.getBackupFilter().getType()) {
                showSingleBackup(result, request);
            } else {
                showMultipleBackups(result, request);
            }
        }

        /**
         * One borderless panel per device, captioned with the device and showing the backup date
         * in its header. For inverted searches it starts closed and unrendered until opened;
         * otherwise it renders at once.
         */
        private void showSingleBackup(BackupSearchResult result, BackupSearchRequest request) {
            final Map<Device, Set<Backup>> resultMap = result.getResultMap();

            for (Map.Entry<Device, Set<Backup>> entry : resultMap.entrySet()) {
                Device device = entry.getKey();
                Backup backup = entry.getValue().iterator().next(); // only one is present

                StackContent stackContent = new StackContent(backup, request, true);
                MPanel panel = getPanel(getDeviceCaption(device), stackContent, true);

                StackPanel stackPanel = new ExtendedStackPanel(panel, stackContent);

                if (request.getSearchSpecs().isInvertSearch()) {
                    stackPanel.close();
                } else {
                    stackContent.showContent();
                }

                stackPanels.add(stackPanel);

                resultViewLayout.add(panel);
            }
        }

        /**
         * Each device gets a bordered, collapsible panel holding one nested panel per backup. Both
         * levels go into stackPanels, so expand and collapse all reach every one of them.
         */
        private void showMultipleBackups(BackupSearchResult result, BackupSearchRequest request) {
            final Map<Device, Set<Backup>> resultMap = result.getResultMap();

            for (Map.Entry<Device, Set<Backup>> entry : resultMap.entrySet()) {
                Device device = entry.getKey();

                MVerticalLayout container = new MVerticalLayout().withMargin(true).withSpacing(true);
                MPanel devicePanel = getPanel(getDeviceCaption(device), container, false);
                StackPanel deviceStackPanel = getStackPanel(devicePanel);

                if (request.getSearchSpecs().isInvertSearch()) {
                    deviceStackPanel.close();
                }

                stackPanels.add(deviceStackPanel);

                resultViewLayout.add(devicePanel);

                List<Backup> backups = new ArrayList<>(entry.getValue());
                // The set is copied and sorted by create time ascending, so the oldest backup of a
                // device comes first.
                backups.sort(Comparator.comparingLong(AbstractEntity::getCreateTime));

                for (Backup backup : backups) {
                    StackContent stackContent = new StackContent(backup, request, false);
                    MPanel backupPanel = getPanel(getBackupCaption(backup), stackContent, true);

                    StackPanel backupStackPanel = new ExtendedStackPanel(backupPanel, stackContent);

                    // Inverted searches start collapsed and render only when opened; normal
                    // searches render immediately.
                    if (request.getSearchSpecs().isInvertSearch()) {
                        backupStackPanel.close();
                    } else {
                        stackContent.showContent();
                    }

                    stackPanels.add(backupStackPanel);

                    container.add(backupPanel);
                }
            }
        }

        /**
         * Returns a toggle listener that renders the content whenever the panel ends up open, and
         * does nothing on close.
         */
        private StackPanel.ToggleListener getToggleListener(StackContent stackContent) {
            return source -> {
                if (source.isOpen()) {
                    stackContent.showContent();
                }
            };
        }

        /**
         * Empties the whole result area, progress bar or results alike.
         */
        public void clear() {
            mainLayout.removeAllComponents();
        }

        /**
         * Create time is in seconds and is scaled to milliseconds for formatDate.
         */
        String getBackupCaption(Backup backup) {
            return formatDate(new Date(backup.getCreateTime() * 1000L));
        }

        /**
         * The address is used on its own, with the description appended in parentheses only when
         * it is non-null and non-empty. For example, address A with description B gives A (B).
         */
        private String getDeviceCaption(Device device) {
            String caption = device.getAddress();

            String description = device.getDescription();
            if (Objects.nonNull(description) && !description.isEmpty()) {
                caption += " (" + description + ")";
            }

            return caption;
        }

        /**
         * The content goes into an inner panel, optionally borderless, inside an outer borderless
         * panel that carries the caption. The stack panel extension is attached to the outer one.
         */
        private MPanel getPanel(String caption, Component content, boolean borderless) {
            MPanel contentPanel = new MPanel().withContent(content);
            if (borderless) {
                contentPanel.withStyleName("borderless");
            }

            return new MPanel().withCaption(caption).withStyleName("borderless").withContent(contentPanel);
        }

        /**
         * Plain stack panel for device containers: it only sets the arrow icons and has no lazy
         * rendering.
         */
        private StackPanel getStackPanel(Panel panel) {
            StackPanel stackExtension = StackPanel.extend(panel);
            stackExtension.setToggleDownIcon(FontAwesome.ANGLE_DOWN);
            stackExtension.setToggleUpIcon(FontAwesome.ANGLE_UP);

            return stackExtension;
        }
    }
    //endregion

    //region Wrappers
    private static class RequestWrapper {
        /**
         * Fixed for the wrapper's lifetime. The wrapper's identity, not its contents, tells
         * callbacks whether they are still current.
         */
        private final BackupSearchRequest request;
        /**
         * False by default. Only changePage sets it, on the wrapper it installs.
         */
        private boolean pageRequest;

        RequestWrapper(BackupSearchRequest request) {
            this.request = request;
        }

        public BackupSearchRequest getRequest() {
            return request;
        }

        public boolean isPageRequest() {
            return pageRequest;
        }

        public void setPageRequest(boolean pageRequest) {
            this.pageRequest = pageRequest;
        }
    }
    //endregion

    //region Subcomponents
    private class PaginatorWidget extends MVerticalLayout {

        /**
         * Takes the total item count and the page size. It states the page size, not the number of
         * items on the current page.
         */
        private static final String INFO_TEXT_FORMAT = "Found <b>%d</b> results, displaying %d on page";

        private MLabel textLabel;

        /**
         * Both paginator widgets are handed the same Paginator object from the result. The
         * navigation methods move it in place before passing it to changePage.
         */
        private Paginator paginator;
        private IntegerField pageNumberIntegerField;
        private MLabel pageCountLabel;

        /**
         * Kept in a field so setPageNumberValue can detach this exact listener while writing the
         * field.
         */
        private final Property.ValueChangeListener pageChangeListener =
                (Property.ValueChangeListener & Serializable) event ->
                        onPgeNumberChanged((Integer) event.getProperty().getValue());

        private PaginatorWidget() {
            this(false);
        }

        /**
         * The bottom paginator passes true so its buttons sit above the summary text.
         */
        private PaginatorWidget(boolean upSideDown) {
            this.withWidthUndefined()
                    .withMargin(false)
                    .withDefaultComponentAlignment(Alignment.MIDDLE_CENTER);

            textLabel = new MLabel()
                    .withContentMode(ContentMode.HTML)
                    .withWidthUndefined();

            pageNumberIntegerField = new FIntegerField().withWidth(4F, Unit.EM);
            pageNumberIntegerField.addValueChangeListener(pageChangeListener);

            MHorizontalLayout pageLayout = new MHorizontalLayout()
                    .add(
                            new MButton().withIcon(FontAwesome.ARROW_CIRCLE_LEFT)
                                    .withStyleName("config-search-paginator-button")
                                    .withListener((Button.ClickListener & Serializable) e -> atStart())
                    )
                    .add(
                            new MButton().withIcon(FontAwesome.ARROW_CIRCLE_O_LEFT)
                                    .withStyleName("config-search-paginator-button")
                                    .withListener((Button.ClickListener & Serializable) e -> previous())
                    )
                    .add(
                            new MLabel().withContent("Page")
                    )
                    .add(pageNumberIntegerField)
                    .add(
                            new MLabel().withContent("/")
                    )
                    .add(pageCountLabel = new MLabel())
                    .add(
                            new MButton().withIcon(FontAwesome.ARROW_CIRCLE_O_RIGHT)
                                    .withStyleName("config-search-paginator-button")
                                    .withListener((Button.ClickListener & Serializable) e -> next())
                    )
                    .add(
                            new MButton().withIcon(FontAwesome.ARROW_CIRCLE_RIGHT)
                                    .withStyleName("config-search-paginator-button")
                                    .withListener((Button.ClickListener & Serializable) e -> atEnd())
                    );

            if (upSideDown) {
                this.add(pageLayout).add(textLabel);
            } else {
                this.add(textLabel).add(pageLayout);
            }
        }

        /**
         * Does nothing before the first showPaginator or when the field is cleared. Out-of-range
         * numbers are clamped with the listener detached, so clamping by itself starts no search.
         * For example, with 3 pages, typing 7 sets the field to 3, while typing 2 sets index 1 and
         * changes page.
         */
        private void onPgeNumberChanged(Integer pageNumber) {
            if (Objects.isNull(paginator) || Objects.isNull(pageNumber)) {
                return;
            }

            if (pageNumber < 1) {
                setPageNumberValue(1);
            } else if (pageNumber > paginator.getPageCount()) {
                setPageNumberValue((int) paginator.getPageCount());
            } else {
                paginator.setCurrentPageIndex(pageNumber - 1);

                changePage(paginator);
            }
        }

        private void setPageNumberValue(Integer pageNumber) {
            // avoiding recursive change triggers

            pageNumberIntegerField.removeValueChangeListener(pageChangeListener);
            pageNumberIntegerField.setValue(pageNumber);
            pageNumberIntegerField.addValueChangeListener(pageChangeListener);
        }

        /**
         * Called for every shown page. The 1-based page number is written with the listener
         * detached, so displaying a page never requests it again.
         */
        private void showPaginator(Paginator paginator) {
            this.paginator = paginator;

            textLabel.withContent(
                    String.format(INFO_TEXT_FORMAT, paginator.getItemCount(), paginator.getPageSize())
            );

            setPageNumberValue((int) (paginator.getCurrentPageIndex() + 1));
            pageCountLabel.withContent(String.valueOf(paginator.getPageCount()));
        }

        /**
         * The search runs only when the Paginator call returns true; otherwise nothing is sent.
         * next, previous and atEnd follow the same pattern.
         */
        private void atStart() {
            if (paginator.atStart()) {
                changePage(paginator);
            }
        }

        private void next() {
            if (paginator.nextPage()) {
                changePage(paginator);
            }
        }

        private void previous() {
            if (paginator.prevPage()) {
                changePage(paginator);
            }
        }

        private void atEnd() {
            if (paginator.atEnd()) {
                changePage(paginator);
            }
        }
    }

    /**
     * Renders one backup's text for a given request, built lazily in showContent. Non-inverted
     * searches get a header with show-all-lines, context-size and apply controls; when
     * showBackupInfo is true the header also shows the backup date.
     */
    private static class StackContent extends MVerticalLayout {

        private MCheckBox showAllLinesCheckBox;
        private IntegerField contextSizeIntegerField;
        private MButton applyButton;

        private MCssLayout headerLayout;

        private final Backup backup;
        private final BackupSearchRequest request;

        private StackContent(Backup backup, BackupSearchRequest request, boolean showBackupInfo) {
            this.backup = backup;
            this.request = request;

            this.withMargin(false).withStyleName("padding-top", "padding-left", "padding-right", "s");

            if (!request.getSearchSpecs().isInvertSearch()) {
                // The context size defaults to 2 lines around each match. The field, the checkbox
                // and the apply button exist only for non-inverted searches.
                this.contextSizeIntegerField = new FIntegerField("Context lines").withWidth(5F, Unit.EM);
                this.contextSizeIntegerField.addStyleName("inline-label");
                this.contextSizeIntegerField.setValue(2);

                this.headerLayout = new MCssLayout().withFullWidth().withHeight("53px");

                this.headerLayout.add(
                        new MHorizontalLayout()
                                .withFullHeight()
                                .withWidthUndefined()
                                .add(
                                        this.showAllLinesCheckBox = new MCheckBox("Show all lines")
                                                .withValueChangeListener((Property.ValueChangeListener & Serializable) event -> {
                                                    // Show-all disables the context controls and
                                                    // re-renders at once. Applying a new context size
                                                    // needs the apply button.
                                                    applyButton.setEnabled(!showAllLinesCheckBox.isChecked());
                                                    contextSizeIntegerField.setEnabled(!showAllLinesCheckBox.isChecked());
                                                    showContent();
                                                }),
                                        Alignment.MIDDLE_LEFT
                                )
                                .add(new SeparatorVertical(), Alignment.MIDDLE_LEFT)
                                .add(contextSizeIntegerField, Alignment.MIDDLE_LEFT)
                                .add(
                                        this.applyButton = new MButton()
                                                .withCaption("Apply")
                                                .withListener((Button.ClickListener & Serializable) event -> showContent()),
                                        Alignment.MIDDLE_LEFT
                                )
                );

                this.add(headerLayout);
            }

            // For inverted searches no header exists yet, so one is created to hold the date
            // label.
            if (showBackupInfo) {
                if (Objects.isNull(headerLayout)) {
                    this.headerLayout = new MCssLayout().withHeight("53px").withFullWidth();
                    this.add(headerLayout);
                }

                headerLayout.add(
                        new MVerticalLayout()
                                .withMargin(false)
                                .withFullHeight()
                                .withWidthUndefined()
                                .withStyleName("to-right")
                                .add(
                                        new MLabel()
                                                .withWidthUndefined()
                                                .withContent("Config from " +
                                                        formatDate(new Date(backup.getCreateTime() * 1000L))),
                                        Alignment.MIDDLE_CENTER
                                )
                );
            }
        }

        /**
         * Clears and re-adds the header so each render replaces the previous output. A context
         * size of -1 is sent for inverted searches and for show-all; otherwise the field value is
         * used, and an empty field gives 2.
         */
        private void showContent() {
            this.removeAllComponents();

            if (Objects.nonNull(headerLayout)) {
                this.add(headerLayout);
            }

            final int contextSize;
            // The invert check must come first: for inverted searches showAllLinesCheckBox was
            // never created, and the short-circuit keeps it from being read.
            if (!request.getSearchSpecs().isInvertSearch() && !showAllLinesCheckBox.isChecked()) {
                contextSize = Objects.isNull(contextSizeIntegerField.getValue()) ? 2 : contextSizeIntegerField.getValue();
            } else {
                contextSize = -1;
            }

            SearchContext searchContext = SearchContext.builder()
                    .contextSize(contextSize)
                    .term(request.getSearchSpecs().getTerm())
                    .searchByRegex(request.getSearchSpecs().isRegexSearch())
                    .isInvertSearch(request.getSearchSpecs().isInvertSearch())
                    .build();

            // The stored bytes are decoded as UTF-8, and VaadinDiffRenderer produces the HTML
            // shown by the label.
            this.add(
                    new MLabel()
                            .withContentMode(ContentMode.HTML)
                            .withContent(
                                    VaadinDiffRenderer.searchInBackup(
                                            new String(backup.getBytesBackup(), StandardCharsets.UTF_8),
                                            searchContext)
                            )
            );
        }
    }

    /**
     * Stack panel that keeps its StackContent rendered: it renders before opening and again on
     * every toggle.
     */
    private static class ExtendedStackPanel extends StackPanel {

        private final StackContent stackContent;

        public ExtendedStackPanel(Panel contentContainer, StackContent content) {
            super(contentContainer);

            this.stackContent = content;

            this.setToggleDownIcon(FontAwesome.ANGLE_DOWN);
            this.setToggleUpIcon(FontAwesome.ANGLE_UP);

            // Runs on every toggle, closing included, so each toggle re-renders with the current
            // header settings.
            this.addToggleListener(source -> stackContent.showContent());
        }

        @Override
        public void open() {
            // Renders before the parent opens the panel, so expand all and programmatic opens show
            // current content.
            stackContent.showContent();
            super.open();
        }
    }
    //endregion
}
