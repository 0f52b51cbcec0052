// Stands in for the Viritin add-on's ListContainer (org.vaadin.viritin): an indexed, sortable container over a
// java.util.List of beans. The beans themselves are the item ids; items expose the bean properties by name. The list
// is kept in the field "backingList" (read reflectively by the UI code); a LazyList stays lazy, and sorting a
// SortableLazyList is passed on to its provider.
package org.vaadin.viritin;

import com.vaadin.data.Container;
import com.vaadin.data.Item;
import com.vaadin.data.Property;
import com.vaadin.data.util.AbstractContainer;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ListContainer<T> extends AbstractContainer
        implements Container.Indexed, Container.Sortable, Container.ItemSetChangeNotifier {

    private final Class<T> type;
    private List<T> backingList;
    private transient Map<String, PropertyDescriptor> beanProperties;

    public ListContainer(Class<T> type) {
        this.type = type;
        this.backingList = new ArrayList<>();
    }

    /**
     * A List is used as it is (a LazyList stays lazy), any other collection is copied.
     */
    @SuppressWarnings("unchecked")
    public void setCollection(Collection<? extends T> collection) {
        if (collection instanceof List) {
            backingList = (List<T>) collection;
        } else {
            backingList = collection == null ? new ArrayList<>() : new ArrayList<>(collection);
        }
        fireItemSetChange();
    }

    protected List<T> getBackingList() {
        return backingList;
    }

    /**
     * The items shown; all of the backing list here, subclasses may filter.
     */
    protected List<T> getVisibleItems() {
        return backingList;
    }

    /**
     * Notifies listeners (the Grid) that the items changed; the loaded pages of a lazy list are dropped first, so the
     * data is fetched again.
     */
    @Override
    public void fireItemSetChange() {
        if (backingList instanceof LazyList) {
            ((LazyList<T>) backingList).reset();
        }
        super.fireItemSetChange();
    }

    /* bean properties */

    protected Map<String, PropertyDescriptor> getBeanProperties() {
        if (beanProperties == null) {
            Map<String, PropertyDescriptor> properties = new LinkedHashMap<>();
            try {
                BeanInfo beanInfo = Introspector.getBeanInfo(type);
                for (PropertyDescriptor descriptor : beanInfo.getPropertyDescriptors()) {
                    if (descriptor.getReadMethod() != null && !"class".equals(descriptor.getName())) {
                        properties.put(descriptor.getName(), descriptor);
                    }
                }
                // properties declared by interfaces of an interface type are not listed by the Introspector
                if (type.isInterface()) {
                    for (Class<?> superInterface : type.getInterfaces()) {
                        for (PropertyDescriptor descriptor : Introspector.getBeanInfo(superInterface).getPropertyDescriptors()) {
                            if (descriptor.getReadMethod() != null) {
                                properties.putIfAbsent(descriptor.getName(), descriptor);
                            }
                        }
                    }
                }
            } catch (IntrospectionException e) {
                throw new IllegalArgumentException("Cannot introspect " + type, e);
            }
            beanProperties = properties;
        }
        return beanProperties;
    }

    protected Property<?> createBeanProperty(T bean, Object propertyId) {
        PropertyDescriptor descriptor = getBeanProperties().get(propertyId);
        return descriptor == null ? null : new BeanProperty(bean, descriptor);
    }

    /* Container */

    @Override
    public Item getItem(Object itemId) {
        return itemId == null ? null : new ListItem(itemId);
    }

    @Override
    public Collection<?> getContainerPropertyIds() {
        return Collections.unmodifiableCollection(getBeanProperties().keySet());
    }

    @Override
    public List<T> getItemIds() {
        return getVisibleItems();
    }

    @Override
    public Property getContainerProperty(Object itemId, Object propertyId) {
        return getItem(itemId).getItemProperty(propertyId);
    }

    @Override
    public Class<?> getType(Object propertyId) {
        PropertyDescriptor descriptor = getBeanProperties().get(propertyId);
        return descriptor == null ? null : boxed(descriptor.getPropertyType());
    }

    @Override
    public int size() {
        return getVisibleItems().size();
    }

    @Override
    public boolean containsId(Object itemId) {
        return getVisibleItems().contains(itemId);
    }

    @Override
    public Item addItem(Object itemId) {
        backingList.add(type.cast(itemId));
        fireItemSetChange();
        return getItem(itemId);
    }

    @Override
    public Object addItem() {
        throw new UnsupportedOperationException("Item ids are the beans themselves");
    }

    @Override
    public boolean removeItem(Object itemId) {
        boolean removed = backingList.remove(itemId);
        if (removed) {
            fireItemSetChange();
        }
        return removed;
    }

    @Override
    public boolean removeAllItems() {
        backingList.clear();
        fireItemSetChange();
        return true;
    }

    @Override
    public boolean addContainerProperty(Object propertyId, Class<?> type, Object defaultValue) {
        throw new UnsupportedOperationException("Properties are the bean properties");
    }

    @Override
    public boolean removeContainerProperty(Object propertyId) {
        throw new UnsupportedOperationException("Properties are the bean properties");
    }

    /* Ordered */

    @Override
    public Object nextItemId(Object itemId) {
        int index = indexOfId(itemId);
        return index >= 0 && index + 1 < size() ? getIdByIndex(index + 1) : null;
    }

    @Override
    public Object prevItemId(Object itemId) {
        int index = indexOfId(itemId);
        return index > 0 ? getIdByIndex(index - 1) : null;
    }

    @Override
    public Object firstItemId() {
        return size() > 0 ? getIdByIndex(0) : null;
    }

    @Override
    public Object lastItemId() {
        return size() > 0 ? getIdByIndex(size() - 1) : null;
    }

    @Override
    public boolean isFirstId(Object itemId) {
        return itemId != null && itemId.equals(firstItemId());
    }

    @Override
    public boolean isLastId(Object itemId) {
        return itemId != null && itemId.equals(lastItemId());
    }

    @Override
    public Object addItemAfter(Object previousItemId) {
        throw new UnsupportedOperationException("Item ids are the beans themselves");
    }

    @Override
    public Item addItemAfter(Object previousItemId, Object newItemId) {
        throw new UnsupportedOperationException("Use addItem");
    }

    /* Indexed */

    @Override
    public int indexOfId(Object itemId) {
        return getVisibleItems().indexOf(itemId);
    }

    @Override
    public Object getIdByIndex(int index) {
        return getVisibleItems().get(index);
    }

    /**
     * Stops early when a lazy list has fewer entities than its size promised.
     */
    @Override
    public List<?> getItemIds(int startIndex, int numberOfItems) {
        List<T> items = getVisibleItems();
        int end = Math.min(startIndex + numberOfItems, items.size());
        List<T> result = new ArrayList<>(Math.max(end - startIndex, 0));
        for (int i = startIndex; i < end; i++) {
            T item = items.get(i);
            if (item == null) {
                break;
            }
            result.add(item);
        }
        return result;
    }

    @Override
    public Object addItemAt(int index) {
        throw new UnsupportedOperationException("Item ids are the beans themselves");
    }

    @Override
    public Item addItemAt(int index, Object newItemId) {
        throw new UnsupportedOperationException("Use addItem");
    }

    /* Sortable */

    /**
     * A SortableLazyList gets the first sort property (null when unsorted) and sorts through its provider; any other
     * list is sorted in memory by the property values.
     */
    @Override
    public void sort(Object[] propertyId, boolean[] ascending) {
        if (backingList instanceof SortableLazyList) {
            String property = propertyId.length > 0 ? String.valueOf(propertyId[0]) : null;
            ((SortableLazyList<T>) backingList).sort(ascending.length == 0 || ascending[0], property);
        } else if (propertyId.length > 0) {
            Comparator<T> comparator = null;
            for (int i = 0; i < propertyId.length; i++) {
                Comparator<T> next = propertyComparator(propertyId[i], ascending[i]);
                comparator = comparator == null ? next : comparator.thenComparing(next);
            }
            backingList.sort(comparator);
        }
        fireItemSetChange();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private Comparator<T> propertyComparator(Object propertyId, boolean ascending) {
        Comparator<Comparable> values = Comparator.nullsFirst(Comparator.<Comparable>naturalOrder());
        Comparator<T> comparator = Comparator.comparing(bean -> {
            Object value = getItem(bean).getItemProperty(propertyId).getValue();
            return value instanceof Comparable ? (Comparable) value : value == null ? null : value.toString();
        }, values);
        return ascending ? comparator : comparator.reversed();
    }

    /**
     * All bean properties when a provider sorts, else those with comparable values.
     */
    @Override
    public Collection<?> getSortableContainerPropertyIds() {
        List<Object> sortable = new ArrayList<>();
        for (Object propertyId : getContainerPropertyIds()) {
            if (isSortable(propertyId)) {
                sortable.add(propertyId);
            }
        }
        return sortable;
    }

    protected boolean isSortable(Object propertyId) {
        return getBeanProperties().containsKey(propertyId)
                && (backingList instanceof SortableLazyList || Comparable.class.isAssignableFrom(getType(propertyId)));
    }

    /* ItemSetChangeNotifier */

    @Override
    public void addItemSetChangeListener(ItemSetChangeListener listener) {
        super.addItemSetChangeListener(listener);
    }

    @Override
    @Deprecated
    public void addListener(ItemSetChangeListener listener) {
        super.addItemSetChangeListener(listener);
    }

    @Override
    public void removeItemSetChangeListener(ItemSetChangeListener listener) {
        super.removeItemSetChangeListener(listener);
    }

    @Override
    @Deprecated
    public void removeListener(ItemSetChangeListener listener) {
        super.removeItemSetChangeListener(listener);
    }

    static Class<?> boxed(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == int.class) {
            return Integer.class;
        } else if (type == long.class) {
            return Long.class;
        } else if (type == boolean.class) {
            return Boolean.class;
        } else if (type == double.class) {
            return Double.class;
        } else if (type == float.class) {
            return Float.class;
        } else if (type == short.class) {
            return Short.class;
        } else if (type == byte.class) {
            return Byte.class;
        } else if (type == char.class) {
            return Character.class;
        }
        return Void.class;
    }

    /**
     * Item of one bean: its properties as the container lists them.
     */
    protected class ListItem implements Item {
        private final T bean;

        ListItem(Object bean) {
            this.bean = type.cast(bean);
        }

        public T getBean() {
            return bean;
        }

        @Override
        public Property getItemProperty(Object id) {
            return createProperty(bean, id);
        }

        @Override
        public Collection<?> getItemPropertyIds() {
            return getContainerPropertyIds();
        }

        @Override
        public boolean addItemProperty(Object id, Property property) {
            throw new UnsupportedOperationException("Properties are the bean properties");
        }

        @Override
        public boolean removeItemProperty(Object id) {
            throw new UnsupportedOperationException("Properties are the bean properties");
        }
    }

    /**
     * The property of an item; subclasses may add properties of their own.
     */
    protected Property<?> createProperty(T bean, Object propertyId) {
        return createBeanProperty(bean, propertyId);
    }

    /**
     * A bean property read and written through its getter and setter.
     */
    private static class BeanProperty implements Property<Object> {
        private final Object bean;
        private final PropertyDescriptor descriptor;
        private boolean readOnly;

        BeanProperty(Object bean, PropertyDescriptor descriptor) {
            this.bean = bean;
            this.descriptor = descriptor;
        }

        @Override
        public Object getValue() {
            return invoke(descriptor.getReadMethod());
        }

        @Override
        public void setValue(Object newValue) throws ReadOnlyException {
            if (isReadOnly()) {
                throw new ReadOnlyException();
            }
            invoke(descriptor.getWriteMethod(), newValue);
        }

        private Object invoke(Method method, Object... args) {
            try {
                method.setAccessible(true);
                return method.invoke(bean, args);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                throw cause instanceof RuntimeException ? (RuntimeException) cause : new IllegalStateException(cause);
            }
        }

        @Override
        public Class<?> getType() {
            return boxed(descriptor.getPropertyType());
        }

        @Override
        public boolean isReadOnly() {
            return readOnly || descriptor.getWriteMethod() == null;
        }

        @Override
        public void setReadOnly(boolean newStatus) {
            this.readOnly = newStatus;
        }

        @Override
        public String toString() {
            Object value = getValue();
            return value == null ? null : value.toString();
        }
    }
}
