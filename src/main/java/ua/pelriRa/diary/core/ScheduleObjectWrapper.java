package ua.pelriRa.diary.core;

/**
 * Base of the core wrappers: holds one *Info object and the schedule manager whose database the
 * subclasses use to write, remove and reload it.
 */
public abstract class ScheduleObjectWrapper<T> {
    protected T mObject;
    protected ScheduleManager mScheduleManager;

    protected ScheduleObjectWrapper(final ScheduleManager scheduleManager, final T object) {
        mScheduleManager = scheduleManager;
        mObject = object;
    }

    public T getObject() {
        return mObject;
    }

    /**
     * Writes the object to the database.
     */
    public void update() {
        onUpdate();
    }

    /**
     * Removes the object from the database.
     */
    public void delete() {
        onDelete();
    }

    /**
     * Reloads the object from the database, dropping unsaved changes.
     */
    public void refresh() {
        onRefresh();
    }

    protected abstract void onUpdate();

    protected abstract void onDelete();

    protected abstract void onRefresh();
}
