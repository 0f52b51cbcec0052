/*
 * Wraps a subclass-supplied MGrid in a vertical layout beneath a header strip of titles, search
 * fields and controls. build must run first, since it creates the header layout that every add
 * method writes into and installs single selection. Header controls may carry conditions that the
 * shared ConditionProcessor keeps; on attach one selection listener is registered so that each
 * selection change re-evaluates them and enables or disables the controls. Typed search text is
 * passed to the abstract search method, and withDimens ties the widget width to browser-width
 * ranges through a UI event bus.
 */
package net.dravevan.common.ui.widget.grid;

import com.vaadin.event.FieldEvents;
import com.vaadin.event.SelectionEvent;
import com.vaadin.server.FontAwesome;
import com.vaadin.server.Page;
import com.vaadin.server.Sizeable;
import com.vaadin.shared.data.sort.SortDirection;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.CssLayout;
import com.vaadin.ui.CustomComponent;
import com.vaadin.ui.Grid;
import com.vaadin.ui.Label;
import com.vaadin.ui.PopupView;
import com.vaadin.ui.TextField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Stream;

import net.dravevan.common.ui.widget.grid.selection.UpdatableMultiSelectionModel;
import net.dravevan.common.ui.widget.grid.selection.UpdatableSelectionModel;
import net.dravevan.common.ui.widget.grid.selection.UpdatableSingleSelectionModel;

import org.vaadin.spring.events.EventBus;
import org.vaadin.spring.events.EventBusListener;
import org.vaadin.viritin.ListContainer;
import org.vaadin.viritin.button.MButton;
import org.vaadin.viritin.fields.MCheckBox;
import org.vaadin.viritin.fields.MTextField;
import org.vaadin.viritin.grid.GeneratedPropertyListContainer;
import org.vaadin.viritin.grid.MGrid;
import org.vaadin.viritin.label.MLabel;
import org.vaadin.viritin.layouts.MCssLayout;
import org.vaadin.viritin.layouts.MVerticalLayout;

public abstract class AbstractGridWidget<T> extends CustomComponent {

    /**
     * Cached field created lazily by getSearchField; fields placed by addSearchField are built
     * separately and never stored here.
     */
    private MTextField searchField;
    private CssLayout headerLayout;
    /**
     * Shared store of header controls and their conditions, filled by internalAddHeaderComponent
     * and evaluated on attach, on selection changes and from evaluateConditions.
     */
    private ConditionProcessor conditionProcessor = new ConditionProcessor();
    /**
     * Keyed by trigger class so that attach registers at most one trigger of each class, even when
     * the widget is attached several times.
     */
    private Map<Class<? extends EvaluationTrigger>, EvaluationTrigger> evaluationTriggers = new HashMap<>(1);

    /**
     * The cast holds once build has installed an MVerticalLayout as the composition root.
     */
    @Override
    protected MVerticalLayout getCompositionRoot() {
        return (MVerticalLayout) super.getCompositionRoot();
    }

    /**
     * Must run before any add method or attach, because those use headerLayout. The grid gets
     * expand ratio 1 so it takes the height left under the header.
     */
    void build() {
        this.headerLayout = new MCssLayout()
                .withStyleName("grid-controls");

        final MGrid<T> grid = this.getGrid();

        grid.setWidth(100f, Unit.PERCENTAGE);
        // Default model; the withXxxSelectionModel methods replace it later.
        grid.setSelectionModel(new UpdatableSingleSelectionModel());
        grid.setEditorEnabled(false);
        grid.setImmediate(false);

        // The header sits inside its own wrapper MCssLayout, and attach depends on this two-level
        // nesting when it removes an empty header.
        this.setCompositionRoot(
                new MVerticalLayout()
                        .add(new MCssLayout().add(headerLayout).withWidth(100f, Unit.PERCENTAGE), Alignment.MIDDLE_CENTER)
                        .add(grid, Alignment.MIDDLE_CENTER, 1f)
                        .withFullWidth()
                        .withMargin(false)
                        .withSpacing(true));
    }

    public void setBodyHeight(float height, Sizeable.Unit unit) {
        this.getGrid().setHeight(height, unit);
    }

    /**
     * A percentage height resolves against the parent, so the widget, the root layout and the grid
     * all need 100% for the grid to fill the space.
     */
    public void setFullHeight() {
        this.setHeight(100f, Unit.PERCENTAGE);
        this.getCompositionRoot().setHeight(100f, Unit.PERCENTAGE);
        this.getGrid().setHeight(100f, Unit.PERCENTAGE);
    }

    /**
     * Propagated down so the root and grid size to their content instead of keeping a fixed or
     * relative height.
     */
    @Override
    public void setHeightUndefined() {
        super.setHeightUndefined();
        this.getCompositionRoot().setHeightUndefined();
        this.getGrid().setHeightUndefined();
    }

    public void addTitle(String title) {
        this.addTitle(title, false);
    }

    public void addTitle(String title, boolean sameRow) {
        this.addTitle(title, sameRow, false);
    }

    /**
     * The label always renders HTML. With html true the text is shown as given; otherwise it is
     * wrapped, so "Orders" becomes "<h2>Orders</h2>". sameRow gives the label an undefined size so
     * it shrinks to its content and other controls can sit beside it. The title is inserted before
     * any controls added earlier.
     */
    public void addTitle(String title, boolean sameRow, boolean html) {
        final Label titleLabel = new MLabel()
                .withContentMode(ContentMode.HTML)
                .withStyleName("grid-control");

        if (html) {
            titleLabel.setValue(title);
        } else {
            titleLabel.setValue(String.format("<h2>%s</h2>", title));
        }

        if (sameRow) {
            titleLabel.setSizeUndefined();
        }

        headerLayout.addComponentAsFirst(titleLabel);
    }

    public void addSearchField() {
        this.addSearchField(false);
    }

    /**
     * Builds a new field on each call rather than reusing the cached getSearchField instance;
     * alignBottom selects a bottom-right style instead of the normal control style.
     */
    public void addSearchField(boolean alignBottom) {
        TextField filter = buildSearchField();

        // also use a wrapping CssLayout to properly align with search icon
        MCssLayout cssLayout = new MCssLayout()
                .add(filter)
                .withStyleName("u-position-relative");

        if (alignBottom) {
            cssLayout.addStyleName("grid-row-controls-search-align-bottom-right");
        } else {
            cssLayout.addStyleName("grid-control");
        }

        headerLayout.addComponent(cssLayout);
    }

    /**
     * Built on first call and reused on every later call.
     */
    public MTextField getSearchField() {
        if (searchField == null) {
            searchField = buildSearchField();
        }
        return searchField;
    }

    /**
     * Each text change event calls search with the current text. The listener is cast to an
     * intersection with Serializable so the lambda can be serialized with the session.
     */
    private MTextField buildSearchField() {
        final MTextField filter = new MTextField();
        filter.setInputPrompt("Search...");
        filter.addStyleName("inline-icon");
        filter.setIcon(FontAwesome.SEARCH);
        filter.setEagerValidation(true);
        filter.addTextChangeListener((FieldEvents.TextChangeListener & Serializable) event -> search(event.getText()));
        return filter;
    }

    /**
     * Method which adds component to the header of the MGrid widget.
     *
     * @param button button to add
     */
    public void addHeaderComponent(MButton button) {
        this.internalAddHeaderComponent(button, null);
    }

    /**
     * Method which adds component to the header of the MGrid widget.
     * The component is enabled only while the condition passes.
     *
     * @param button button to add
     * @param definedCondition condition which decides whether the component is enabled
     */
    public void addHeaderComponent(MButton button, DefinedConditions definedCondition) {
        // A new condition is created from definedCondition on each call, so controls do not share
        // condition state.
        this.internalAddHeaderComponent(button, definedCondition.createCondition());
    }

    /**
     * Method adds button component with popup view which can act as a dropdown component. Additionally to this,
     * the dropdown will be available via clicking on the button.
     *
     * @param button button to add
     * @param popupView component which will be added to the button
     */
    public void addHeaderComponent(MButton button, PopupView popupView) {
        this.internalAddHeaderComponent(button, null, popupView);
    }

    /**
     * Method adds button component with popup view which can act as a dropdown component. Additionally to this,
     * the dropdown will be available via clicking on the button.
     *
     * @param button button to add
     * @param definedCondition condition which decides whether the component is enabled
     * @param popupView component which will be added to the button
     */
    public void addHeaderComponent(MButton button, DefinedConditions definedCondition, PopupView... popupView) {
        this.internalAddHeaderComponent(button, definedCondition.createCondition(), popupView);
    }

    public void addHeaderComponent(MButton button, ComponentCondition condition, PopupView... popupView) {
        this.internalAddHeaderComponent(button, condition, popupView);
    }

    public void addHeaderComponent(MButton button, ComponentCondition condition) {
        this.internalAddHeaderComponent(button, condition);
    }

    public void addHeaderComponent(MCheckBox checkbox, DefinedConditions definedCondition) {
        this.internalAddHeaderComponent(checkbox, definedCondition.createCondition());
    }

    /**
     * Added as is: without the grid-control style, any condition or click wiring.
     */
    @Deprecated
    public void addHeaderComponent(PopupView popupView) {
        this.headerLayout.addComponent(popupView);
    }

    /**
     * Styled like other controls but registered with no condition, so its enabled state is never
     * changed by the processor.
     */
    public void addHeaderComponent(Component component) {
        component.addStyleName("grid-control");
        this.headerLayout.addComponent(component);
    }

    /**
     * The condition is decorated before registration so its count providers read this grid. Popups
     * are placed in the header only when the control is a Button; otherwise they are ignored. A
     * click listener opening each popup is added only if the button has no click listener yet, so
     * an existing handler is kept and the popups then open only through their own views.
     */
    private void internalAddHeaderComponent(Component component, ComponentCondition condition, PopupView... popupViews) {
        component.addStyleName("grid-control");
        this.headerLayout.addComponent(component);

        // register this condition to condition processor
        if (condition != null) {
            this.decorateComponentCondition(condition);
            this.conditionProcessor.add(component, condition);
        }

        if (popupViews != null && popupViews.length > 0) {
            if (component instanceof Button) {
                this.headerLayout.addComponents(popupViews);

                Button button = (Button) component;

                if (button.getListeners(Button.ClickEvent.class).isEmpty()) {
                    button.addClickListener((Button.ClickListener & Serializable) clickEvent -> {
                        for (PopupView popup: popupViews) {
                            popup.setPopupVisible(true);
                        }
                    });
                }
            }
        }
    }

    /**
     * Register specific sources for the component condition
     * @param condition which should be registered for particular sources
     */
    private void decorateComponentCondition(ComponentCondition condition) {
        // Providers are lambdas, so counts are read at evaluation time, not at registration. A
        // MultiCondition is walked recursively, so nested count conditions get bound too; other
        // condition types are left unchanged.
        if (condition instanceof EntityCountCondition) {

            final EntityCountCondition entityCountCondition = (EntityCountCondition) condition;
            entityCountCondition.setProvider(() -> this.getGrid().getContainerDataSource().size());

        } else if (condition instanceof SelectionCountCondition) {

            final SelectionCountCondition selectionCountCondition = (SelectionCountCondition) condition;
            selectionCountCondition.setProvider(() -> this.getSelectedEntities().size());

        } else if (condition instanceof MultiCondition) {
            MultiCondition multiCondition = (MultiCondition) condition;

            multiCondition.getConditions()
                    .forEach(this::decorateComponentCondition);
        }
    }

    /**
     * Generated columns need a GeneratedPropertyListContainer, so when any spec is generated the
     * grid's data source is replaced and the generators added. setColumns then shows exactly the
     * given property ids, in argument order. Each column gets its header text, and optional
     * settings are applied only where the spec value is non-null.
     */
    public void addColumns(final ColumnSpec... columnSpecs) {

        List<ColumnSpec> entityCols = new ArrayList<>();
        List<ColumnSpec> genCols = new ArrayList<>();
        // Splits the specs in one pass by whether they describe a generated property.
        Stream.of(columnSpecs).forEach(cs -> (cs.isGeneratedProperty() ? genCols : entityCols).add(cs));

        if (!genCols.isEmpty()) {
            // Init a new GeneratedPropertyContainer
            final GeneratedPropertyListContainer<T> container = new GeneratedPropertyListContainer(getItemClass());

            final MGrid<T> grid = this.getGrid();

            // Copy the old collection over so that user need not know about this
            if (grid.getContainerDataSource() instanceof ListContainer) {
                Collection backingList = ((ListContainer) grid.getContainerDataSource()).getItemIds();
                container.setCollection(backingList);
            }

            grid.setContainerDataSource(container);
            genCols.forEach(cs -> container.addGeneratedProperty(cs.propertyId, cs.propertyValueGenerator));
        }

        final MGrid<T> grid = getGrid();
        grid.setColumns(Stream.of(columnSpecs)
                .map(cs -> cs.propertyId)
                .toArray());

        for (ColumnSpec cSpec : columnSpecs) {
            //set the column header title
            grid.getDefaultHeaderRow().getCell(cSpec.propertyId).setText(cSpec.columnName);

            //retrieve column if full column objects was not passed in the columnSpec
            Grid.Column column;
            // With an empty or null property id the column is added under its column name instead
            // of looked up.
            if (cSpec.propertyId != null && !cSpec.propertyId.isEmpty()) {
                column = this.getGrid().getColumn(cSpec.propertyId);
            } else {
                column = grid.addColumn(cSpec.columnName);
            }

            //apply optional parameters
            if (cSpec.sortable != null) {
                column.setSortable(cSpec.sortable);
            }

            // A renderer with a converter is set together; otherwise whichever of the two is
            // present is applied alone.
            if (cSpec.renderer != null && cSpec.converter != null) {
                column.setRenderer(cSpec.renderer, cSpec.converter);
            } else if (cSpec.renderer != null) {
                column.setRenderer(cSpec.renderer);
            } else if (cSpec.converter != null) {
                column.setConverter(cSpec.converter);
            }

            if (cSpec.expandRatio != null) {
                column.setExpandRatio(cSpec.expandRatio);
            }
            if (cSpec.width != null) {
                column.setWidth(cSpec.width);
            }
            if (cSpec.minWidth != null) {
                column.setMinimumWidth(cSpec.minWidth);
            }
            if (cSpec.maxWidth != null) {
                column.setMaximumWidth(cSpec.maxWidth);
            }
        }

        // Hook runs once, after all columns are configured.
        this.afterGridInternalChange();
    }

    /**
     * Callback method that is fired when the columns of the grid change
     */
    protected void afterGridInternalChange() {
        // do nothing
    }

    /**
     * The resize listener is subscribed on attach and unsubscribed on detach. Each attach
     * re-applies the width from the UI's page so a resize missed while detached takes effect, and
     * the width is also applied at once using the current page.
     */
    public void withDimens(EventBus.UIEventBus eventBus, GridDimen... dimens){
        EventBusListener<Page.BrowserWindowResizeEvent> resizeListener = new EventBusListener<Page.BrowserWindowResizeEvent>() {
            @Override
            public void onEvent(org.vaadin.spring.events.Event<Page.BrowserWindowResizeEvent> resizeEvent) {
                updateWidth(resizeEvent.getPayload().getWidth(), dimens);
            }
        };
        // Subscribed only while attached; a resize missed while detached is caught up on attach.
        addAttachListener(event -> {
            eventBus.subscribe(resizeListener);
            updateWidth(getUI().getPage().getBrowserWindowWidth(), dimens);
        });
        addDetachListener(event -> eventBus.unsubscribe(resizeListener));

        updateWidth(Page.getCurrent().getBrowserWindowWidth(), dimens);
    }

    /**
     * The first matching range wins; ranges exclude the minimum and include the maximum. With
     * (0,768) and (768,1920): width 768 matches the first, 769 the second. If no range matches,
     * the width stays unchanged.
     */
    private void updateWidth(int currentBrowserWidth, GridDimen... dimens) {
        for (GridDimen dimen : dimens) {
            if (currentBrowserWidth > dimen.getMinWidth()
                    && currentBrowserWidth <= dimen.getMaxWidth()) {
                setWidth(dimen.getGridWidth(), dimen.getUnit());
                break;
            }
        }
    }

    public void withSelectionListener(SelectionEvent.SelectionListener selectionListener) {
        this.getGrid().addSelectionListener(selectionListener);
    }

    public void withRowStyleGenerator(Grid.RowStyleGenerator rowStyleGenerator) {
        this.getGrid().setRowStyleGenerator(rowStyleGenerator);
    }

    public void withCellStyleGenerator(Grid.CellStyleGenerator cellStyleGenerator) {
        this.getGrid().setCellStyleGenerator(cellStyleGenerator);
    }

    /**
     * Raw cast from the grid's typed selection to the widget's item type.
     */
    public List<T> getSelectedEntities() {
        return (List) this.getGrid().getSelectedRowsWithType();
    }

    /**
     * Returns null when nothing is selected.
     */
    public T getFirstSelectedEntity() {
        List<T> selectedEntities = this.getSelectedEntities();
        return selectedEntities.isEmpty() ? null : selectedEntities.get(0);
    }

    public void withSort(Object propertyId, SortDirection sortDirection) {
        this.getGrid().sort(propertyId, sortDirection);
    }

    public void withNoSelectionModel() {
        this.getGrid().setSelectionModel(new Grid.NoSelectionModel());
    }

    public void withSingleSelectionModel() {
        this.getGrid().setSelectionModel(new UpdatableSingleSelectionModel());
    }

    /**
     * Multi selection is capped at 10000 rows.
     */
    public void withMultiSelectionModel() {
        UpdatableMultiSelectionModel model = new UpdatableMultiSelectionModel();
        model.setSelectionLimit(10000);

        this.getGrid().setSelectionModel(model);
    }

    /**
     * The 10000-row cap is applied only when the model is a multi-selection model.
     */
    public void withSelectionModel(UpdatableSelectionModel selectionModel) {
        if (selectionModel instanceof Grid.MultiSelectionModel) {
            ((Grid.MultiSelectionModel) selectionModel).setSelectionLimit(10000);
        }

        this.getGrid().setSelectionModel(selectionModel);
    }

    public void resetSelectionModel() {
        this.getGrid().getSelectionModel().reset();
    }

    /**
     * @return instance of MGrid
     */
    protected abstract MGrid<T> getGrid();

    /**
     * The selection is reset before the rows are redrawn, so no stale selection stays on refreshed
     * rows.
     */
    public void refreshRows() {
        final MGrid<T> grid = this.getGrid();

        grid.getSelectionModel().reset();
        grid.refreshRows();
    }

    /**
     * Called on every text change of any search field built by buildSearchField.
     */
    protected abstract void search(String searchText);

    /**
     * Forces all condition to be evaluated if exists.
     */
    public void evaluateConditions() {
        this.conditionProcessor.evaluate();
    }

    /**
     * Runs on each attach. When conditions exist, the selection trigger is added on the first
     * attach only, then conditions are evaluated immediately so controls match the current data.
     * If the header holds no components it is removed together with its wrapper; the null-parent
     * check skips this when it was already removed.
     */
    @Override
    public void attach() {
        super.attach();

        /*
         * bind the conditionProcessor for any selection event that occurs in the grid,
         * however do it lazily at most once
         */
        if (!this.conditionProcessor.isEmpty()) {

            // register SelectionEvaluationTrigger if no evaluation trigger
            // defined to evaluate the conditions
            if (!this.evaluationTriggers.containsKey(SelectionEvaluationTrigger.class)) {
                SelectionEvaluationTrigger evaluationTrigger = new SelectionEvaluationTrigger(this.conditionProcessor);

                this.evaluationTriggers.put(SelectionEvaluationTrigger.class, evaluationTrigger);
                this.getGrid().addSelectionListener(evaluationTrigger);
            }

            this.conditionProcessor.evaluate();
        }

        if (this.headerLayout.getComponentCount() == 0) {
            // Cast relies on the nesting set up in build.
            MCssLayout parentLayout =  (MCssLayout) this.headerLayout.getParent();

            // drop the empty header together with its wrapper
            if (Objects.nonNull(parentLayout)) {
                parentLayout.removeComponent(headerLayout);

                MVerticalLayout wrapperLayout = (MVerticalLayout) parentLayout.getParent();
                wrapperLayout.removeComponent(parentLayout);
            }
        }
    }

    /**
     * This method returns the grid compatible class that will be displayed in the Grid widget.
     *
     * @return generic class
     */
    protected abstract Class<T> getItemClass();

}
