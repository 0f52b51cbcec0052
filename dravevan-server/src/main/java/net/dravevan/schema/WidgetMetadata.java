package net.dravevan.schema;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * Per-account state of a UI widget. The value is stored as JSON in jsonValue; the service
 * converts between the two.
 */
@Entity
@Table(name = "widget_metadata")
@Getter
@Setter
@NoArgsConstructor
@ToString(callSuper = true, of = {"widgetClassName", "widgetName"})
public class WidgetMetadata<T extends Metadata> extends AbstractEntity {

    private static final long serialVersionUID = 1L;

    @Column(name = "widget_class_name")
    private String widgetClassName;

    @Column(name = "widget_name")
    private String widgetName;

    @ManyToOne
    @JoinColumn(name = "account_id")
    private SystemAccount account;

    @Column(name = "json_value", length = 1048576)
    private String jsonValue;

    @Transient
    private T value;
}
