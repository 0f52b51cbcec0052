// Stands in for the Viritin add-on's GeneratedPropertyListContainer (org.vaadin.viritin.grid): a ListContainer with
// extra properties whose values PropertyValueGenerators compute from the item. A generated property hides a bean
// property of the same name.
package org.vaadin.viritin.grid;

import com.vaadin.data.Property;
import com.vaadin.data.util.ObjectProperty;
import com.vaadin.data.util.PropertyValueGenerator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.vaadin.viritin.ListContainer;

public class GeneratedPropertyListContainer<E> extends ListContainer<E> {

    private final Map<Object, PropertyValueGenerator<?>> generators = new LinkedHashMap<>();

    public GeneratedPropertyListContainer(Class<E> type) {
        super(type);
    }

    public void addGeneratedProperty(Object propertyId, PropertyValueGenerator<?> generator) {
        generators.put(propertyId, generator);
    }

    @Override
    public Collection<?> getContainerPropertyIds() {
        Set<Object> ids = new LinkedHashSet<>(super.getContainerPropertyIds());
        ids.addAll(generators.keySet());
        return Collections.unmodifiableCollection(new ArrayList<>(ids));
    }

    @Override
    public Class<?> getType(Object propertyId) {
        PropertyValueGenerator<?> generator = generators.get(propertyId);
        return generator != null ? generator.getType() : super.getType(propertyId);
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected Property<?> createProperty(E bean, Object propertyId) {
        PropertyValueGenerator<?> generator = generators.get(propertyId);
        if (generator == null) {
            return super.createProperty(bean, propertyId);
        }
        Object value = generator.getValue(getItem(bean), bean, propertyId);
        return new ObjectProperty(value, generator.getType(), true);
    }

    /**
     * Generated properties sort in memory by comparable values; a provider knows nothing of them and sorts by the bean
     * property of the same name, so over a provider only those hiding a bean property are sortable.
     */
    @Override
    protected boolean isSortable(Object propertyId) {
        PropertyValueGenerator<?> generator = generators.get(propertyId);
        if (generator == null) {
            return super.isSortable(propertyId);
        }
        return getBackingList() instanceof org.vaadin.viritin.SortableLazyList
                ? getBeanProperties().containsKey(propertyId)
                : Comparable.class.isAssignableFrom(generator.getType());
    }
}
