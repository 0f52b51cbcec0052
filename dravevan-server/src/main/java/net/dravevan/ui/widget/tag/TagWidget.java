/*
 * Shows the tags in a grid whose header buttons add, remove and comment on tags and open device or
 * account management for the selected tag. Selecting exactly one row passes that tag to both
 * management widgets and sets the caption of the shared window. The Manage buttons then put the
 * matching widget into that one window and refresh it. Data changes go through the injected
 * OpsDeclaration callbacks, which must be set before any listener fires. build() must run before
 * refresh() or updateRow(), because build() creates the grid.
 */
package net.dravevan.ui.widget.tag;

import com.vaadin.event.SelectionEvent;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.Grid;
import com.vaadin.ui.renderers.ClickableRenderer;
import com.vaadin.ui.renderers.ImageRenderer;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import net.dravevan.common.ui.UiUtils;
import net.dravevan.common.ui.widget.ConfirmDialogPopup;
import net.dravevan.common.ui.widget.CustomPopup;
import net.dravevan.common.ui.widget.FButton;
import net.dravevan.common.ui.widget.FWindow;
import net.dravevan.common.ui.widget.grid.ColumnSpec;
import net.dravevan.common.ui.widget.grid.DefinedConditions;
import net.dravevan.common.ui.widget.grid.EntityProvider;
import net.dravevan.common.ui.widget.grid.GridWidget;
import net.dravevan.schema.Tag;
import net.dravevan.ui.converter.ResourceConverter;
import net.dravevan.ui.widget.CommentWindow;

import org.vaadin.viritin.fields.MTextField;
import org.vaadin.viritin.grid.TypedPropertyValueGenerator;
import org.vaadin.viritin.label.MLabel;
import org.vaadin.viritin.layouts.MCssLayout;

public class TagWidget extends MCssLayout {

	private final EntityProvider<Tag> entityProvider;
	private final CommentWindow<Tag> commentWindow;

	private final TagAccountsManagementWidget tagAccountsManagementWidget;
	private final TagDevicesManagementWidget tagDevicesManagementWidget;

	private OpsDeclaration opsDeclaration;

	private GridWidget<Tag> grid;

	/**
	 * Keeps every style name ever applied to the shared window, so showInWindow can strip all
	 * earlier ones before adding the next.
	 */
	private final Set<String> windowStyles = new HashSet<>();
	private final FWindow window;

	public TagWidget(
			EntityProvider<Tag> entityProvider,
			CommentWindow<Tag> commentWindow,
			TagAccountsManagementWidget accountsManagementWidget,
			TagDevicesManagementWidget devicesManagementWidget) {

		this.entityProvider = entityProvider;
		this.commentWindow = commentWindow;

		tagAccountsManagementWidget = accountsManagementWidget;
		tagDevicesManagementWidget = devicesManagementWidget;

		// One window instance is reused for both management widgets; each opening changes only its
		// content and style.
		window = new FWindow();
		// The caption is rendered as HTML, which is why the selection listener escapes the tag
		// name.
		window.withCaptionAsHtml(true);
		window.withResizable(false);
	}

	public void setOpsDeclaration(OpsDeclaration opsDeclaration) {

		this.opsDeclaration = opsDeclaration;
	}

	public void refresh() {

		grid.refreshRows();
	}

	public void updateRow(Tag tag) {

		grid.updateRow(tag);
	}

	public void build() {

		removeAllComponents();

		// Created before the grid so that it can be registered together with the Add button.
		AddTagPopup addTagPopup = new AddTagPopup();
		addTagPopup.build();

		ConfirmDialogPopup removeDialog = new ConfirmDialogPopup();
		removeDialog.setTitle("<h2>Remove tag</h2>");
		removeDialog.setDescription(
				"<span>If you remove tag which is used by some accounts,<br/>"
						+ " then visibility of device restricted by this tag will be removed.<br/><br/> "
						+ "Are you sure you want to remove the tag anyway?</span>");
		removeDialog.setYesButtonText("Remove");
		removeDialog.setNoButtonText("Cancel");

		removeDialog.setDialogClickHandler(new ConfirmDialogPopup.DialogClickHandler() {
			@Override
			public void onYesClick(ConfirmDialogPopup source) {

				// Passes the first selected tag and closes the dialog; nothing here refreshes the
				// grid, which changes only when refresh() or updateRow() is called.
				opsDeclaration.tagRemoveOp.remove(grid.getFirstSelectedEntity());
				source.close();
			}

			@Override
			public void onNoClick(ConfirmDialogPopup source) {

				removeDialog.close();
			}
		});

		grid = new GridWidget<>(Tag.class, entityProvider);
		grid.addColumns(
				new ColumnSpec("name", "Name"),
				new ColumnSpec("devicesCount", "Devices"),
				new ColumnSpec("accountsCount", "Accounts"),
				new ColumnSpec("comment", "", new ResourceConverter("img/comment.png"), new ImageRenderer((ClickableRenderer.RendererClickListener & Serializable) event -> {
					final Tag tag = (Tag) event.getItemId();

					commentWindow.showComments(CommentWindow.DisplayMode.PARTIAL, tag);
					UiUtils.showWindow(commentWindow, this.getUI());
				}),
								new TypedPropertyValueGenerator<>(Tag.class, Object.class, (TypedPropertyValueGenerator.ValueGenerator & Serializable)item -> opsDeclaration.hasCommentsOp.hasComments((Tag) item) ? item : null))
		);

		// The popup is registered alongside the button; the click only makes it visible.
		grid.addHeaderComponent(
				new FButton("Add")
						.withListener((Button.ClickListener & Serializable) event -> {
							addTagPopup.setPopupVisible(true);
						}), addTagPopup);

		grid.addHeaderComponent(
				new FButton("Remove")
						.withListener((Button.ClickListener & Serializable) event -> {
							removeDialog.show();
						}), DefinedConditions.SELECTION_POSITIVE, removeDialog);

		grid.addHeaderComponent(
				new FButton("Manage devices")
						.withListener((Button.ClickListener & Serializable) event -> {
							// The widget is shown first and refreshed second, so it is already
							// attached when its data for the tag set earlier by selection is
							// loaded.
							showInWindow(tagDevicesManagementWidget, "tag-devices");
							tagDevicesManagementWidget.refresh();

						}), DefinedConditions.SELECTION_ONE);

		grid.addHeaderComponent(new FButton("Manage accounts")
				.withListener((Button.ClickListener & Serializable) event -> {
					showInWindow(tagAccountsManagementWidget, "tag-accounts");
					tagAccountsManagementWidget.refresh();

				}), DefinedConditions.SELECTION_ONE);

		grid.addSearchField();

		grid.addHeaderComponent(new FButton()
				.withCaption("Comment")
				.withStyleName("button-right")
				.withListener((Button.ClickListener & Serializable) event -> {
					// Opens the comment window in FULL mode for the first selected tag and moves
					// keyboard focus to it.
					final Tag tag = grid.getFirstSelectedEntity();

					commentWindow.showComments(CommentWindow.DisplayMode.FULL, tag);
					UiUtils.showWindow(commentWindow, this.getUI());

					commentWindow.focus();
				}), DefinedConditions.SELECTION_ONE);

		grid.withSelectionListener((SelectionEvent.SelectionListener & Serializable) event -> {
			// Only a single selection updates the management widgets and the caption; with none or
			// several rows selected they keep the last single tag.
			if (event.getSelected().size() == 1) {
				Tag tag = grid.getFirstSelectedEntity();

				tagDevicesManagementWidget.setTag(tag);
				tagAccountsManagementWidget.setTag(tag);

				// The window caption renders as HTML, so the name is escaped. For example "<b>"
				// shows as the text "&lt;b&gt;" instead of bold markup.
				window.setCaption("<span style=\"font-size:15pt; font-weight:bold;\">Access tag : " + escapeHtml(tag.getName()) + "</span>");
			}
		});

		// Only the comment column gets the cursor style; returning null adds no style name to
		// other cells.
		grid.withCellStyleGenerator((Grid.CellStyleGenerator & Serializable) cellReference -> {
			if (cellReference.getPropertyId().equals("comment")) {
				return "grid-image-cursor";
			}
			return null;
		});

		add(grid);
	}

	/**
	 * Replaces the five HTML-special characters with entities and keeps every other character, and
	 * null becomes an empty string. Example: Tom's <tag> & co becomes Tom&#39;s &lt;tag&gt; &amp;
	 * co.
	 */
	private static String escapeHtml(String text) {

		if (text == null) {
			return "";
		}
		// Capacity starts at the input length; escapes such as "&amp;" grow the builder as needed.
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

	private void showInWindow(Component content, String windowStyle) {

		// Stripping every earlier style before adding the new one means that after opening devices
		// and then accounts, only tag-accounts from this set remains on the window.
		windowStyles.forEach(window::removeStyleName);
		windowStyles.add(windowStyle);

		window.addStyleName(windowStyle);

		window.setContent(content);
		window.withStyleName(windowStyle);

		UiUtils.showWindow(window, getUI());

		window.focus();
	}

	private class AddTagPopup extends CustomPopup {

		private MTextField nameInputField;

		@Override
		protected void onSubmit() {

			// An empty name shows the required message and keeps the popup open; no Tag is
			// created.
			if (nameInputField.isEmpty()) {
				UiUtils.showRequiredIfFieldEmpty(nameInputField, "Tag name is required");
				return;
			}

			// The new Tag receives only the typed name; no other property is set here.
			Tag tag = new Tag();
			tag.setName(nameInputField.getValue());

			opsDeclaration.tagCreateOp.create(tag);

			// The popup is hidden only after create returns, so if create throws the popup stays
			// visible.
			this.setPopupVisible(false);
		}

		@Override
		public void build() {

			super.build();

			super.submitButton.setCaption("Add");

		}

		@Override
		protected Component getHeader() {

			return new MLabel("<h2>New tag</h2>")
					.withContentMode(ContentMode.HTML)
					.withStyleName("text-center");
		}

		@Override
		protected Component getBody() {

			// onSubmit and reset both use this field, so getBody must have been called before
			// either runs.
			this.nameInputField = new MTextField("Tag name")
					.withRequired(true)
					.withTextChangeListener(UiUtils.getClearRequiredListener());

			return nameInputField;
		}

		@Override
		protected void reset() {
			// Empties the name and puts focus back in the field, ready for the next entry.
			nameInputField.clear();
			nameInputField.focus();
		}
	}

	/**
	 * Its private fields are read by build()'s listeners and by AddTagPopup, which Java allows
	 * because they are all nested in the same top-level class.
	 */
	public static class OpsDeclaration {

		private final TagCreate tagCreateOp;
		private final TagRemove tagRemoveOp;
		private final TagHasComments hasCommentsOp;

		public OpsDeclaration(
				TagCreate tagCreateOp,
				TagRemove tagRemoveOp,
				TagHasComments hasCommentsOp) {

			this.tagCreateOp = tagCreateOp;
			this.tagRemoveOp = tagRemoveOp;
			this.hasCommentsOp = hasCommentsOp;
		}

	}

	@FunctionalInterface
	public interface TagCreate {

		void create(Tag tag);
	}

	@FunctionalInterface
	public interface TagRemove {

		void remove(Tag tag);
	}

	@FunctionalInterface
	public interface TagHasComments {

		boolean hasComments(Tag tag);
	}
}
