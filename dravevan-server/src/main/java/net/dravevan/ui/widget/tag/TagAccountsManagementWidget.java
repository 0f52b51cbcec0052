/*
 * Provides a two-tab panel for one tag. The first tab lists accounts from the tagged provider and
 * has an Un-tag button; the second lists accounts from the not-tagged provider and has a Tag
 * button. setTag passes the tag to both providers but refreshes the grids only while the widget is
 * attached, and any tab switch also reloads both grids. build() must run before refresh(), since
 * it creates the two layouts. The buttons read opsDeclaration and the current tag only when
 * clicked and hand them, with the selected accounts, to the injected operations.
 */
package net.dravevan.ui.widget.tag;

import com.vaadin.ui.Button;
import com.vaadin.ui.TabSheet;

import java.io.Serializable;
import java.util.Collection;

import net.dravevan.common.ui.widget.FButton;
import net.dravevan.common.ui.widget.grid.ColumnSpec;
import net.dravevan.common.ui.widget.grid.DefinedConditions;
import net.dravevan.common.ui.widget.grid.GridWidget;
import net.dravevan.schema.SystemAccount;
import net.dravevan.schema.Tag;
import net.dravevan.ui.view.provider.NotTaggedAccountsProvider;
import net.dravevan.ui.view.provider.TaggedAccountsProvider;

import org.vaadin.viritin.layouts.MVerticalLayout;

public class TagAccountsManagementWidget extends MVerticalLayout {

	private static final String TAGGED_ACCOUNTS_CAPTION = "Tagged accounts";
	private static final String NOT_TAGGED_ACCOUNTS_CAPTION = "Not tagged accounts";

	private final TaggedAccountsProvider taggedAccountsProvider;
	private final NotTaggedAccountsProvider notTaggedAccountsProvider;

	/**
	 * Read inside the button listeners at click time, so it may be set after build(), but it must
	 * be non-null before a Tag or Un-tag click.
	 */
	private OpsDeclaration opsDeclaration;

	private Tag tag;

	private TaggedAccountsLayout taggedAccountsLayout;
	private NotTaggedAccountsLayout notTaggedAccountsLayout;

	public TagAccountsManagementWidget(
			TaggedAccountsProvider taggedAccountsProvider,
			NotTaggedAccountsProvider notTaggedAccountsProvider) {

		this.taggedAccountsProvider = taggedAccountsProvider;
		this.notTaggedAccountsProvider = notTaggedAccountsProvider;
	}

	public void setOpsDeclaration(OpsDeclaration opsDeclaration) {

		this.opsDeclaration = opsDeclaration;
	}

	/**
	 * Reloads both grids whichever tab is visible; the layouts exist only after build(), so
	 * calling this earlier fails.
	 */
	public void refresh() {

		notTaggedAccountsLayout.refresh();
		taggedAccountsLayout.refresh();
	}

	public void setTag(Tag tag) {

		this.tag = tag;
		notTaggedAccountsProvider.setTag(tag);
		taggedAccountsProvider.setTag(tag);
		// When detached, only the providers are updated; a later refresh() loads the data, as
		// TagWidget does right after opening its window.
		if (this.isAttached()) {
			this.refresh();
		}
	}

	public void build() {

		// Clears earlier content so a second build() replaces the tab sheet instead of adding
		// another, and refresh() then targets the new layouts.
		removeAllComponents();

		this.taggedAccountsLayout = new TaggedAccountsLayout();
		this.notTaggedAccountsLayout = new NotTaggedAccountsLayout();

		TabSheet tabSheet = new TabSheet();
		tabSheet.setWidth("100%");
		tabSheet.addStyleName("framed");

		tabSheet.addTab(taggedAccountsLayout, TAGGED_ACCOUNTS_CAPTION);
		tabSheet.addTab(notTaggedAccountsLayout, NOT_TAGGED_ACCOUNTS_CAPTION);
		// Every tab switch reloads both grids, so an account moved by Tag or Un-tag shows up on
		// the other tab.
		tabSheet.addSelectedTabChangeListener((TabSheet.SelectedTabChangeListener & Serializable) event -> refresh());

		add(tabSheet);

		this.withWidth("100%");
	}

	private class NotTaggedAccountsLayout extends MVerticalLayout {

		private GridWidget<SystemAccount> grid;

		NotTaggedAccountsLayout() {

			grid = new GridWidget<>(SystemAccount.class, notTaggedAccountsProvider);
			grid.setWidth("100%");

			grid.addColumns(
					new ColumnSpec("username", "Username"));

			grid.addSearchField();
			grid.withMultiSelectionModel();

			// Added under the SELECTION_POSITIVE condition; the click passes all selected accounts
			// together with the widget's current tag.
			grid.addHeaderComponent(new FButton("Tag")
					.withListener((Button.ClickListener & Serializable) event -> opsDeclaration.tagOp.tag(tag, grid.getSelectedEntities())), DefinedConditions.SELECTION_POSITIVE);

			add(grid);
		}

		public void refresh() {

			grid.refreshRows();
		}
	}

	private class TaggedAccountsLayout extends MVerticalLayout {

		private GridWidget<SystemAccount> grid;

		TaggedAccountsLayout() {

			this.grid = new GridWidget<>(SystemAccount.class, taggedAccountsProvider);
			grid.setWidth("100%");

			grid.addColumns(
					new ColumnSpec("username", "Username"));

			grid.addSearchField();
			grid.withMultiSelectionModel();

			grid.addHeaderComponent(new FButton("Un-tag")
					.withListener((Button.ClickListener & Serializable) event -> opsDeclaration.unTagOp.unTag(tag, grid.getSelectedEntities())), DefinedConditions.SELECTION_POSITIVE);

			add(grid);
		}

		public void refresh() {

			grid.refreshRows();
		}
	}

	/**
	 * Holds the two callbacks; its private fields are reachable from the inner layouts because
	 * they are nested in the same top-level class.
	 */
	public static class OpsDeclaration {

		private final UnTagOp unTagOp;
		private final TagOp tagOp;

		public OpsDeclaration(UnTagOp unTagOp, TagOp tagOp) {

			this.unTagOp = unTagOp;
			this.tagOp = tagOp;
		}
	}

	@FunctionalInterface
	public interface UnTagOp {

		void unTag(Tag tag, Collection<SystemAccount> accounts);
	}

	@FunctionalInterface
	public interface TagOp {

		void tag(Tag tag, Collection<SystemAccount> accounts);
	}
}
