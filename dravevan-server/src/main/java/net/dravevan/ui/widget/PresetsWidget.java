/*
 * Shows a tabbed editor for a set of entities: a Home tab of preview cards, one closable detail
 * tab per opened entity, and at most one closable creation tab. set/add wrap each entity in an
 * EntityLayouts, which builds its preview at once and its detail layout lazily, and hand the
 * preview to the home layout. Clicking a preview runs openPresetOp, which adds or re-selects the
 * entity's detail tab and records it in two tab/entity maps. Saving goes through SaveEntityOpImpl
 * to the caller's create or update callback. get and load turn the open detail tabs into metadata
 * and back. build must run before add, because add uses homeLayout.
 */
package net.dravevan.ui.widget;

import com.vaadin.addon.contextmenu.ContextMenu;
import com.vaadin.addon.contextmenu.Menu;
import com.vaadin.addon.contextmenu.MenuItem;
import com.vaadin.event.LayoutEvents;
import com.vaadin.server.FontAwesome;
import com.vaadin.shared.MouseEventDetails;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.TabSheet;
import com.vaadin.ui.Window;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.dravevan.common.ui.widget.ConfirmDialogPopup;
import net.dravevan.common.ui.widget.FButton;
import net.dravevan.schema.AbstractEntity;
import net.dravevan.schema.Role;
import net.dravevan.schema.WidgetMetadata;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.vaadin.viritin.button.MButton;
import org.vaadin.viritin.label.MLabel;
import org.vaadin.viritin.layouts.MCssLayout;
import org.vaadin.viritin.layouts.MVerticalLayout;

/**
 * An implementation of a presets widget.
 * <p>
 * This widget provides a dashboard with preview layouts for each entity object and the ability to edit the entities
 * one by one. A tabbed interface is used to provide the above.
 * <p>
 * Basic usage of the widget is something like so.<br>
 * You construct the widget with providers of CRUD operations.
 * <br>
 * If you want to add menu actions you have to use {@link PresetsWidget#addContextMenuAction(java.lang.String, net.dravevan.ui.widget.PresetsWidget.ContextMenuActionHandler)
 * } before adding the entities.
 * <br>A context menu is used for the previews and it contains basic operations by default like Clone and Delete. You
 * can add custom ones to this menu which can be domain specific if you want.
 * <br>Build the widget with {@link PresetsWidget#build()} first, then add the entities with
 * {@link PresetsWidget#set(java.util.Set)}.
 * <br>The widget will then be ready to be attached to your layout.
 *
 * @param <T> instance of an {@link AbstractEntity}
 */
public class PresetsWidget<T extends AbstractEntity> extends AbstractWidget implements HasWidgetMetadata<PresetsWidgetMetadata> {

    private static final Logger log = LoggerFactory.getLogger(PresetsWidget.class);

    /**
     * Entity type used by NewEntityProviderWrapper to make a blank entity with the no-arg
     * constructor when no custom provider is set.
     */
    private final Class<T> clazz;
    private final TabSheet tabSheet = new TabSheet();
    /**
     * One EntityLayouts per entity, found through the entity's equals/hashCode. CloneNameProducer
     * holds this same map instance, so it always sees the current previews.
     */
    private final Map<T, EntityLayouts> entityMapping = new HashMap<>();
    /**
     * Kept in step with entityToTabMapping by mapTabAndEntity and unMapTabAndEntity. Only detail
     * tabs are recorded, so the home and creation tabs map to null.
     */
    private final Map<TabSheet.Tab, T> tabToEntityMapping = new HashMap<>();
    private final Map<T, TabSheet.Tab> entityToTabMapping = new HashMap<>();
    private final LayoutsBuilder<T> layoutBuilder;
    /**
     * Null until build runs; add, remove and update all dereference it.
     */
    private HomeLayout<T> homeLayout;

    private final CreateEntityOp<T> createEntityOp;
    private final UpdateEntityOp<T> updateEntityOp;
    private final RemoveEntityOp<T> removeEntityOp;
    private final EntityCloneOp<T> entityCloneOp;
    private final AddPresetOp addPresetOp;
    private final OpenPresetOp<T> openPresetOp;
    private final NewEntityProviderWrapper<T> newEntityProvider;
    private final TabNameProvider<T> tabNameProvider;
    private final NewEntityTabNameProvider newEntityTabNameProvider;
    private final EntityCopyProvider<T> entityCopyProvider;
    private WidgetMetadata<PresetsWidgetMetadata> widgetMetadata;

    /**
     * Tracks the single creation tab; a second "add preset" click re-selects that tab rather than
     * opening another.
     */
    private final NewEntityCreation newEntityCreation = new NewEntityCreation();

    private final CloneNameProducer<T> cloneNameProducer;

    /**
     * Common extensions, keyed by extension class, so a later extension of the same class replaces
     * the earlier one. add applies each of them to every entity added afterwards.
     */
    private final Map<Class<?>, EntityExtension<T>> commonExtensions = new HashMap<>();

    /**
     * The same set instance is handed to every preview. A preview builds its menu only once, when
     * it is created, so items registered later do not appear in previews that already exist.
     */
    private final Set<ContextMenuItem<T>> contextMenuItems = new HashSet<>();

    private final String widgetName;
    private final int maxPresetNameLength;

    /**
     * The tab entered last, used to call onTabLeft on it when the selection changes; null until
     * the first selection change.
     */
    private TabLayout currentTabContent;

    public PresetsWidget(
            String widgetName,
            Role role,
            Class<T> clazz,
            int maxPresetNameLength,
            LayoutsBuilder<T> layoutBuilder,
            CreateEntityOp<T> createEntityOp,
            UpdateEntityOp<T> updateEntityOp,
            RemoveEntityOp<T> removeEntityOp,
            EntityCloneOp<T> entityCloneOp,
            TabNameProvider<T> tabNameProvider,
            NewEntityTabNameProvider newEntityTabNameProvider,
            EntityCopyProvider<T> entityCopyProvider
    ) {
        super(role);
        this.clazz = clazz;
        this.widgetName = widgetName;
        this.layoutBuilder = layoutBuilder;

        this.createEntityOp = createEntityOp;
        this.updateEntityOp = updateEntityOp;
        this.removeEntityOp = removeEntityOp;
        this.entityCloneOp = entityCloneOp;
        this.tabNameProvider = tabNameProvider;
        this.maxPresetNameLength = maxPresetNameLength;
        // Wraps the entity class so blank entities can still be made when setNewEntityProvider is
        // never called.
        this.newEntityProvider = new NewEntityProviderWrapper<>(clazz);
        this.newEntityTabNameProvider = newEntityTabNameProvider;
        this.entityCopyProvider = entityCopyProvider;
        this.cloneNameProducer = new CloneNameProducer<>(maxPresetNameLength, entityMapping);

        // On every tab switch: notify the old tab, force the new tab to refresh by setting its
        // flag before doRefresh (detail and preview layouts skip refresh when the flag is false),
        // notify the new tab, then close every window open on the UI.
        tabSheet.addSelectedTabChangeListener((TabSheet.SelectedTabChangeListener) event -> {
            if (Objects.nonNull(currentTabContent)) {
                currentTabContent.onTabLeft();
            }

            // The cast holds because every tab added by this widget (home, detail, creation)
            // extends TabLayout.
            TabLayout tabLayout = (TabLayout) tabSheet.getSelectedTab();
            tabLayout.setRefreshRequired(true);
            tabLayout.doRefresh();

            currentTabContent = tabLayout;
            currentTabContent.onTabEntered();

            if (Objects.nonNull(getUI())) {
                getUI().getWindows().forEach(Window::close);
            }
        });
        // A closing creation tab is cleared from NewEntityCreation so the next add starts fresh. A
        // closing detail tab has its layout told through onTabClosed. The layout stays cached in
        // EntityLayouts, so reopening it reuses the same instance.
        tabSheet.setCloseHandler((TabSheet.CloseHandler) (tabsheet, tabContent) -> {
            TabSheet.Tab tab = tabsheet.getTab(tabContent);
            if (newEntityCreation.isInProgress() && tabContent == newEntityCreation.creationLayout) {
                newEntityCreation.creationLayout.onTabClosed();
                newEntityCreation.clear();
            } else {
                entityMapping.get(getEntity(tab)).getDetailedLayout().onTabClosed();
            }

            // For the creation tab there is no map entry, so this removes nothing.
            unMapTabAndEntity(tab);
            tabsheet.removeComponent(tabContent);
        });

        // Looks the entity up in entityMapping, so callers may pass a copy as long as it equals
        // the stored entity. The first call builds the detail layout; later calls find it already
        // in the sheet and only select it.
        this.openPresetOp = entity -> {
            EntityLayouts entityLayouts = entityMapping.get(entity);
            DetailedLayout<T> detailedLayout = entityLayouts.getDetailedLayout();
            if (tabSheet.getTab(detailedLayout) == null) {
                TabSheet.Tab tab = tabSheet.addTab(detailedLayout, tabNameProvider.getName(entity));
                tab.setClosable(true);
                mapTabAndEntity(entity, tab);
            }
            tabSheet.setSelectedTab(detailedLayout);
        };

        // Runs from the home layout's add button; keeps creation to a single tab.
        this.addPresetOp = () -> {
            if (newEntityCreation.isInProgress()) {
                newEntityCreation.continueCreation();
                return;
            }
            newEntityCreation.startCreation();
        };
    }

    /**
     * Replaces the default no-arg instantiation for each later startCreation call.
     */
    public void setNewEntityProvider(NewEntityProvider<T> newEntityProvider) {
        this.newEntityProvider.setCustomEntityProvider(newEntityProvider);
    }

    @Override
    public void build() {
        // Clears this layout and creates a fresh home layout. Role and addPresetOp are set before
        // homeLayout.build because build reads the role to enable its button.
        removeAllComponents();

        homeLayout = layoutBuilder.createHomeLayout();
        homeLayout.setRole(getRole());
        homeLayout.setAddPresetOp(addPresetOp);
        homeLayout.build();
        // Added before any entity tab, so Home sits at position 0, which get and load count in tab
        // positions.
        tabSheet.addTab(homeLayout, homeLayout.getName());

        tabSheet.setSizeFull();
        tabSheet.addStyleName("framed");
        add(tabSheet);
        setSizeFull();
        withMargin(false);
        withStyleName("presets-widget");
    }

    /**
     * Use this method to add the entities to display; entities already present are skipped.
     * <br>The preview layouts of the entities are built right away, the detailed layouts are built lazily on
     * {@link EntityLayouts#getDetailedLayout() } calls.
     *
     * @param entities set of entities to add or null
     */
    public void set(Set<T> entities) {
        if (entities != null) {
            entities.forEach(this::add);
        }
    }

    /**
     * Does nothing for null or for an entity already present under equals. The preview is built
     * now. The home tab is refreshed only while it is visible; otherwise the selection listener
     * refreshes it when it is entered.
     */
    public void add(T entity) {
        if (entity != null && !entityMapping.keySet().contains(entity)) {
            EntityLayouts entityLayouts = new EntityLayouts(entity);
            entityMapping.put(entity, entityLayouts);
            commonExtensions.values().forEach(entityLayouts::addEntityExtension);
            homeLayout.addPreviewLayout(entityLayouts.getPreviewLayout());

            if (tabSheet.getSelectedTab() == homeLayout) {
                homeLayout.doRefresh();
            }
        }
    }

    /**
     * Removes the preview card, then the detail tab and the map entries. getDetailedLayout builds
     * a detail layout even if the entity was never opened, so removeComponent always receives a
     * component. tab is null when no detail tab is open.
     */
    public void remove(T entity) {
        if (entity != null && entityMapping.keySet().contains(entity)) {
            EntityLayouts entityLayouts = entityMapping.get(entity);
            homeLayout.removePreviewLayout(entityLayouts.getPreviewLayout());
            if (tabSheet.getSelectedTab() == homeLayout) {
                homeLayout.doRefresh();
            }
            TabSheet.Tab tab = entityToTabMapping.get(entity);
            DetailedLayout<T> detailedLayout = entityMapping.get(entity).getDetailedLayout();
            tabSheet.removeComponent(detailedLayout);
            unMapTabAndEntity(entity, tab);
            entityMapping.remove(entity);
        }
    }

    /**
     * Swaps in the new entity state, which EntityLayouts pushes as fresh copies to any built
     * layouts and marks dirty. Only the visible layout is refreshed now; the others refresh when
     * their tab is entered. The map key stays the original object, so the lookup relies on equals.
     */
    public void update(T entity) {
        if (entity == null) {
            return;
        }
        EntityLayouts entityLayouts = entityMapping.get(entity);
        if (entityLayouts == null) {
            return;
        }

        entityLayouts.setEntity(entity);

        if (homeLayout == tabSheet.getSelectedTab()) {
            entityLayouts.getPreviewLayout().doRefresh();
            homeLayout.doRefresh();
        } else if (tabSheet.getSelectedTab() == entityLayouts.getDetailedLayout()) {
            entityLayouts.getDetailedLayout().doRefresh();
        }

        // Map keys are distinct, so at most one open tab is renamed, and only when a detail tab
        // for this entity is open.
        entityToTabMapping.keySet().forEach(t -> {
            if (Objects.equals(t, entity)) {
                TabSheet.Tab tab = entityToTabMapping.get(t);
                tab.setCaption(tabNameProvider.getName(entity));
            }
        });
    }

    /**
     * A common extension is also registered for the creation layout and for entities added later.
     * Each current entity it accepts gets it, and the open detail layout of such an entity
     * refreshes at once. Home refreshes only when at least one entity accepted the extension and
     * Home is showing.
     */
    public void update(EntityExtension<T> entityExtension) {
        if (entityExtension.isCommon()) {
            newEntityCreation.addEntityExtension(entityExtension);
            commonExtensions.put(entityExtension.getClass(), entityExtension);
        }
        boolean updateHome = false;
        for (T entity : entityMapping.keySet()) {
            if (entityExtension.accept(entity)) {
                updateHome = true;
                EntityLayouts entityLayouts = entityMapping.get(entity);
                entityLayouts.addEntityExtension(entityExtension);
                if (tabSheet.getSelectedTab() == entityLayouts.getDetailedLayout()) {
                    entityLayouts.getDetailedLayout().doRefresh();
                }
            }
        }
        if (updateHome && tabSheet.getSelectedTab() == homeLayout) {
            homeLayout.refresh();
        }
    }

    /**
     * Both directions are written together so the tab-to-entity and entity-to-tab maps never
     * disagree.
     */
    private void mapTabAndEntity(T entity, TabSheet.Tab tab) {
        tabToEntityMapping.put(tab, entity);
        entityToTabMapping.put(entity, tab);
    }

    private void unMapTabAndEntity(T entity, TabSheet.Tab tab) {
        tabToEntityMapping.remove(tab);
        entityToTabMapping.remove(entity);
    }

    /**
     * Used by the close handler, which only knows the tab; the entity is found first so that both
     * maps are cleared.
     */
    private void unMapTabAndEntity(TabSheet.Tab tab) {
        T entity = tabToEntityMapping.get(tab);
        tabToEntityMapping.remove(tab);
        entityToTabMapping.remove(entity);
    }

    private T getEntity(TabSheet.Tab tab) {
        return tabToEntityMapping.get(tab);
    }

    private TabSheet.Tab getTab(T entity) {
        return entityToTabMapping.get(entity);
    }

    /**
     * Rebuilds the tab list on every call, reusing one metadata object. Home and creation tabs
     * have no entity and are skipped. Entities with a null id are skipped too. Example: Home at 0
     * and entity 7 open at 1 and selected gives one Tab{id=7, position=1, focused=true}.
     */
    @Override
    public WidgetMetadata<PresetsWidgetMetadata> get() {
        if (widgetMetadata == null) {
            widgetMetadata = new WidgetMetadata<>();
            widgetMetadata.setValue(new PresetsWidgetMetadata());
        }
        widgetMetadata.getValue().getTabs().clear();

        for (Component c : tabSheet) {
            TabSheet.Tab tab = tabSheet.getTab(c);
            T entity = getEntity(tab);
            if (entity == null || entity.getId() == null) {
                continue;
            }
            PresetsWidgetMetadata.Tab mTab = new PresetsWidgetMetadata.Tab();
            mTab.setFocused(tabSheet.getSelectedTab() == c);
            mTab.setId(entity.getId());
            mTab.setPosition(tabSheet.getTabPosition(tab));
            widgetMetadata.getValue().getTabs().add(mTab);
        }

        return widgetMetadata;
    }

    /**
     * Reopens the saved detail tabs. The entities must already be added, since they are looked up
     * in entityMapping by id; ids with no matching entity are skipped. Tabs are sorted by position
     * so each insert lands in order, and each position is capped at the current tab count.
     * Example: with only Home present, saved positions 1 and 5 become 1 and then 2.
     */
    @Override
    public void load(WidgetMetadata<PresetsWidgetMetadata> widgetMetadata) {
        if (widgetMetadata == null) {
            return;
        }
        this.widgetMetadata = widgetMetadata;
        // Stored metadata may come back with no value; a blank one keeps later get calls from
        // failing.
        if (widgetMetadata.getValue() == null) {
            widgetMetadata.setValue(new PresetsWidgetMetadata());
        }
        if (widgetMetadata.getValue().getTabs().isEmpty()) {
            return;
        }
        List<PresetsWidgetMetadata.Tab> tabs = new ArrayList<>(widgetMetadata.getValue().getTabs());
        tabs.sort(Comparator.comparingInt(PresetsWidgetMetadata.Tab::getPosition));
        for (PresetsWidgetMetadata.Tab tab : tabs) {
            T foundEntity = null;
            for (T entity : entityMapping.keySet()) {
                if (entity.getId().equals(tab.getId())) {
                    foundEntity = entity;
                    break;
                }
            }
            if (foundEntity == null) {
                continue;
            }
            EntityLayouts entityLayouts = entityMapping.get(foundEntity);
            DetailedLayout<T> detailedLayout = entityLayouts.getDetailedLayout();
            int position = (tabSheet.getComponentCount() < tab.getPosition()) ? tabSheet.getComponentCount() : tab.getPosition();
            TabSheet.Tab t = tabSheet.addTab(detailedLayout, tabNameProvider.getName(foundEntity), null, position);
            t.setClosable(true);
            mapTabAndEntity(foundEntity, t);
            // Selecting the tab fires the selection listener, which refreshes the layout and calls
            // onTabEntered.
            if (tab.isFocused()) {
                tabSheet.setSelectedTab(t);
                detailedLayout.doRefresh();
            }
        }
    }

    @Override
    public String getWidgetName() {
        return widgetName;
    }

    @Override
    public Class getWidgetClass() {
        return PresetsWidget.class;
    }

    @Override
    public Class<PresetsWidgetMetadata> getMetadataValueClass() {
        return PresetsWidgetMetadata.class;
    }

    /**
     * Must be called before entities are added, because each preview builds its menu once.
     * ContextMenuItem has no equals override, so registering the same name twice gives two menu
     * entries.
     */
    public void addContextMenuAction(String name, ContextMenuActionHandler<T> handler) {
        contextMenuItems.add(new ContextMenuItem<>(name, handler));
    }

    protected Class<T> getClazz() {
        return clazz;
    }

    protected int getMaxPresetNameLength() {
        return maxPresetNameLength;
    }

    /**
     * Interface for multiple layouts builder. Each method is used to construct one different layout needed by the
     * {@link PresetsWidget}.
     *
     * @param <T> instance of {@link AbstractEntity}
     */
    public interface LayoutsBuilder<T extends AbstractEntity> {

        /**
         * Create the creation layout
         *
         * @return instance of {@link CreationLayout}
         */
        CreationLayout<T> createCreationLayout();

        /**
         * Create the detailed layout
         *
         * @return instance of {@link DetailedLayout}
         */
        DetailedLayout<T> createDetailedLayout();

        /**
         * Create the preview layout
         *
         * @return instance of {@link PreviewLayout}
         */
        PreviewLayout<T> createPreviewLayout();

        /**
         * Create the home layout
         *
         * @return instance of {@link HomeLayout}
         */
        HomeLayout<T> createHomeLayout();
    }

    /**
     * Abstract class representing a preview layout.
     */
    public static abstract class PreviewLayout<T extends AbstractEntity> extends TabLayout<T> {

        /**
         * All of these are injected by EntityLayouts.getPreviewLayout before build. The extensions
         * map is shared by reference, so extensions added later show up without another setter
         * call.
         */
        private Map<Class<?>, EntityExtension<T>> entityExtensions;
        private Set<ContextMenuItem<T>> contextMenuItems;
        private RemoveEntityOp<T> removeOp;
        private CreateEntityOp<T> createOp;
        private EntityCloneOp<T> entityCloneOp;
        private CloneNameProducer cloneNameProducer;

        /**
         * Opens the context menu; updateContextMenu attaches the menu and click listener to it.
         */
        private final MButton contextMenuTriggerBtn = new FButton().withIcon(FontAwesome.ELLIPSIS_V).withStyleName(
            "icon-only");
        /**
         * Created and added to the layout here; it is only shown by the Delete menu item.
         */
        private final ConfirmDialogPopup presetRemovalConfirmation = new ConfirmDialogPopup();

        private T entity;

        protected PreviewLayout() {
            withMargin(false);
            withSpacing(false);
            withStyleName("preset");

            presetRemovalConfirmation.setTitle("Deleting preset");
            presetRemovalConfirmation.setDescription("<p>Are you sure you want to delete this preset?</p>");
            // "Yes" passes this preview's entity to the caller's remove callback; taking the card
            // out of the widget is done by the widget's public remove method.
            presetRemovalConfirmation.setDialogClickHandler(new ConfirmDialogPopup.DialogClickHandler() {
                @Override
                public void onYesClick(ConfirmDialogPopup source) {
                    remove(getEntity());
                    source.close();
                }

                @Override
                public void onNoClick(ConfirmDialogPopup source) {
                    source.close();
                }
            });

            // Inserted at index 0 so the trigger comes before any content a subclass adds in
            // build.
            addComponent(new MCssLayout().withStyleName("context-menu-trigger")
                .add(presetRemovalConfirmation).add(contextMenuTriggerBtn), 0);

            // Clicks on any Button, including the menu trigger, are ignored so opening the menu
            // does not also open the preset. Only a left click opens the detail tab.
            addLayoutClickListener((LayoutEvents.LayoutClickListener) event -> {
                if (event.getChildComponent() instanceof Button) {
                    return;
                }

                if (event.getButton() != MouseEventDetails.MouseButton.LEFT) {
                    return;
                }
                openPreset();
            });
        }

        /**
         * Runs once per preview, after build and after the custom items are set. Custom items come
         * first, then Clone and Delete. Every item is disabled only when the role is READ_ONLY.
         */
        void updateContextMenu() {
            ContextMenu contextMenu = new ContextMenu(contextMenuTriggerBtn, true);
            contextMenuTriggerBtn.addClickListener((Button.ClickListener) event ->
                contextMenu.open(event.getClientX(), event.getClientY()));

            if (Objects.nonNull(contextMenuItems)) {
                for (ContextMenuItem<T> item : contextMenuItems) {
                    MenuItem menuItem = contextMenu.addItem(
                        item.getName(),
                        (Menu.Command) e -> item.getHandler().handle(getEntity())
                    );
                    menuItem.setEnabled(getRole() != Role.READ_ONLY);
                }
            }

            // CloneNameProducer turns this preview's name into one no other preview uses. The
            // clone callback gets that name and this preview's entity; the widget adds no entity
            // itself here.
            MenuItem menuItem = contextMenu.addItem("Clone", e -> {
                String name = cloneNameProducer.getCloneName(getName());
                entityCloneOp.clone(name, getEntity());
            });
            menuItem.setEnabled(getRole() != Role.READ_ONLY);
            menuItem = contextMenu.addItem("Delete", e -> presetRemovalConfirmation.show());
            menuItem.setEnabled(getRole() != Role.READ_ONLY);
        }

        /**
         * Refreshes only when the flag is set, then clears it, so repeated calls without new data
         * are no-ops.
         */
        @Override
        void doRefresh() {
            if (refreshRequired) {
                refresh();
                refreshRequired = false;
            }
        }

        @Override
        public abstract void refresh();

        /**
         * Reads the op from TabLayout. The entity is the copy from EntityCopyProvider, so the
         * lookup in openPresetOp works only if that copy equals the stored entity.
         */
        void openPreset() {
            super.openPresetOp.open(entity);
        }

        /**
         * Goes straight to the caller's callback; the confirmation popup is what guards this.
         */
        void remove(T entity) {
            removeOp.remove(entity);
        }

        void setEntity(T entity) {
            this.entity = entity;
        }

        public Map<Class<?>, EntityExtension<T>> getEntityExtensions() {
            return entityExtensions;
        }

        public Set<ContextMenuItem<T>> getContextMenuItems() {
            return contextMenuItems;
        }

        public RemoveEntityOp<T> getRemoveOp() {
            return removeOp;
        }

        public CreateEntityOp<T> getCreateOp() {
            return createOp;
        }

        public EntityCloneOp<T> getEntityCloneOp() {
            return entityCloneOp;
        }

        public CloneNameProducer getCloneNameProducer() {
            return cloneNameProducer;
        }

        public MButton getContextMenuTriggerBtn() {
            return contextMenuTriggerBtn;
        }

        public ConfirmDialogPopup getPresetRemovalConfirmation() {
            return presetRemovalConfirmation;
        }

        public T getEntity() {
            return entity;
        }

        void setEntityExtensions(Map<Class<?>, EntityExtension<T>> entityExtensions) {
            this.entityExtensions = entityExtensions;
        }

        void setContextMenuItems(Set<ContextMenuItem<T>> contextMenuItems) {
            this.contextMenuItems = contextMenuItems;
        }

        void setRemoveOp(RemoveEntityOp<T> removeOp) {
            this.removeOp = removeOp;
        }

        void setCreateOp(CreateEntityOp<T> createOp) {
            this.createOp = createOp;
        }

        protected void setEntityCloneOp(EntityCloneOp<T> entityCloneOp) {
            this.entityCloneOp = entityCloneOp;
        }

        void setCloneNameProducer(CloneNameProducer cloneNameProducer) {
            this.cloneNameProducer = cloneNameProducer;
        }
    }

    /**
     * Edits one entity inside a detail tab. Its entity is the copy from EntityCopyProvider,
     * replaced whenever the widget's update is called.
     */
    public static abstract class DetailedLayout<T extends AbstractEntity> extends TabLayout<T> {

        private T entity;
        private Map<Class<?>, EntityExtension<T>> entityExtensions;
        private SaveEntityOp<T> saveOp;
        private RemoveEntityOp<T> removeOp;
        private TabNameProvider<T> tabNameProvider;
        private CloneNameProducer cloneNameProducer;

        /**
         * Same flag logic as the preview: refresh only when marked dirty, then clear the flag.
         */
        @Override
        void doRefresh() {
            if (refreshRequired) {
                refresh();
                refreshRequired = false;
            }
        }

        /**
         * Used both as the tab caption when the tab is opened and by SaveEntityOpImpl to rename
         * the tab after a successful save.
         */
        @Override
        public String getName() {
            return tabNameProvider.getName(entity);
        }

        /**
         * Goes through SaveEntityOpImpl to the update callback; returns its result, and on true
         * the tab caption is recomputed.
         */
        protected boolean save(T entity) {
            return saveOp.save(entity);
        }

        protected void remove(T entity) {
            removeOp.remove(entity);
        }

        public T getEntity() {
            return entity;
        }

        public Map<Class<?>, EntityExtension<T>> getEntityExtensions() {
            return entityExtensions;
        }

        public SaveEntityOp<T> getSaveOp() {
            return saveOp;
        }

        public RemoveEntityOp<T> getRemoveOp() {
            return removeOp;
        }

        public TabNameProvider<T> getTabNameProvider() {
            return tabNameProvider;
        }

        public CloneNameProducer getCloneNameProducer() {
            return cloneNameProducer;
        }

        protected void setEntity(T entity) {
            this.entity = entity;
        }

        public void setEntityExtensions(Map<Class<?>, EntityExtension<T>> entityExtensions) {
            this.entityExtensions = entityExtensions;
        }

        public void setSaveOp(SaveEntityOp<T> saveOp) {
            this.saveOp = saveOp;
        }

        public void setRemoveOp(RemoveEntityOp<T> removeOp) {
            this.removeOp = removeOp;
        }

        public void setTabNameProvider(TabNameProvider<T> tabNameProvider) {
            this.tabNameProvider = tabNameProvider;
        }

        void setCloneNameProducer(CloneNameProducer cloneNameProducer) {
            this.cloneNameProducer = cloneNameProducer;
        }
    }

    /**
     * Edits a new entity in the creation tab. It is built fresh for each startCreation and
     * discarded after a successful save or when its tab closes.
     */
    public static abstract class CreationLayout<T extends AbstractEntity> extends TabLayout<T> {

        private Map<Class<?>, EntityExtension<T>> entityExtensions;
        private T entity;
        private SaveEntityOp<T> saveOp;
        private NewEntityTabNameProvider tabNameProvider;

        /**
         * Same dirty-flag rule as the other entity layouts.
         */
        @Override
        void doRefresh() {
            if (refreshRequired) {
                refresh();
                refreshRequired = false;
            }
        }

        /**
         * Goes through SaveEntityOpImpl to the create callback. On true the creation tab is closed
         * and the widget returns to Home.
         */
        protected boolean save(T entity) {
            return saveOp.save(entity);
        }

        @Override
        protected void onTabEntered() {
            super.onTabEntered();
        }

        @Override
        protected void onTabLeft() {
            super.onTabLeft();
        }

        /**
         * Takes no entity, so the caption stays the same whatever is typed into the form.
         */
        @Override
        public String getName() {
            return tabNameProvider.getName();
        }

        public Map<Class<?>, EntityExtension<T>> getEntityExtensions() {
            return entityExtensions;
        }

        public T getEntity() {
            return entity;
        }

        public SaveEntityOp<T> getSaveOp() {
            return saveOp;
        }

        public NewEntityTabNameProvider getTabNameProvider() {
            return tabNameProvider;
        }

        protected void setEntityExtensions(Map<Class<?>, EntityExtension<T>> entityExtensions) {
            this.entityExtensions = entityExtensions;
        }

        protected void setEntity(T entity) {
            this.entity = entity;
        }

        public void setSaveOp(SaveEntityOp<T> saveOp) {
            this.saveOp = saveOp;
        }

        public void setTabNameProvider(NewEntityTabNameProvider tabNameProvider) {
            this.tabNameProvider = tabNameProvider;
        }
    }

    /**
     * Abstract class representing a home overview layout.<br>
     */
    public static abstract class HomeLayout<T extends AbstractEntity> extends TabLayout<T> {

        /**
         * Preview to its wrapper, so removePreviewLayout can find the wrapper that was actually
         * added to the container.
         */
        private final Map<PreviewLayout<T>, MCssLayout> mapping = new HashMap<>();
        /**
         * 0 while the "no presets" view is shown, 1 while the presets view is shown; refresh
         * switches between them.
         */
        private int displayMode = 0;
        private MCssLayout previewLayoutsContainer;
        private MLabel titleLabel;
        private MLabel descriptionLayout;
        private MLabel presetCaptionLayout;
        private MButton addPresetBtn;
        private Role role;
        private AddPresetOp addPresetOp;

        /**
         * Role must be set before this runs, since it decides whether the add button is enabled
         * (disabled for READ_ONLY and NONE). addPresetOp is read only when the button is clicked.
         * The layout starts in the empty view, matching displayMode 0.
         */
        @Override
        public void build() {
            previewLayoutsContainer = new MCssLayout().withFullWidth()
                .withResponsive(true)
                .withStyleName("presets-container");
            titleLabel = new MLabel().withWidthUndefined()
                .withContent(getTitle())
                .withStyleName("margin-left", "white-space-break")
                .withContentMode(ContentMode.HTML);
            descriptionLayout = new MLabel().withWidthUndefined()
                .withContent(getDesc())
                .withStyleName("margin-left", "white-space-break")
                .withContentMode(ContentMode.HTML);
            presetCaptionLayout = new MLabel().withWidthUndefined()
                .withContent(getPresetsCaption())
                .withStyleName("margin-left", "white-space-break")
                .withContentMode(ContentMode.HTML);
            addPresetBtn = new MButton(getAddPresetButtonCaption())
                .withStyleName("margin-left")
                .withListener((Button.ClickListener) event -> addPresetOp.add());

            addPresetBtn.setEnabled(role != Role.READ_ONLY && role != Role.NONE);

            showNoPresets();
        }

        /**
         * Unlike the entity layouts, this ignores refreshRequired and always refreshes.
         */
        @Override
        void doRefresh() {
            refresh();
        }

        /**
         * Rebuilds the view only on a change of state. Example: mode 0 with one card added shows
         * the presets view and sets mode 1; removing the last card shows the empty view and sets
         * mode 0. In mode 1 every preview is forced to refresh.
         */
        @Override
        public void refresh() {
            if (displayMode == 1 && !havePreviewLayouts()) {
                showNoPresets();
                displayMode = 0;
            } else if (displayMode == 0 && havePreviewLayouts()) {
                showPresets();
                displayMode = 1;
            }

            if (displayMode == 1) {
                for (PreviewLayout<T> previewLayout : mapping.keySet()) {
                    previewLayout.setRefreshRequired(true);
                    previewLayout.doRefresh();
                }
            }
        }

        /**
         * Counts wrappers in the container, one per added preview.
         */
        private boolean havePreviewLayouts() {
            return previewLayoutsContainer.getComponentCount() > 0;
        }

        /**
         * Rebuilds the whole component list; the labels and button are reused instances from
         * build.
         */
        private void showNoPresets() {
            removeAllComponents();
            add(titleLabel);
            add(descriptionLayout);
            add(addPresetBtn, Alignment.MIDDLE_CENTER);
        }

        private void showPresets() {
            removeAllComponents();
            add(titleLabel);
            add(presetCaptionLayout);
            add(previewLayoutsContainer);
            add(addPresetBtn, Alignment.MIDDLE_RIGHT);
        }

        /**
         * Called by the widget's add; it does not refresh, so the caller decides whether the view
         * has to change now.
         */
        private void addPreviewLayout(PreviewLayout<T> previewLayout) {
            MCssLayout wrapper = new MCssLayout().add(previewLayout).withStyleName("preset-wrapper");
            previewLayoutsContainer.add(wrapper);
            mapping.put(previewLayout, wrapper);
        }

        /**
         * Uses the wrapper stored by addPreviewLayout; the preview must have been added first.
         */
        void removePreviewLayout(PreviewLayout<T> previewLayout) {
            MCssLayout wrapper = mapping.get(previewLayout);
            previewLayoutsContainer.removeComponent(wrapper);
            mapping.remove(previewLayout);
        }

        public abstract String getTitle();

        public abstract String getDesc();

        protected abstract String getPresetsCaption();

        protected String getAddPresetButtonCaption() {
            return "Add preset";
        }

        @Override
        public String getName() {
            return "Home";
        }

        @Override
        public void setRole(Role role) {
            this.role = role;
        }

        public void setAddPresetOp(AddPresetOp addPresetOp) {
            this.addPresetOp = addPresetOp;
        }
    }

    /**
     * Represents the basic layout for the usages in the {@link PresetsWidget}. Each layout has to extend this in order
     * to be used in this {@link PresetsWidget}.
     *
     * @param <T> instance of {@link AbstractEntity}
     */
    public static abstract class TabLayout<T extends AbstractEntity> extends MVerticalLayout {

        private OpenPresetOp<T> openPresetOp;
        /**
         * Starts true so a layout's first doRefresh always runs refresh. Subclasses in this class
         * read it directly.
         */
        boolean refreshRequired = true;
        private Role role;

        /**
         * Package-private so only this widget triggers refreshes; each subclass decides whether
         * the flag is honoured.
         */
        abstract void doRefresh();

        public abstract void refresh();

        public abstract String getName();

        public abstract void build();

        /**
         * Called by the widget's close handler for detail and creation tabs before the tab is
         * removed.
         */
        protected void onTabClosed() {
        }

        protected void onTabEntered() {
        }

        protected void onTabLeft() {
        }

        /**
         * Lets a layout open another entity's detail tab through the widget.
         */
        protected void openPreset(T entity) {
            openPresetOp.open(entity);
        }

        public OpenPresetOp<T> getOpenPresetOp() {
            return openPresetOp;
        }

        public boolean isRefreshRequired() {
            return refreshRequired;
        }

        public Role getRole() {
            return role;
        }

        public void setRefreshRequired(boolean refreshRequired) {
            this.refreshRequired = refreshRequired;
        }

        public void setRole(Role role) {
            this.role = role;
        }

        void setOpenPresetOp(OpenPresetOp<T> openPresetOp) {
            this.openPresetOp = openPresetOp;
        }
    }

    /**
     * Wrapper class for entity layouts and extensions to those layouts
     */
    private class EntityLayouts {

        /**
         * Shared by reference with both layouts, so an extension added here is visible to them
         * without another setter call.
         */
        private final Map<Class<?>, EntityExtension<T>> entityExtensions = new HashMap<>();
        private T entity;
        private DetailedLayout<T> detailedLayout;
        private PreviewLayout<T> previewLayout;

        EntityLayouts(T entity) {
            this.entity = entity;
        }

        /**
         * Built on first use. The layout receives entityCopyProvider's result rather than the
         * stored entity. Every collaborator is injected before build so build can use it.
         */
        DetailedLayout<T> getDetailedLayout() {
            if (detailedLayout == null) {
                detailedLayout = layoutBuilder.createDetailedLayout();
                detailedLayout.setEntity(entityCopyProvider.getCopy(entity));
                detailedLayout.setRole(getRole());
                detailedLayout.setSaveOp(new SaveEntityOpImpl(detailedLayout, createEntityOp, updateEntityOp));
                detailedLayout.setRemoveOp(removeEntityOp);
                detailedLayout.setOpenPresetOp(openPresetOp);
                detailedLayout.setTabNameProvider(tabNameProvider);
                detailedLayout.setEntityExtensions(entityExtensions);
                detailedLayout.setCloneNameProducer(cloneNameProducer);
                detailedLayout.build();
            }
            return detailedLayout;
        }

        /**
         * Built by add, so every entity in the map has a preview. The context menu items are set
         * after build and read at once by updateContextMenu.
         */
        PreviewLayout<T> getPreviewLayout() {
            if (previewLayout == null) {
                previewLayout = layoutBuilder.createPreviewLayout();
                previewLayout.setEntity(entityCopyProvider.getCopy(entity));
                previewLayout.setRole(getRole());
                previewLayout.setOpenPresetOp(openPresetOp);
                previewLayout.setRemoveOp(removeEntityOp);
                previewLayout.setCreateOp(createEntityOp);
                previewLayout.setEntityExtensions(entityExtensions);
                previewLayout.setCloneNameProducer(cloneNameProducer);
                previewLayout.setEntityCloneOp(entityCloneOp);
                previewLayout.build();
                previewLayout.setContextMenuItems(contextMenuItems);
                previewLayout.updateContextMenu();
            }
            return previewLayout;
        }

        /**
         * Each built layout gets its own fresh copy and is marked dirty; the caller decides which
         * visible one to refresh.
         */
        public void setEntity(T entity) {
            this.entity = entity;
            if (detailedLayout != null) {
                detailedLayout.setEntity(entityCopyProvider.getCopy(entity));
                detailedLayout.setRefreshRequired(true);
            }
            if (previewLayout != null) {
                previewLayout.setEntity(entityCopyProvider.getCopy(entity));
                previewLayout.setRefreshRequired(true);
            }
        }

        /**
         * An extension of the same class replaces the previous one. Layouts are only marked dirty
         * here; refreshing is left to the caller or to the next tab entry.
         */
        void addEntityExtension(EntityExtension<T> entityExtension) {
            entityExtensions.put(entityExtension.getClass(), entityExtension);
            if (previewLayout != null) {
                previewLayout.setRefreshRequired(true);
            }
            if (detailedLayout != null) {
                detailedLayout.setRefreshRequired(true);
            }
        }
    }

    private class NewEntityCreation {

        /**
         * Collects common extensions even before any creation starts, so each new creation layout
         * receives all of them.
         */
        private final Map<Class<?>, EntityExtension<T>> entityExtensions = new HashMap<>();
        /**
         * Non-null exactly while a creation tab exists; isInProgress is based on it.
         */
        CreationLayout<T> creationLayout;
        private TabSheet.Tab tab;

        /**
         * Unlike EntityLayouts, this refreshes an existing creation layout at once, because the
         * flag alone would wait for a tab switch.
         */
        void addEntityExtension(EntityExtension<T> entityExtension) {

            entityExtensions.put(entityExtension.getClass(), entityExtension);
            if (Objects.nonNull(creationLayout)) {
                creationLayout.setRefreshRequired(true);
                creationLayout.doRefresh();
            }
        }

        /**
         * The new entity may be null when the provider failed; the layout receives it as is.
         * Selecting the tab fires the widget's selection listener.
         */
        void startCreation() {
            creationLayout = layoutBuilder.createCreationLayout();
            creationLayout.setRole(getRole());
            creationLayout.setEntityExtensions(entityExtensions);
            creationLayout.setEntity(newEntityProvider.getEntity());
            creationLayout.setTabNameProvider(newEntityTabNameProvider);
            creationLayout.setSaveOp(new SaveEntityOpImpl(creationLayout, createEntityOp, updateEntityOp));
            creationLayout.build();
            tab = tabSheet.addTab(creationLayout, creationLayout.getName());
            tab.setClosable(true);
            tabSheet.setSelectedTab(tab);
        }

        /**
         * Selects Home before removing the tab so the selection listener runs while the creation
         * layout is still attached. clear must be called separately, after this, because this
         * method still needs creationLayout.
         */
        void finish() {
            tabSheet.setSelectedTab(homeLayout);
            tabSheet.removeComponent(creationLayout);
        }

        void clear() {
            this.creationLayout = null;
            this.tab = null;
        }

        boolean isInProgress() {
            return Objects.nonNull(creationLayout);
        }

        /**
         * Re-selects the existing creation tab instead of building a second one.
         */
        void continueCreation() {
            tabSheet.setSelectedTab(tab);
        }
    }

    /**
     * Builds a clone name that no current preview uses, shortening the base so the result fits the
     * length limit.
     */
    public static class CloneNameProducer<T extends AbstractEntity> {

        private final int maxNameLength;
        private final Map<T, PresetsWidget<T>.EntityLayouts> entityMapping;
        /**
         * Matches names ending in an optional "..." then a space and a number in parentheses;
         * group 1 is that ending, stripped so a clone of "A (1)" is numbered from "A".
         */
        private final Pattern pattern = Pattern.compile(".+((?:\\.\\.\\.)? \\(\\d+\\))$");

        /**
         * Returns the name unchanged if no preview has it. Otherwise tries " (1)", " (2)", and so
         * on. Example with limit 20 and names {"Alpha", "Alpha (1)"}: "Alpha (1)" is taken, so
         * "Alpha (2)" is returned. Once base plus "(n)" would reach the limit, the base is
         * shortened to make room for "...(n)". Example with limit 10 and "Preset one":
         * "Pres...(1)".
         */
        public String getCloneName(String name) {
            Set<String> names = new HashSet<>(entityMapping.size());
            // Preview names come from each PreviewLayout subclass's getName, so uniqueness is
            // judged on what the cards show.
            entityMapping.values().forEach(entityLayouts -> names.add(entityLayouts.getPreviewLayout().getName()));

            if (!names.contains(name)) {
                return name;
            }

            String workingName = name;
            Matcher matcher = pattern.matcher(workingName);
            if (matcher.matches()) {
                workingName = workingName.substring(0, workingName.length() - matcher.group(1).length());
            }

            for (int i = 1; i < Integer.MAX_VALUE; i++) {
                String nth = String.format("(%d)", i);

                if (maxNameLength <= workingName.length() + nth.length()) {
                    String suffix = "..." + nth;
                    String nameCandidate = workingName.substring(0, workingName.length() - suffix.length()) + suffix;
                    if (!names.contains(nameCandidate)) {
                        return nameCandidate;
                    }
                } else {
                    String nameCandidate = workingName + " " + nth;
                    if (!names.contains(nameCandidate)) {
                        return nameCandidate;
                    }
                }
            }

            // Reached only if every number up to Integer.MAX_VALUE is taken.
            return name;
        }

        public CloneNameProducer(int maxNameLength, Map<T, PresetsWidget<T>.EntityLayouts> entityMapping) {
            this.maxNameLength = maxNameLength;
            this.entityMapping = entityMapping;
        }
    }

    /**
     * Custom context menu action; it receives the entity held by the clicked preview.
     */
    @FunctionalInterface
    public interface ContextMenuActionHandler<T> {

        void handle(T entity);
    }

    /**
     * Name and handler for one custom menu entry. Identity equality keeps duplicate registrations
     * apart in the set.
     */
    private static class ContextMenuItem<T extends AbstractEntity> {

        private final String name;
        private final ContextMenuActionHandler<T> handler;

        public String getName() {
            return name;
        }

        public ContextMenuActionHandler<T> getHandler() {
            return handler;
        }

        public ContextMenuItem(String name, ContextMenuActionHandler<T> handler) {
            this.name = name;
            this.handler = handler;
        }
    }

    /**
     * accept picks which existing entities get the extension; isCommon also applies it to the
     * creation layout and to entities added later.
     */
    public interface EntityExtension<T> {

        boolean accept(T entity);

        boolean isCommon();
    }

    @FunctionalInterface
    public interface NewEntityTabNameProvider {

        String getName();
    }

    @FunctionalInterface
    public interface TabNameProvider<T extends AbstractEntity> {

        String getName(T entity);
    }

    /**
     * Supplies new entities for creation: the custom provider if one is set, else the class's
     * no-arg constructor. A failure in either path is logged and null is returned; a failing
     * custom provider does not fall back to the constructor.
     */
    private static class NewEntityProviderWrapper<T extends AbstractEntity> implements NewEntityProvider<T> {

        private static final Logger log = LoggerFactory.getLogger(NewEntityProviderWrapper.class);

        private final Class<T> clazz;
        private NewEntityProvider<T> customEntityProvider;

        @Override
        public T getEntity() {
            if (customEntityProvider != null) {
                try {
                    return customEntityProvider.getEntity();
                } catch (Exception ex) {
                    log.error("[getEntity] Failed to get entity from custom entity provider. {}. {}",
                        clazz.getName(), ex);
                    return null;
                }
            }
            try {
                // Needs an accessible no-arg constructor; otherwise the catch below logs the error
                // and returns null.
                return clazz.newInstance();
            } catch (InstantiationException | IllegalAccessException e) {
                log.error("[getEntity] Failed to create instance of {}. {}", clazz.getName(), e);
                return null;
            }
        }

        public NewEntityProviderWrapper(Class<T> clazz) {
            this.clazz = clazz;
        }

        public void setCustomEntityProvider(NewEntityProvider<T> customEntityProvider) {
            this.customEntityProvider = customEntityProvider;
        }
    }

    /**
     * Provider for getting a copy of an entity.
     *
     * @param <T> instance of {@link AbstractEntity}
     */
    @FunctionalInterface
    public interface EntityCopyProvider<T extends AbstractEntity> {

        /**
         * Called each time a preview or detail layout is given an entity. Lookups such as
         * openPresetOp use the result as a map key, so it must equal the stored entity under
         * equals.
         */
        T getCopy(T entity);
    }

    @FunctionalInterface
    public interface NewEntityProvider<T extends AbstractEntity> {

        T getEntity();
    }

    /**
     * Implemented by the widget's openPresetOp and handed to previews and detail layouts.
     */
    @FunctionalInterface
    private interface OpenPresetOp<T extends AbstractEntity> {

        void open(T entity);
    }

    /**
     * Implemented by the widget's addPresetOp; HomeLayout calls it from its add button.
     */
    @FunctionalInterface
    public interface AddPresetOp {

        void add();
    }

    /**
     * Saving from a creation layout calls create and then finishes and clears the creation only
     * when create returned true. Saving from a detailed layout calls update.
     */
    private class SaveEntityOpImpl implements SaveEntityOp<T> {

        /**
         * Decides the path: a CreationLayout goes to create, any other layout goes to update.
         */
        private final TabLayout tabLayout;
        private final CreateEntityOp<T> createEntityOp;
        private final UpdateEntityOp<T> updateEntityOp;

        /**
         * finish runs before clear because finish needs creationLayout to remove the tab. After
         * success the open tab for the entity is renamed. A new entity has no mapped tab, so the
         * rename is skipped there.
         */
        @Override
        public boolean save(T entity) {
            boolean saved;
            if (tabLayout instanceof CreationLayout) {
                saved = createEntityOp.create(entity);
                if (saved) {
                    newEntityCreation.finish();
                    newEntityCreation.clear();
                }
            } else {
                saved = updateEntityOp.update(entity);
            }
            if (saved) {
                TabSheet.Tab tab = getTab(entity);
                if (Objects.nonNull(tab)) {
                    tab.setCaption(tabLayout.getName());
                }
            }
            return saved;
        }

        public TabLayout getTabLayout() {
            return tabLayout;
        }

        public CreateEntityOp<T> getCreateEntityOp() {
            return createEntityOp;
        }

        public UpdateEntityOp<T> getUpdateEntityOp() {
            return updateEntityOp;
        }

        public SaveEntityOpImpl(TabLayout tabLayout, CreateEntityOp<T> createEntityOp, UpdateEntityOp<T> updateEntityOp) {
            this.tabLayout = tabLayout;
            this.createEntityOp = createEntityOp;
            this.updateEntityOp = updateEntityOp;
        }
    }

    /**
     * Gets the name from CloneNameProducer and the entity held by the preview.
     */
    @FunctionalInterface
    public interface EntityCloneOp<T> {

        void clone(String name, T entity);
    }

    /**
     * Bound by EntityLayouts and NewEntityCreation to a SaveEntityOpImpl for the layout being
     * saved.
     */
    @FunctionalInterface
    private interface SaveEntityOp<T> {

        boolean save(T entity);
    }

    /**
     * Called by previews after confirmation and by detail layouts; this does not take the entity
     * out of the widget.
     */
    @FunctionalInterface
    public interface RemoveEntityOp<T> {

        void remove(T entity);
    }

    /**
     * true means the update succeeded and lets SaveEntityOpImpl rename the tab; false leaves it
     * unchanged.
     */
    @FunctionalInterface
    public interface UpdateEntityOp<T> {

        boolean update(T entity);
    }

    /**
     * true closes the creation tab, returns to Home and clears creation state; false keeps the tab
     * open for another try.
     */
    @FunctionalInterface
    public interface CreateEntityOp<T> {

        boolean create(T entity);
    }
}
