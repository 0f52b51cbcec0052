/*
 * Fluent builder for an HTML table element. withHeaderRow, withRow and the padding and spacing
 * setters fill fields that buildAttributes and getElementContent turn into markup.
 */
package net.dravevan.common.ui.support.html;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import lombok.NonNull;

public class Table extends Element<Table> {

  private String cellPadding;
  private String cellSpacing;
  private HeaderRow headerRow;
  private List<Row> rows = new ArrayList<>();

  /**
   * Replaces any earlier header row, so only one is kept.
   */
  public Table withHeaderRow(@NonNull HeaderRow headerRow) {
    this.headerRow = headerRow;
    return this;
  }

  /**
   * Rows accumulate in call order, and duplicates are kept.
   */
  public Table withRow(@NonNull Row row) {
    this.rows.add(row);
    return this;
  }

  public Table withCellPadding(int cellPadding) {
    this.cellPadding = String.valueOf(cellPadding);
    return this;
  }

  public Table withCellSpacing(int cellSpacing) {
    this.cellSpacing = String.valueOf(cellSpacing);
    return this;
  }

  @Override
  String getTagName() {
    return "table";
  }

  @Override
  Collection<String> buildAttributes() {
    Collection<String> attributes = new ArrayList<>();

    // An unset value produces no attribute. Each entry carries its own leading space, e.g.
    // cellPadding 4 gives ' cellpadding="4"'.
    if (this.cellPadding != null) {
      String html = " cellpadding=\"" + this.cellPadding + "\"";
      attributes.add(html);
    }

    if (this.cellSpacing != null) {
      String html = " cellspacing=\"" + this.cellSpacing + "\"";
      attributes.add(html);
    }

    return attributes;
  }

  @Override
  String getElementContent() {
    StringBuilder content = new StringBuilder();
    // The header row comes first, then the rows in insertion order, each appended by its string
    // form.
    if (this.headerRow != null) {
      content.append(this.headerRow);
    }

    for (Row row : this.rows) {
      content.append(row);
    }

    return content.toString();
  }

  String getCellPadding() {
    return cellPadding;
  }

  String getCellSpacing() {
    return cellSpacing;
  }

  HeaderRow getHeaderRow() {
    return headerRow;
  }

  List<Row> getRows() {
    return rows;
  }
}
