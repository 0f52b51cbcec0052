/*
 * Provides a two-tab panel for managing which devices carry one tag, with a count label above the
 * first tab's grid. The first tab, captioned "Tagged devices", holds NotTaggedDevicesLayout, which
 * reads the tagged-devices provider and offers Un-tag. The second, captioned "Not tagged devices",
 * holds TaggedDevicesLayout, which reads the not-tagged provider and offers Tag. setTag feeds the
 * tag to both providers and refreshes only when attached, and any tab switch refreshes both.
 * build() and setOpsDeclaration must run before refresh(), since refresh calls countOp and the
 * layouts exist only after build().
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
import net.dravevan.schema.Device;
import net.dravevan.schema.Tag;
import net.dravevan.ui.converter.DeviceModelConverter;
import net.dravevan.ui.converter.DeviceTypeConverter;
import net.dravevan.ui.converter.DeviceVendorConverter;
import net.dravevan.ui.view.provider.NotTaggedDevicesProvider;
import net.dravevan.ui.view.provider.TaggedDevicesProvider;

import org.vaadin.viritin.label.MLabel;
import org.vaadin.viritin.layouts.MFormLayout;
import org.vaadin.viritin.layouts.MVerticalLayout;

public class TagDevicesManagementWidget extends MVerticalLayout {

	private static final String TAGGED_DEVICES_CAPTION = "Tagged devices";
	private static final String NOT_TAGGED_DEVICES_CAPTION = "Not tagged devices";

	private final TaggedDevicesProvider taggedDevicesEntityProvider;
	private final NotTaggedDevicesProvider notTaggedDevicesProvider;

	private TagDevicesManagementWidget.OpsDeclaration opsDeclaration;

	private Tag tag;

	private NotTaggedDevicesLayout notTaggedDevicesLayout;
	private TaggedDevicesLayout taggedDevicesLayout;

	public TagDevicesManagementWidget(
			TaggedDevicesProvider taggedDevicesEntityProvider,
			NotTaggedDevicesProvider notTaggedDevicesProvider) {

		this.taggedDevicesEntityProvider = taggedDevicesEntityProvider;
		this.notTaggedDevicesProvider = notTaggedDevicesProvider;
	}

	/**
	 * The first layout's refresh calls countOp before reloading its grid; if that call throws, the
	 * second grid is not reloaded either.
	 */
	public void refresh() {

		notTaggedDevicesLayout.refresh();
		taggedDevicesLayout.refresh();
	}

	public void setTag(Tag tag) {

		this.tag = tag;
		notTaggedDevicesProvider.setTag(tag);
		taggedDevicesEntityProvider.setTag(tag);
		// A detached widget only stores the tag; the next refresh(), such as the one TagWidget
		// calls after opening its window, reloads the grids and the count.
		if (this.isAttached()) {
			this.refresh();
		}
	}

	public void setOpsDeclaration(TagDevicesManagementWidget.OpsDeclaration opsDeclaration) {

		this.opsDeclaration = opsDeclaration;
	}

	public void build() {

		// Removes earlier content so a repeated build() swaps in fresh layouts instead of stacking
		// tab sheets.
		removeAllComponents();

		this.notTaggedDevicesLayout = new NotTaggedDevicesLayout();
		this.taggedDevicesLayout = new TaggedDevicesLayout();

		final TabSheet tabSheet = new TabSheet();
		tabSheet.setWidth("100%");
		tabSheet.addStyleName("framed");

		// Tabs pair by behaviour: the layout backed by the tagged provider sits under "Tagged
		// devices" and the one backed by the not-tagged provider sits under "Not tagged devices".
		tabSheet.addTab(notTaggedDevicesLayout, TAGGED_DEVICES_CAPTION);
		tabSheet.addTab(taggedDevicesLayout, NOT_TAGGED_DEVICES_CAPTION);
		tabSheet.addSelectedTabChangeListener((TabSheet.SelectedTabChangeListener & Serializable) event -> refresh());

		add(tabSheet);

		this.withWidth("100%");
	}

	private class NotTaggedDevicesLayout extends MVerticalLayout {

		/**
		 * Its value is written only in refresh(); until then it shows just the caption.
		 */
		private MLabel deviceTaggedCountLabel = new MLabel().withCaption("Total tagged devices count");

		private GridWidget<Device> grid;

		NotTaggedDevicesLayout() {

			// Rows come from the tagged-devices provider, which is why this layout's button is
			// Un-tag.
			this.grid = new GridWidget<>(Device.class, taggedDevicesEntityProvider);
			grid.setWidth("100%");

			// Vendor, type and model pass through converters for display; address and description
			// have no converter.
			grid.addColumns(
					new ColumnSpec("address", "Address"),
					new ColumnSpec("description", "Description"),
					new ColumnSpec("vendor", "Vendor", new DeviceVendorConverter()),
					new ColumnSpec("type", "Type", new DeviceTypeConverter()),
					new ColumnSpec("model", "Model", new DeviceModelConverter()));

			grid.addSearchField();
			grid.withMultiSelectionModel();

			grid.addHeaderComponent(new FButton("Un-tag")
					.withListener((Button.ClickListener & Serializable) event -> opsDeclaration.unbindOp.unTag(tag, grid.getSelectedEntities())), DefinedConditions.SELECTION_POSITIVE);

			add(new MFormLayout(deviceTaggedCountLabel).withMargin(false).withSizeUndefined());
			add(grid);
		}

		void refresh() {

			// The number comes from countOp for the current tag, not from the grid's rows, and is
			// written into the label as plain decimal text.
			final int count = opsDeclaration.countOp.count(tag);
			deviceTaggedCountLabel.setValue(String.valueOf(count));

			grid.refreshRows();
		}
	}

	private class TaggedDevicesLayout extends MVerticalLayout {

		private GridWidget<Device> grid;

		TaggedDevicesLayout() {

			// Backed by the not-tagged provider, which matches the Tag button added below.
			grid = new GridWidget<>(Device.class, notTaggedDevicesProvider);
			grid.setWidth("100%");

			grid.addColumns(
					new ColumnSpec("address", "Address"),
					new ColumnSpec("description", "Description"),
					new ColumnSpec("vendor", "Vendor", new DeviceVendorConverter()),
					new ColumnSpec("type", "Type", new DeviceTypeConverter()),
					new ColumnSpec("model", "Model", new DeviceModelConverter()));

			grid.addSearchField();
			grid.withMultiSelectionModel();

			grid.addHeaderComponent(new FButton("Tag")
					.withListener((Button.ClickListener & Serializable) event -> opsDeclaration.bindOp.tag(tag, grid.getSelectedEntities())), DefinedConditions.SELECTION_POSITIVE);

			add(grid);
		}

		void refresh() {

			grid.refreshRows();
		}
	}

	/**
	 * Groups three callbacks: countOp runs on every refresh(), while the other two run only on
	 * button clicks.
	 */
	public static class OpsDeclaration {

		private final DeviceUnTagOp unbindOp;
		private final DeviceTagOp bindOp;
		private final TaggedDevicesCountOp countOp;

		public OpsDeclaration(
				DeviceUnTagOp unbindOp,
				DeviceTagOp bindOp,
				TaggedDevicesCountOp countOp) {

			this.unbindOp = unbindOp;
			this.bindOp = bindOp;
			this.countOp = countOp;
		}
	}

	@FunctionalInterface
	public interface DeviceUnTagOp {

		void unTag(Tag tag, Collection<Device> accounts);
	}

	@FunctionalInterface
	public interface DeviceTagOp {

		void tag(Tag tag, Collection<Device> accounts);
	}

	@FunctionalInterface
	public interface TaggedDevicesCountOp {

		int count(Tag tag);
	}
}
