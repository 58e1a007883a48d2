/*
 * Stand-in for the bean-lookup interface of the (obfuscated) Spring copy that com.torrevio was
 * written against: org.springframework.beans.factory.BeanFactory as its one implementer,
 * torrevio BeanRegistry, overrides it. The real spring-beans interface does not fit: it has no
 * b(String) and fourteen other abstract methods. Lookup by name, typed lookup by name, lookup by
 * type.
 */
package org.springframework.beans.factory;

public interface BeanFactory {
    Object getBean(String name);

    <T> T b(String name);

    <T> T getBean(Class<T> type);
}
