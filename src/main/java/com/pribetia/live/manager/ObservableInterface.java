/*
 * Contract for a registry that maps string flags to observers of type T and notifies them with
 * parameters of type P, returning R.
 */
package com.pribetia.live.manager;

import java.util.Set;

public interface ObservableInterface<T, P, R> {

    public void registerObserver(T t, String... flag);

    public void registerObserver(String flag, T t);

    public void removeObserver(String flag);

    public void removeObserver(T t);

    public Set<T> getObserver(String flag);

    public void clearAllObserver();

    public R notifyObserver(String flag, P... param);
}
