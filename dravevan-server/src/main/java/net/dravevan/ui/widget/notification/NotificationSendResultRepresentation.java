/*
 * Turns a NotificationSendResult into an HTML table string, one row per sender result. With no
 * sender results, the table has no rows.
 */
package net.dravevan.ui.widget.notification;

import net.dravevan.common.ui.support.html.Column;
import net.dravevan.common.ui.support.html.Row;
import net.dravevan.common.ui.support.html.Table;
import net.dravevan.dto.NotificationSendResult;

public class NotificationSendResultRepresentation {

    public static String toHtml(NotificationSendResult notificationSendResult) {
        Table table = new Table();

        for (NotificationSendResult.SenderResult senderResult: notificationSendResult.getSenderResults()) {
            table.withRow(
                    new Row()
                            .withColumn(new Column(senderResult.getSenderType().getName()))
                            .withColumn(new Column(" : "))
                            .withColumn(new Column(senderResult.isOk() ?
                                    senderResult.getSuccessMessage() :
                                    senderResult.getErrorMessage()))
            );
        }

        return table.toString();
    }
}
