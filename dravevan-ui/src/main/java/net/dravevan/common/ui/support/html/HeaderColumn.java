/*
 * Table header cell: a th element whose content is the given string.
 */
package net.dravevan.common.ui.support.html;

public class HeaderColumn extends Element<HeaderColumn> {

  private final String value;

  @Override
  String getTagName() {
    return "th";
  }

  @Override
  String getElementContent() {
    return value;
  }

  public HeaderColumn(String value) {
    this.value = value;
  }
}
